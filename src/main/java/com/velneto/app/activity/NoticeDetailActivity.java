/*
 * Shows one notice with its sender, source, time, HTML body and a list of attachment links. The
 * notice is read from the local database by an ID extra or a push bean's object id, or taken from
 * the intent. When none is found, getNoticeList fetches the unread count and the notice list, and
 * didFinishRemoteData saves the list and looks the notice up again. refreshView draws curDto,
 * finds its neighbours for the previous and next arrows, and may call readNotice, which updates
 * the database, the stored unread count and the server. Tapping an attachment opens its URL in a
 * browser.
 */
package com.velneto.app.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.adapter.AttamchmentAdapter;
import com.velneto.app.bean.PagedListOfPlacardDto;
import com.velneto.app.bean.PlacardDto;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.logic.DBLogic;
import com.velneto.app.logic.UILogic;
import com.velneto.app.push.PushMessageBean;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.util.AppUtil;
import com.velneto.app.util.DateTimeUtil;
import com.velneto.app.util.LogUtil;
import com.velneto.app.widget.PageTipsWidget;
import com.google.gson.Gson;

import java.util.List;

/**
 * curDto, preDto and nextDto hold the navigation state: each refreshView recomputes the
 * neighbours, and the arrow clicks move curDto to one of them.
 */
public class NoticeDetailActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private final String TAG = NoticeDetailActivity.class.getName();

    // TAG
    private final String TAG_ReadNotice = "NoticeDetailActivity_ReadNotice"; // 已读公告
    /**
     * Together with TAG_ReadNotice, these tags tie each request to its branch in
     * didFinishRemoteData, so each must stay distinct.
     */
    private final String TAG_UnReadNotice = "NoticeDetailActivity_UnReadNotice";// 公告未读数量
    private final String TAG_NoticeList = "NoticeDetailActivity_NoticeList";// 公告列表

    // 界面元素
    private PageTipsWidget pageTipsWidget;
    private Button btn_back;
    private ImageView iv_next, iv_pre;
    private TextView tv_title, tv_source, tv_name, tv_time;
    private WebView wv_content;
    private ListView lv_attamchment;
    /**
     * Created in bindData and filled again with each notice's file URLs in refreshView.
     */
    private AttamchmentAdapter attamchmentAdapter;

    // 实体
    private PlacardDto curDto = null, preDto = null, nextDto = null;
    /**
     * Kept as text so the list reply can read the notice again; Integer.valueOf throws
     * NumberFormatException when it is not numeric.
     */
    private String Id;

    @Override
    protected void inflateView() {
        setContentView(R.layout.detail_notice);
    }

    @Override
    protected void findView() {
        pageTipsWidget = (PageTipsWidget) findViewById(R.id.layout_pageTips);
        btn_back = (Button) findViewById(R.id.notice_head_btn_back);
        tv_title = (TextView) findViewById(R.id.detail_notice_title);
        tv_source = (TextView) findViewById(R.id.detail_notice_source);
        tv_name = (TextView) findViewById(R.id.detail_notice_name);
        tv_time = (TextView) findViewById(R.id.detail_notice_time);
        wv_content = (WebView) findViewById(R.id.detail_notice_wv_content);
        lv_attamchment = (ListView) findViewById(R.id.detail_notice_lv_attachment);
        iv_next = (ImageView) findViewById(R.id.notice_head_iv_next);
        iv_pre = (ImageView) findViewById(R.id.notice_head_iv_pre);
    }

    @Override
    protected void bindData() {
        // The adapter has to exist before refreshView runs below, because refreshView hands the
        // file URLs to it.
        attamchmentAdapter = new AttamchmentAdapter();
        lv_attamchment.setAdapter(attamchmentAdapter);

        // Tried in order: an ID extra that is neither empty nor "0", then a push bean's object id,
        // both parsed as integers and read from the database; otherwise a serialized notice in the
        // intent.
        Id = getIntent().getStringExtra("ID");

        PushMessageBean pushBean = (PushMessageBean) getIntent()
                .getSerializableExtra(PushMessageBean.class.getName());

        // 由消息推送启动
        if (!TextUtils.isEmpty(Id) && !Id.equals("0")) {
            curDto = DBLogic.getPlacard(Integer.valueOf(Id));
        } else if (pushBean != null) {
            Id = pushBean.getObjectid();
            curDto = DBLogic.getPlacard(Integer.valueOf(Id));
        } else {
            curDto = (PlacardDto) getIntent().getSerializableExtra(
                    NoticeDetailActivity.class.getName());
        }

        // A null notice starts the server fetch, and drawing waits for the list reply.
        if (curDto == null) {
            getNoticeList();
        } else {
            refreshView();
        }

    }

    @Override
    protected void addEvent() {
        btn_back.setOnClickListener(this);
        // 上一篇 / 下一篇只由 refreshView 在有相邻公告时设置（bindData 已先运行）
        lv_attamchment.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_head_btn_back:
                finish();
                break;
            case R.id.notice_head_iv_next:
                // Reached only when refreshView armed this arrow for a non-null neighbour.
                curDto = nextDto;
                refreshView();
                break;
            case R.id.notice_head_iv_pre:
                curDto = preDto;
                refreshView();
                break;

            default:
                refreshView();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set on every start so that page tips posted through UILogic reach this screen's handler.
        UILogic.getInstance().setHandler(UIHandler);
        UILogic.initPageTipsWithNetworkStatus(pageTipsWidget);
    }

    /**
     * Does nothing while curDto is null; otherwise it fills the text fields, loads the HTML body
     * with a null base URL and gives the file URLs to the attachment list.
     */
    public void refreshView() {
        if (curDto != null) {
            tv_title.setText(curDto.getTitle());
            tv_name.setText("发布人：" + curDto.getUserName());
            tv_source.setText("来源：" + curDto.getEnterpriseName());
            tv_time.setText("发布时间："
                    + DateTimeUtil.FormatDateForList(curDto.getModifiedTick()));
            wv_content.loadDataWithBaseURL(null, curDto.getContent(), "text/html", "UTF-8", null);

            attamchmentAdapter.notifyDataSetChanged(curDto.getFileUrl());

            // 是否有上一篇 下一篇
            nextDto = DBLogic.getNextPlacard(curDto.getId());
            preDto = DBLogic.getPrePlacard(curDto.getId());


            // A missing neighbour gets the greyed icon and a null listener so taps do nothing; a
            // present one is re-armed, since the neighbours change with each step.
            if (nextDto == null) {
                iv_next.setImageResource(R.drawable.icon_next_unpress);
                iv_next.setOnClickListener(null);
            } else {
                iv_next.setImageResource(R.drawable.next_btn_bg);
                iv_next.setOnClickListener(this);
            }


            if (preDto == null) {
                iv_pre.setImageResource(R.drawable.icon_pre_unpress);
                iv_pre.setOnClickListener(null);
            } else {
                iv_pre.setImageResource(R.drawable.pre_btn_bg);
                iv_pre.setOnClickListener(this);
            }

            // 标记已读
            if (curDto.isIsRead()) {
                // Runs only when isIsRead() returns true, on the first draw and on each arrow step
                // alike.
                readNotice(curDto.getId());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and reports the key handled; other keys return false without
        // reaching super.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                handled = true;
                break;
        }
        return handled;
    }

    /* ** Logic Code *** */

    @Override
    protected void didFinishRemoteData(String tag, String content) {
        super.didFinishRemoteData(tag, content);
        LogUtil.i(TAG, tag + "==" + content);

        // The read-mark reply needs no handling here.
        if (TAG_ReadNotice.equals(tag)) {

        } else if (TAG_UnReadNotice.equals(tag)) {

            if (!TextUtils.isEmpty(content)) {
                Gson gson = new Gson();
                // Only the array length is kept, so a reply of [7, 8] stores an unread notice
                // count of 2.
                int[] array = gson.fromJson(content, int[].class);
                int count = array.length;
                SPFHelper.saveUnreadNotice(count);
            }

        }

        else if (TAG_NoticeList.equals(tag)) // 公告列表
        {
            Gson gson = new Gson();
            PagedListOfPlacardDto placardList = gson.fromJson(content, PagedListOfPlacardDto.class);
            // An empty or missing list leaves the screen blank; otherwise the list is saved and
            // the notice read again by Id, and refreshView draws nothing if it is still absent.
            if (placardList != null && placardList.getContent() != null
                    && !placardList.getContent().isEmpty()) {
                // 保存DB
                List<PlacardDto> dtoList = placardList.getContent();
                DBLogic.savePlacarDtoList(dtoList);
                curDto = DBLogic.getPlacard(Integer.valueOf(Id));
                refreshView();
            }

        }
    }

    /**
     * Lowers the stored unread notice count by one per call, e.g. 3 becomes 2, but not below zero,
     * then tells the server with both the notice id and the user id.
     */
    private void readNotice(int placardId) {
        // 修改 DB
        DBLogic.readNotice(placardId);
        int value = SPFHelper.getUnreadNotice();
        SPFHelper.saveUnreadNotice(Math.max(value - 1, 0));

        // 通知服务器
        String url = UrlBean.getInstance().readNotice_GET(placardId, getCurUser().getId());
        // The reply comes back under TAG_ReadNotice, whose branch does nothing.
        getRemoteData(TAG_ReadNotice, url);
    }

    // 获取公告列表
    private void getNoticeList() {
        // 获取未读
        String url = UrlBean.getInstance().unreadNotice_GET(getCurUser().getId());
        // Sent without waiting for a reply; both replies return through didFinishRemoteData by
        // tag.
        getRemoteData(TAG_UnReadNotice, url);

        // 获取最新列表并保存DB
        long lastStamp = DBLogic.getPlacardMaxLastStamp();
        // lastStamp is the largest stamp among the stored notices; unlike the message list, this
        // request also carries the enterprise id.
        url = UrlBean.getInstance().noticeList_GET(getCurUser().getEnterpriseId(),
                getCurUser().getId(), lastStamp);// 1.获取公告记录
        getRemoteData(TAG_NoticeList, url);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The URL is read from the tapped row's view tag under NoticeAttamchmentUrl, not from the
        // adapter by position.
        String url = (String) view.getTag(R.id.NoticeAttamchmentUrl);
        AppUtil.startBrowse(NoticeDetailActivity.this, url);
    }

    /**
     * Runs on the main looper; only FLAG_UI_Warm is acted on, with msg.obj holding the tip's
     * resource id.
     */
    private Handler UIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UILogic.FLAG_UI_Warm:
                    // 显示提示状态
                    int resId = (Integer) msg.obj;
                    UILogic.showPageTips(pageTipsWidget, resId);
                    break;
            }
        }
    };
}
