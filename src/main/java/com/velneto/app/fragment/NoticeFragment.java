/*
 * Shows notices held in a local database and keeps them in step with the server. onStart gives
 * UIHandler to UILogic, shows the cached list (or a loading state when it is empty) and calls
 * getNoticeList, which sends two requests: one for unread notice ids and one for notices newer
 * than the newest stored lastStamp. didFinishRemoteData routes each reply by its tag. New notices
 * are saved by LoadDataTask, which then re-reads the database under the current filter. Spinner
 * picks and UILogic messages go through UIHandler on the main thread, and every path ends in
 * showListView over the shared noticeList.
 */
package com.velneto.app.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.velneto.app.R;
import com.velneto.app.activity.NoticeDetailActivity;
import com.velneto.app.adapter.NoticeAdapter;
import com.velneto.app.bean.PagedListOfPlacardDto;
import com.velneto.app.bean.PlacardDto;
import com.velneto.app.bean.custom.SpinnerEnum;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.logic.DBLogic;
import com.velneto.app.logic.UILogic;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.util.AppUtil;
import com.velneto.app.util.DateTimeUtil;
import com.velneto.app.util.LogUtil;
import com.velneto.app.widget.CustomSpinner;
import com.velneto.app.widget.PageTipsWidget;
import com.velneto.app.xlistview.XListView;
import com.google.gson.Gson;

import java.util.List;

public class NoticeFragment extends BaseFragment implements XListView.IXListViewListener
{
    private static final String TAG = NoticeFragment.class.getName();
    private XListView lv_notice;
    private CustomSpinner spinner;
    private PageTipsWidget pageTipsWidget;

    private List<PlacardDto> noticeList;

    private NoticeAdapter noticeAdapter;

    /**
     * These tags travel with each getRemoteData call and come back in didFinishRemoteData, which
     * uses them to tell the unread-count reply from the notice-list reply.
     */
    private final String TAG_UnReadNotice = "NoticeFragment_unReadNotice";
    private final String TAG_NoticeList = "NoticeFragment_NoticeList";

    /**
     * Set when the new-notice tip is shown; onRefresh checks it to hide that tip once on the next
     * pull-to-refresh.
     */
    private boolean isNotify = false;

    /**
     * The active filter. The handler, LoadDataTask and onStart all read it, and onStart only
     * reloads and fetches while it is Notice_All.
     */
    private SpinnerEnum currentSpinner = SpinnerEnum.Notice_All;
    /**
     * The Message.what code that TypeOnItemClickListener sends to UIHandler for a filter change.
     */
    private final int flag_select = 103;

    public NoticeFragment() {
    }

    public static NoticeFragment newInstance()
    {
        NoticeFragment fragment = new NoticeFragment();
        return fragment;
    }

    @Override
    protected View inflateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.main_notice, null);
    }

    @Override
    protected void findView() {
        pageTipsWidget = (PageTipsWidget) getView().findViewById(R.id.layout_pageTips);
        spinner = (CustomSpinner) getView().findViewById(R.id.custom_spinner);
        lv_notice = (XListView) getView().findViewById(R.id.notice_lv);
    }

    @Override
    protected void bindData() {

        spinner.initSelectItem(100, SpinnerEnum.getNoticeList());

        // 公告信息
        noticeList = DBLogic.getPlacardList();
        noticeAdapter = new NoticeAdapter();
        lv_notice.setAdapter(noticeAdapter);
        // Load-more stays off because the list is only ever filled by refresh, so onLoadMore can
        // stay empty.
        lv_notice.setPullLoadEnable(false);
        lv_notice.setLoadMoreHint("公告加载完了！");

        initEmptyLayout(lv_notice);
    }

    @Override
    protected void addEvent() {
        spinner.setOnItemClickListener(new TypeOnItemClickListener());
        lv_notice.setXListViewListener(this);
        lv_notice.setOnItemClickListener(new NoticeOnItemClickListener());

    }

    @Override
    public void onStart() {
        super.onStart();

        // Passes this fragment's handler to UILogic, so messages UILogic sends land in UIHandler.
        UILogic.getInstance().setHandler(UIHandler);
        UILogic.initPageTipsWithNetworkStatus(pageTipsWidget);

        // With any other filter, the list the handler last built is left as it is and no fetch
        // starts.
        if (currentSpinner == SpinnerEnum.Notice_All) {
            noticeList = DBLogic.getPlacardList();
            // 判断数据库中是否有公告信息
            if (noticeList != null && !noticeList.isEmpty()) {
                showListView();
            } else {
                // The loading state only covers an empty cache; the remote reply later calls
                // showListView.
                onShowLoading();
            }

            // A fetch is made even when cached rows exist, to pick up notices newer than the
            // stored ones.
            getNoticeList();
        }
    }

    @Override
    protected void didFinishRemoteData(String tag, String content) {
        super.didFinishRemoteData(tag, content);

        LogUtil.i(TAG, tag + "==" + content);

        if (TAG_NoticeList.equals(tag))
        {
            // The pull-to-refresh header is reset before parsing, so it also stops when the reply
            // holds no new notices.
            lv_notice.stopRefresh();

            PagedListOfPlacardDto placardList = new Gson().fromJson(content, PagedListOfPlacardDto.class);
            if (placardList != null && placardList.getContent() != null && !placardList.getContent().isEmpty())
            {
                // Saving runs off the main thread. The task then reloads the list under the
                // selected spinner filter.
                new LoadDataTask().execute(placardList.getContent());
            }
            else
            {
                // No new notices, so the list already loaded is shown again, or the empty state if
                // there is none.
                showListView();
            }
        }
        else if (TAG_UnReadNotice.equals(tag))
        {
            if (!TextUtils.isEmpty(content))
            {
                // The reply is a JSON array of ids and only its length is kept; for example
                // "[4,9,12]" stores an unread count of 3.
                int[] array = new Gson().fromJson(content, int[].class);
                SPFHelper.saveUnreadNotice(array.length);
            }
        }
    }

    /**
     * Tied to the main looper, so list and tip updates run on the UI thread whatever thread sent
     * the message.
     */
    private Handler UIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case flag_select:
                    currentSpinner = (SpinnerEnum) msg.obj;
                    // A null selection leaves both the list and the view unchanged.
                    if (currentSpinner != null) {
                        switch (currentSpinner) {
                            // 公告信息
                            case Notice_All:
                                noticeList = DBLogic.getPlacardList();
                                break;
                            case Notice_CurUnit:
                            case Notice_Superiors:
                                // The enum's string value is parsed as an int and used as the
                                // database filter argument.
                                noticeList = DBLogic.getPlacardList(Integer.valueOf(currentSpinner.getValue()));
                                break;
                            // Other enum values keep the previous list, though it is still redrawn
                            // below.
                            default:
                                break;
                        }
                        showListView();
                    }
                    break;

                case UILogic.FLAG_UI_NoticeFragment_notity:
                    UILogic.showPageTips(pageTipsWidget, R.string.notify_notice);
                    isNotify = true;
                    break;

                case UILogic.FLAG_UI_Warm:
                    // For this message, obj carries a string resource id for the tip text.
                    int resId = (Integer) msg.obj;
                    UILogic.showPageTips(pageTipsWidget, resId);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Puts the last refresh time in the list header, then fetches. The notice request asks only
     * for rows past the largest stored lastStamp, so each refresh is incremental. The new
     * timestamp is saved when the request is sent, not when it succeeds.
     */
    private void getNoticeList()
    {
        long showLastTimestamp = SPFHelper.getRefreTimestamp("RefreTimestmap_Notice");
        String str = DateTimeUtil.FormatDateForRefresh(showLastTimestamp);
        lv_notice.setRefreshTime(str);

        String url = UrlBean.getInstance().unreadNotice_GET(getCurUser().getId());
        getRemoteData(TAG_UnReadNotice, url);

        long lastStamp = DBLogic.getPlacardMaxLastStamp();
        url = UrlBean.getInstance().noticeList_GET(getCurUser().getEnterpriseId(), getCurUser().getId(), lastStamp);
        SPFHelper.saveRefreTimestamp("RefreTimestmap_Notice", System.currentTimeMillis());
        getRemoteData(TAG_NoticeList, url);
    }

    // ================================================================================
    // Inner class
    // ================================================================================

    /**
     * 点击列表中的item的监听.
     * 
     */
    class NoticeOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The notice is read from the row view's tag and passed to the detail screen under the
            // activity's class name as the extra key.
            final PlacardDto dto = (PlacardDto) view.getTag(R.id.PlacardDto);
            Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
            intent.putExtra(NoticeDetailActivity.class.getName(), dto);
            AppUtil.startActivity(getActivity(), intent);
        }
    }

    /**
     * Spinner item点击监听. 公告类型
     * 
     */
    class TypeOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The chosen enum comes from the item view's tag; the spinner label is updated before
            // the filter change is posted.
            SpinnerEnum en = (SpinnerEnum) view.getTag(R.id.notice_spinner_item_content);
            spinner.setSelectItem(en);

            // Posting to UIHandler makes a filter change run through the same reload path as other
            // UI messages.
            Message msg = new Message();
            msg.what = flag_select;
            msg.obj = en;
            UIHandler.sendMessage(msg);
        }
    }

    /**
     * Runs database writes and the reload off the main thread; onPostExecute then swaps the result
     * in on the UI thread.
     */
    class LoadDataTask extends AsyncTask<List<PlacardDto>, Void, List<PlacardDto>> {
        @Override
        protected void onPostExecute(List<PlacardDto> dtoList) {
            noticeList = dtoList;

            showListView();
        }

        @Override
        protected List<PlacardDto> doInBackground(List<PlacardDto>... params) {
            // Saving first and then re-reading means the shown list holds the merged database
            // content, filtered by whatever currentSpinner is when the background work runs.
            DBLogic.savePlacarDtoList(params[0]);

            return currentSpinner == SpinnerEnum.Notice_All ? DBLogic.getPlacardList()
                    : DBLogic.getPlacardList(Integer.valueOf(currentSpinner.getValue()));
        }
    }

    /**
     * Gives the adapter the current noticeList; a null or empty list also shows the empty-notice
     * state.
     */
    public void showListView() {
        LogUtil.i(TAG, "noticeList==" + noticeList);
        noticeAdapter.notifyDataSetChanged(noticeList);
        if (noticeList == null || noticeList.isEmpty()) {
            onShowEmpty(R.string.empty_notice);
        }
    }

    @Override
    public void onRefresh() {
        // 如果消息列表有通知，隐藏
        if (isNotify) {
            pageTipsWidget.setVisibility(View.GONE);
            isNotify = false;
        }

        getNoticeList();
    }

    /**
     * Left empty because pull-load is turned off in bindData.
     */
    @Override
    public void onLoadMore() {

    }
}
