/*
 * A horizontal progress dialog for an update download. Progress values are stored in fields as
 * well as on the window, so when the window is recreated, onCreateDialog restores them into the
 * new ProgressDialog. The handler converts byte counts to KB before storing them. Each button
 * click is passed unchanged to the listener set with setOnClickListener.
 */
package com.velneto.app.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;

import com.velneto.app.R;
import com.velneto.app.update.UpdateLogic;

/**
 * 下载进度对话框. 按钮：BUTTON_POSITIVE 后台下载（强制更新时没有），BUTTON_NEGATIVE 取消下载；
 * 点击转给 setOnClickListener 设置的监听. 进度经 getUIHandler 传入（UpdateLogic 的 flag_start / flag_update）.
 */
public class DialogProgress extends DialogFragment implements DialogInterface.OnClickListener {
    private boolean isForce;
    private DialogInterface.OnClickListener clickListener;
    /**
     * The current window. onCreateDialog replaces it after a recreation, so the handler always
     * updates the one on screen.
     */
    private ProgressDialog dialog;
    // 单位 KB
    private int max, progress;

    public static DialogProgress newInstance(boolean isForce) {
        DialogProgress dialog = new DialogProgress();
        dialog.isForce = isForce;
        // 强制更新时不能用返回键或点外部关闭
        dialog.setCancelable(!isForce);
        // 界面重建（如旋转）时保留同一个实例：UpdateLogic 持有它，监听、进度和 isForce 都在字段里
        dialog.setRetainInstance(true);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // 保留的实例随界面重建时，旧窗口的关闭不能把这个框也关掉
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        this.clickListener = listener;
    }

    public Handler getUIHandler() {
        return uiHandler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.dialog_progress_title);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Filled with the progress and then the max, in KB, for example "512/2048 KB".
        dialog.setProgressNumberFormat("%1d/%2d KB");
        // Restores the stored values, so a recreated window continues from where the old one
        // stopped.
        dialog.setMax(max);
        dialog.setProgress(progress);
        // A forced update has no background button; only cancel is offered.
        if (!isForce) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.dialog_progress_background), this);
        }
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.dialog_progress_cancel), this);
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a listener, a click does nothing here.
        if (clickListener != null) {
            clickListener.onClick(dialog, which);
        }
    }

    /**
     * Runs on the main looper, so progress can be posted from the download thread and still update
     * the dialog on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UpdateLogic.flag_start:// obj: 文件大小
                    // Converts bytes to KB by integer division; 5,000,000 bytes gives 4882 KB.
                    max = (Integer) msg.obj / 1024;
                    break;
                case UpdateLogic.flag_update:// arg1: 文件大小，obj: 已下载
                    max = msg.arg1 / 1024;
                    progress = (Integer) msg.obj / 1024;
                    break;
                default:
                    // Unknown codes return early and leave the dialog unchanged.
                    return;
            }
            // The values are stored before this check, so updates that arrive while there is no
            // window are applied once onCreateDialog runs.
            if (dialog != null) {
                dialog.setMax(max);
                dialog.setProgress(progress);
            }
        }
    };
}
