/*
 * Runs one GET request on an AsyncTask worker thread through the ExRMannger singleton. It reports
 * each stage to an optional IRemoteDataListener, always with the caller's tag. A progress dialog
 * can be shown in onPreExecute and is dismissed in onPostExecute, which then passes the response
 * text to didRequestRemoteData.
 */
package com.velneto.app.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/*
 * 异步加载数据
 */
public class GetRemoteData extends AsyncTask<String,Void, String>{
	//异步执行前进度框
	private ProgressDialog mDialog;
	//执行Activity上下文
	private Context mContext;
	//请求标识
	private String mTag;
	//执行前是否启用进度框
	private boolean mShowLoading;
	//请求监听器
	private IRemoteDataListener mListener;
	private ExRMannger exr;
	/*
	 * 初始化
	 * ctx 执行Activity上下文
	 * tag 请求标识
	 * showLoading 执行前是否启用进度框
	 * listener 请求监听器
	 */
	public GetRemoteData(Context ctx,String tag,boolean showLoading,IRemoteDataListener listener){
		this.mContext=ctx;
		this.mTag=tag;
		this.mShowLoading=showLoading;
		this.mListener=listener;
		this.exr=ExRMannger.getInstance();
	}
	
	/*
	 * 异步执行前
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(this.mShowLoading){
			this.mDialog = ProgressDialog.show(this.mContext, "", "正在读取内容...", true);
			// Back closes only the dialog: no cancel listener is set, so the request keeps running
			// and the listener still gets every later callback.
			this.mDialog.setCancelable(true);
		}
		if(this.mListener!=null){
			this.mListener.onPreExecute(this.mTag);
		}
	}
	
	/*
	 * 异步执行
	 */
	@Override
	protected String doInBackground(String... params) {
		if(this.mListener!=null){
			// This callback runs on the worker thread, not the UI thread.
			this.mListener.doInBackground(this.mTag);
		}
		// Only params[0] is read, so execute must get at least one argument or this throws
		// ArrayIndexOutOfBoundsException.
		String url=params[0];
		return this.exr.get(url);
	}

	/*
	 * 异步执行后
	 */
	@Override
	protected void onPostExecute(String content) {
		if(this.mShowLoading){
			// mDialog is non-null here only because onPreExecute created it under the same
			// mShowLoading flag.
			this.mDialog.dismiss();
		}
		if(this.mListener!=null){
			this.mListener.onPostExecute(this.mTag);
			this.mListener.didRequestRemoteData(this.mTag, content);
		}
	}

}
