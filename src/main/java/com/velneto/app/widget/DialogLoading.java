/*
 * An indeterminate ProgressDialog inside a DialogFragment, showing the message passed to
 * newInstance.
 */
package com.velneto.app.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 加载中对话框：转圈和一行提示文字.
 */
public class DialogLoading extends DialogFragment {
    private String msg;

    public static DialogLoading newInstance(String msg) {
        DialogLoading dialog = new DialogLoading();
        dialog.msg = msg;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // Indeterminate mode shows a spinner with no number.
        dialog.setIndeterminate(true);
        dialog.setMessage(msg);
        return dialog;
    }
}
