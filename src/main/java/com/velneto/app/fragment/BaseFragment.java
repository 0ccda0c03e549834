/*
 * Base for fragments that builds the view in a fixed order (inflate, findView, bindData, addEvent)
 * and keeps the view in its own field, returned by getView. It starts GET and POST tasks with
 * itself as listener and forwards each result to didFinishRemoteData with the request's tag.
 * Empty, loading and error states do nothing until initEmptyLayout is called.
 */
package com.velneto.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velneto.app.bean.User;
import com.velneto.app.http.GetRemoteData;
import com.velneto.app.http.IRemoteDataListener;
import com.velneto.app.http.PostRemoteData;
import com.velneto.app.param.AppContext;
import com.velneto.app.param.AppParam;
import com.velneto.app.emptylayout.EmptyLayout;

/**
 * 基类fragment，空页显示需先调用 initEmptyLayout(lv);
 *
 */
public abstract class BaseFragment extends Fragment implements IRemoteDataListener {
    /**
     * Set before findView runs and cleared in onDestroyView; getView returns this field, not the
     * Fragment's own view.
     */
    private View view;
    private User curUser;
    protected EmptyLayout mEmptyLayout;

    @Override
    public View getView() {
        return view;
    }

    protected abstract View inflateView(LayoutInflater inflater);

    public User getCurUser() {
        // The user is read from AppParam once and then cached, so a later change of user there is
        // not seen by this fragment.
        if (curUser == null) {
            curUser = AppParam.getInstance().getCurUser();
        }
        return curUser;
    }

    protected void findView() {
    }

    protected void bindData() {
    }

    protected void addEvent() {
    }

    protected void initEmptyLayout(ListView lv)
    {
        mEmptyLayout=new EmptyLayout(getActivity(),lv);
    }

    protected void onShowEmpty(int resId)
    {
        if(mEmptyLayout!=null)
        {
            // 列表被替换后异步结果仍会到达，此时 getActivity() 为 null，用应用的 Context 取文字
            mEmptyLayout.setEmptyMessage(AppContext.getContext().getString(resId));
            mEmptyLayout.showEmpty();
        }
    }

    protected void onShowLoading(){
        if(mEmptyLayout!=null)
        {
            mEmptyLayout.showLoading();
        }
    }

    protected void onShowError(){
        if(mEmptyLayout!=null)
        {
            mEmptyLayout.showError();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclass hooks run in this order, so findView can use getView, and bindData can use the
        // views it found.
        view = inflateView(inflater);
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

    protected void getRemoteData(String tag, String url) {
        getRemoteData(tag, url, false);
    }

    protected void getRemoteData(String tag, String url, boolean showLoading) {
        // showLoading is passed to GetRemoteData; the one-argument form passes false.
        GetRemoteData getData = new GetRemoteData(this.getActivity(), tag, showLoading, this);
        getData.execute(url);
    }

    protected void didFinishRemoteData(String tag, String content) {
    }

    protected void postRemoteData(String tag, String url, String postEntity) {
        // POST requests always pass false for the loading flag.
        PostRemoteData postData = new PostRemoteData(this.getActivity(), tag, false, this);
        postData.execute(url, postEntity);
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

    @Override
    public void didRequestRemoteData(String tag, String content) {
        // Routes every completed request to didFinishRemoteData, where subclasses tell requests
        // apart by tag.
        didFinishRemoteData(tag, content);
    }
}
