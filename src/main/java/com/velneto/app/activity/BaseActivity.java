/*
 * Base screen that runs a fixed setup sequence in onCreate and routes remote request results back
 * to subclasses by tag. Subclasses override inflateView, findView, bindData and addEvent, which
 * run in that order, and receive each reply in didFinishRemoteData with the tag they gave. GET and
 * POST tasks get this activity as their listener. A single loading dialog is created on first use
 * and reused until the activity is destroyed.
 */
package com.velneto.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.velneto.app.R;
import com.velneto.app.bean.User;
import com.velneto.app.http.GetRemoteData;
import com.velneto.app.http.IRemoteDataListener;
import com.velneto.app.http.PostRemoteData;
import com.velneto.app.param.AppParam;

public abstract class BaseActivity extends FragmentActivity implements
		IRemoteDataListener {
	private User curUser;
	private Dialog mDialog;

	/**
	 * Caches the user from AppParam on first call. Once non-null, the cached value is returned
	 * without asking AppParam again.
	 */
	public User getCurUser() {
		if (curUser == null) {
			curUser = AppParam.getInstance().getCurUser();
		}
		return curUser;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the layout must be set before findView looks up views, and views must be
		// found before bindData and addEvent touch them.
		inflateView();
		findView();
		bindData();
		addEvent();
	}
	protected void inflateView(){}
	
	protected void findView(){}

	protected void bindData(){}

	protected void addEvent(){}

	/**
	 * Hook for screens that act after the access token is refreshed; the base does nothing.
	 */
	protected void afterRefreshToken(){}

	/**
	 * The dialog is built only once, with the context and style of the first call, and the same
	 * instance is shown again later.
	 */
	public void shouwDialog(Context context){
		if (mDialog == null){
			mDialog = new Dialog(context, R.style.customDialog);
			mDialog.setContentView(R.layout.loading_dialog);
		}
		mDialog.show();
	}

	public void dismissDialog(){
		if (mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing so it does not outlive the activity.
		if (mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
			mDialog = null;
		}
	}

	protected void getRemoteData(String tag, String url) {
		getRemoteData(tag, url, false);
	}

	/**
	 * The tag is handed back in the listener callbacks so a subclass can tell several requests
	 * apart.
	 */
	protected void getRemoteData(String tag, String url, boolean isShowProgress) {
		new GetRemoteData(this, tag, isShowProgress, this).execute(url);
	}

	protected void postRemoteData(String tag, String url, String entityJson) {
		// POST never asks the task for its own progress; url and JSON body are passed to execute
		// in that order.
		new PostRemoteData(this, tag, false, this).execute(url, entityJson);
	}

	protected void didFinishRemoteData(String tag, String result) {
	}

	@Override
	public void didRequestRemoteData(String tag, String result) {
		// Forwards the listener callback to the subclass hook with the same tag and raw result
		// text.
		didFinishRemoteData(tag, result);
	}

	@Override
	public void onPreExecute(String tag) {
	}

	@Override
	public void doInBackground(String tag) {
	}

	@Override
	public void onPostExecute(String tag) {
	}
}
