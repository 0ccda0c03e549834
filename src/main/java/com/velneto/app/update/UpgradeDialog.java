/*
 * Asks the user about a saved update version and acts on the chosen button. The ignore-button flag
 * travels in the fragment arguments, and the version is read from SPFHelper when the dialog is
 * built. Forced updates offer only exit or update now and cannot be closed by touching outside or
 * pressing back. Optional updates offer later and update now, plus ignore when enabled, and update
 * now hands the version to UpdateLogic.start.
 */
package com.velneto.app.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

import com.velneto.app.R;
import com.velneto.app.bean.NewClientVersionDto;
import com.velneto.app.param.AppContext;
import com.velneto.app.param.AppParam;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.util.ToastUtil;

public class UpgradeDialog extends DialogFragment implements
		DialogInterface.OnClickListener, DialogInterface.OnKeyListener {
	private NewClientVersionDto version;
	private boolean isShowIgnoreBtn = true;
	
	public static UpgradeDialog newInstance(boolean isShowIgnoreBtn) {
		UpgradeDialog dialog = new UpgradeDialog();
		// 放在参数里：界面重建时字段会丢，参数还在；版本在建框时从保存的读
		Bundle args = new Bundle();
		args.putBoolean("isShowIgnoreBtn", isShowIgnoreBtn);
		dialog.setArguments(args);
		dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getArguments is non-null only when the fragment was made through newInstance.
		isShowIgnoreBtn = getArguments().getBoolean("isShowIgnoreBtn");
		// The saved version must exist; showUpdateDialog checks for null before showing this
		// dialog.
		version = SPFHelper.getUpdateVersion();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(version.getRemark());
		builder.setTitle(version.getTips());

		// Button roles differ by mode, and onClick switches on the same roles, so labels and
		// switch cases must change together.
		if (version.isIsforce()) {// 强制更新
			builder.setPositiveButton(R.string.menu_exit, this);
			builder.setNegativeButton(R.string.update_now, this);
		} else {// 非强制更新
			if (isShowIgnoreBtn) {// 显示忽略版本按钮
				builder.setNeutralButton(R.string.update_later, this);
				builder.setPositiveButton(R.string.update_ignore, this);
				builder.setNegativeButton(R.string.update_now, this);
			} else {
				builder.setPositiveButton(R.string.update_later, this);
				builder.setNegativeButton(R.string.update_now, this);
			}
		}

		AlertDialog dialog = builder.create();

		// Only forced updates block outside touches and the back key.
		if (version.isIsforce()) {
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(this);
		}

		return dialog;

	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismissed before handling any choice; the state-loss variant also works after the
		// activity has saved its state.
		dismissAllowingStateLoss();
		if (version.isIsforce()) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				AppContext.exit();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				// 下载
				UpdateLogic.getInstance(getFragmentManager(), version).start();
				break;
			}
		} else {
			if (isShowIgnoreBtn) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:// 忽略此版本
					// The stored version is later compared by getVersion in showUpdateDialog to
					// suppress this prompt.
					SPFHelper.saveIgnoreVersion(version);
					ToastUtil.showCenter(getActivity(),
							R.string.update_ignore_msg);
					break;
				case DialogInterface.BUTTON_NEGATIVE:// 立即更新
					UpdateLogic.getInstance(getFragmentManager(), version).start();
					break;
				case DialogInterface.BUTTON_NEUTRAL:// 稍后更新
					// The AppParam flag makes showUpdateDialog skip the prompt while it stays set.
					AppParam.getInstance().setUpdateLater(true);
					break;
				}
			} else {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:// 稍后更新
					AppParam.getInstance().setUpdateLater(true);
					break;
				case DialogInterface.BUTTON_NEGATIVE:// 立即更新
					UpdateLogic.getInstance(getFragmentManager(), version).start();
					break;
				}
			}
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Consumes only the back key, so it cannot close a forced dialog; other keys pass through.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}


}
