/*
 * Lets the user pick an image with the system picker, uploads its local file path through
 * UploadTask, and finishes with a result for the caller. onCreate opens the picker at once.
 * onActivityResult turns the returned Uri into a path and starts the upload, with this activity as
 * the UploadTask listener. As that listener, onStarted shows a progress dialog, and onSuccess or
 * onFailure closes it, sets the result and finishes. photoPath is the state that links the pick
 * step to onSuccess.
 */
package com.velneto.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.velneto.app.R;
import com.velneto.app.http.UploadTask;
import com.velneto.app.util.UriUtil;

/**
 * 选择头像图片并上传. 成功：RESULT_OK，extra "photoPath" 为本地图片路径；
 * 上传失败：RESULT_CANCELED，带 data；未选图片：RESULT_CANCELED，无 data.
 */
public class SelectImageAct extends Activity implements UploadTask.IUploadTask {
	private String photoPath;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Request code 1 is not checked on return, because this activity starts only this one
		// request.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty pick ends with no data Intent, which lets the caller tell it apart
		// from an upload failure.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		photoPath = UriUtil.getPath(this, data.getData());
		if (TextUtils.isEmpty(photoPath)) {
			// Going through onFailure gives an unresolved path the same RESULT_CANCELED-with-data
			// result as a failed upload, even though no dialog exists yet.
			onFailure("图片路径不正确");
			return;
		}
		new UploadTask(this).execute(photoPath);
	}

	@Override
	public void onStarted() {
		progressDialog = ProgressDialog.show(this, "", getText(R.string.select_image_uploading), true);
	}

	@Override
	public void onProgress(int total, int progress) {
	}

	@Override
	public void onSuccess(String msg) {
		dismissProgress();
		Intent intent = new Intent();
		intent.putExtra("photoPath", photoPath);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onFailure(String msg) {
		dismissProgress();
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	private void dismissProgress() {
		// The dialog is null when onFailure runs before onStarted, as it does for an unresolvable
		// path.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
