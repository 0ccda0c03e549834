/*
 * Base fragment that builds its view in a fixed order: the subclass's inflateView, then the
 * optional findView, bindData and addEvent hooks. It also offers GET and POST helpers that
 * register the fragment itself as the listener. Each completed response is forwarded to
 * didFinishRemoteData for subclasses to override. A single loading dialog is created lazily and
 * reused, and the empty/loading/error helpers do nothing until initEmptyLayout has been called.
 */
package com.velneto.app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velneto.app.R;
import com.velneto.app.bean.User;
import com.velneto.app.emptylayout.EmptyLayout;
import com.velneto.app.http.GetRemoteData;
import com.velneto.app.http.IRemoteDataListener;
import com.velneto.app.http.PostRemoteData;
import com.velneto.app.param.AppParam;
import com.velneto.app.util.ToastUtil;

public abstract class BaseFrag extends Fragment implements IRemoteDataListener{

	private User curUser;
	private View view;
	private Dialog mDialog;

	protected EmptyLayout mEmptyLayout;

	/**
	 * The user is read from AppParam on first use and cached after that, so later changes to
	 * AppParam's current user are not seen here.
	 */
	public User getCurUser() {
		if (curUser == null) {
			curUser = AppParam.getInstance().getCurUser();
		}
		return curUser;
	}

	protected abstract View inflateView(LayoutInflater inflater,
			ViewGroup container);

	protected void findView() {}

	protected void bindData() {}

	protected void addEvent() {
	}
	protected void initEmptyLayout(ListView lv){
		mEmptyLayout = new EmptyLayout(getActivity(), lv);
	}
	protected void onShowEmpty(int id){
		if (mEmptyLayout != null){
			// id must be a string resource id; it becomes the empty-state message.
			mEmptyLayout.setEmptyMessage(getActivity().getResources().getString(id));
			mEmptyLayout.showEmpty();
		}
	}
	protected void onShowLoading(){
		if (mEmptyLayout != null){
			mEmptyLayout.showLoading();
		}
	}

	public void shouwDialog(Context context){
		// The dialog is built once, with the context from the first call, and shown again on later
		// calls; dismissDialog hides it but keeps it for reuse.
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

	public void toast(Context mContext){
		if (mContext != null){
			ToastUtil.showCenter(mContext, "网络不给力");
		}

	}

	protected void onShowError(){
		if (mEmptyLayout != null){
			mEmptyLayout.showError();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Hooks run in this order, so findView can use the view that inflateView returned and
		// bindData can use what findView found.
		view = inflateView(inflater, container);
		setHasOptionsMenu(true);
		findView();
		bindData();
		addEvent();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		view = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed and released only if it is showing at destroy time.
		if (mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
			mDialog = null;
		}
	}

	// 通过GetRemoteData方式请求内容
	protected void getRemoteData(String tag, String url) {
		// Requests made through this form do not show a progress indicator.
		getRemoteData(tag, url, false);
	}

	// 通过GetRemoteData方式请求内容
	protected void getRemoteData(String tag, String url, boolean needProgress) {
		GetRemoteData getRemoteData = new GetRemoteData(getActivity(), tag,
				needProgress, this);
		getRemoteData.execute(url);
	}

	// 请求完成
	protected void didFinishRemoteData(String tag, String content) {
	}

	// 通过PostRemoteData方式请求内容
	protected void postRemoteData(String tag, String url, String postEntity) {
		PostRemoteData postRemoteData = new PostRemoteData(getActivity(), tag,
				false, this);
		postRemoteData.execute(url, postEntity);
	}

	@Override
	public void onPreExecute(String tag) {}

	@Override
	public void doInBackground(String tag) {}

	@Override
	public void onPostExecute(String tag) {}

	@Override
	public void didRequestRemoteData(String tag, String content) {
		// Every reply, whatever its tag, is passed to didFinishRemoteData, so subclasses branch on
		// the tag there.
		didFinishRemoteData(tag, content);
	}

}
