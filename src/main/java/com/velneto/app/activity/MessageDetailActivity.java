/*
 * Shows one message in full, either by hosting a fragment when started with a menu extra or by
 * filling its own layout. The message comes from the local database by an ID extra or a push
 * bean's object id, or is passed whole in the intent. When none is found, getMsgList asks the
 * server for the unread count and the message list, and didFinishRemoteData saves the list and
 * looks the message up again. refreshView draws curDto, finds the neighbours used by the previous
 * and next arrows, and marks the message read through readMsg, which updates the database, the
 * stored unread count and the server.
 */
package com.velneto.app.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.bean.MessageMobileDto;
import com.velneto.app.bean.MsgMenu;
import com.velneto.app.bean.PagedListOfMessageMobileDto;
import com.velneto.app.bean.custom.SpinnerEnum;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.fragment.MessageDetailFragment;
import com.velneto.app.logic.DBLogic;
import com.velneto.app.logic.UILogic;
import com.velneto.app.push.PushMessageBean;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.util.DateTimeUtil;
import com.velneto.app.util.LogUtil;
import com.velneto.app.widget.PageTipsWidget;
import com.google.gson.Gson;

import java.util.List;

/**
 * Navigation state lives in curDto, preDto and nextDto: each refreshView recomputes the neighbours
 * of curDto, and the arrow clicks only move curDto to one of them.
 */
public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = MessageDetailActivity.class.getName();

    // TAG
    private final String TAG_ReadMsg = "MessageDetailActivity_ReadMsg";// 已读消息
    /**
     * Together with TAG_ReadMsg, these tags tie each getRemoteData request to its branch in
     * didFinishRemoteData, so each must stay distinct.
     */
    private final String TAG_UnReadMsg = "MessageDetailActivity_UnReadMsg";// 消息未读数量
    private final String TAG_MsgList = "MessageDetailActivity_MsgList";// 消息列表

    // 界面元素
    private PageTipsWidget pageTipsWidget;
    private Button btn_back;
    private ImageView iv_next, iv_pre, iv_message_img;
    private TextView tv_title, detail_message_level, tv_time;
    private WebView wv_content;

    // 实体
    private MessageMobileDto curDto = null, preDto = null, nextDto = null;

    /**
     * Kept as a field because didFinishRemoteData uses it to look the message up again once the
     * fetched list has been saved.
     */
    private String Id = null;

    // 由消息菜单（MessageFrag 的菜单"1"）打开时显示消息详情页 MessageDetailFragment
    private MsgMenu msgMenu;

    @Override
    protected void inflateView() {
        // Read here, before any view is set, so bindData and addEvent can return early for the
        // fragment case; with a menu the activity's own layout is never set.
        msgMenu = (MsgMenu) getIntent().getSerializableExtra(MsgMenu.class.getName());
        if (msgMenu != null) {
            // android.R.id.content is the activity's root container, so the fragment fills the
            // screen.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MessageDetailFragment()).commit();
            return;
        }
        setContentView(R.layout.detail_message);

    }

    @Override
    protected void findView() {
        pageTipsWidget = (PageTipsWidget) findViewById(R.id.layout_pageTips);
        btn_back = (Button) findViewById(R.id.message_head_btn_back);
        tv_title = (TextView) findViewById(R.id.detail_message_title);
        iv_message_img = (ImageView) findViewById(R.id.iv_message_img);
        detail_message_level = (TextView) findViewById(R.id.detail_message_level);
        tv_time = (TextView) findViewById(R.id.detail_message_time);
        wv_content = (WebView) findViewById(R.id.detail_message_content);
        iv_next = (ImageView) findViewById(R.id.message_head_iv_next);
        iv_pre = (ImageView) findViewById(R.id.message_head_iv_pre);
    }

    @Override
    protected void bindData() {
        if (msgMenu != null) {
            return;
        }

        // Three sources are tried in order: an ID extra that is neither empty nor "0", then a push
        // bean's object id, then a whole message in the intent; the first two are read from the
        // database.
        Id = getIntent().getStringExtra("ID");

        PushMessageBean pushBean = (PushMessageBean) getIntent()
                .getSerializableExtra(PushMessageBean.class.getName());

        // 由消息推送启动
        if (!TextUtils.isEmpty(Id) && !Id.equals("0")) {
            curDto = DBLogic.getMessage(Id);
        } else if (pushBean != null) {
            Id = pushBean.getObjectid();
            curDto = DBLogic.getMessage(Id);
        } else {
            curDto = (MessageMobileDto) getIntent().getSerializableExtra(
                    MessageMobileDto.class.getName());
        }


        // A null result, for example an id not yet in the database, starts a server fetch instead
        // of drawing; the screen is drawn later from didFinishRemoteData.
        if (curDto == null) {
            getMsgList();
        } else {
            refreshView();
        }

    }

    @Override
    protected void addEvent() {
        if (msgMenu != null) {
            return;
        }
        btn_back.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set on every start so that page tips posted through UILogic reach this screen's handler.
        UILogic.getInstance().setHandler(UIHandler);
        UILogic.initPageTipsWithNetworkStatus(pageTipsWidget);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_head_btn_back:
                finish();
                break;
            case R.id.message_head_iv_next:
                // The arrows only get this listener when refreshView found a non-null neighbour,
                // so curDto is not set to null here.
                curDto = nextDto;
                refreshView();
                break;
            case R.id.message_head_iv_pre:
                curDto = preDto;
                refreshView();
                break;

            default:
                refreshView();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and reports the key handled; every other key returns false
        // without calling super.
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

        // The read-mark reply needs no handling, since readMsg already changed the database and
        // the stored count before sending.
        if (TAG_ReadMsg.equals(tag)) {
        } else if (TAG_UnReadMsg.equals(tag)) {

            if (!TextUtils.isEmpty(content)) {
                Gson gson = new Gson();
                // The reply is a JSON array of ints and only its length is kept, for example [4,
                // 9, 12] stores an unread count of 3.
                int[] array = gson.fromJson(content, int[].class);
                int count = array.length;
                SPFHelper.saveUnreadMsg(count);
            }

        }

        else if (TAG_MsgList.equals(tag)) // 消息列表
        {
            Gson gson = new Gson();
            PagedListOfMessageMobileDto pageList = gson.fromJson(content,
                    PagedListOfMessageMobileDto.class);
            // An empty or missing list leaves the screen undrawn; otherwise the list is saved and
            // the message looked up by Id again, and refreshView draws nothing if it is still
            // absent.
            if (pageList != null && pageList.getContent() != null
                    && !pageList.getContent().isEmpty()) {
                // 保存DB
                List<MessageMobileDto> dtoList = pageList.getContent();
                DBLogic.saveMessageList(dtoList);
                curDto = DBLogic.getMessage(Id);
                refreshView();
            }

        }
    }

    /**
     * Does nothing while curDto is null, which leaves the previous contents and arrow states in
     * place.
     */
    public void refreshView() {

        if (curDto != null) {
            tv_title.setText(curDto.getTitle());
            if (!TextUtils.isEmpty(curDto.getAppIcon())) {
                // AppIcon is used as a local file path; decodeFile returns null for a missing or
                // undecodable file, which leaves the image view empty.
                Bitmap bm = BitmapFactory.decodeFile(curDto.getAppIcon());
                iv_message_img.setImageBitmap(bm);
            } else {
                iv_message_img.setImageResource(R.drawable.icon_system64);
            }

            // A level with no matching enum value, and any value outside the three cases, falls
            // back to the middle label and colour.
            SpinnerEnum en = SpinnerEnum.getMsgEnum(curDto.getMessageLevel());
            if (en == null) {
                detail_message_level.setText(R.string.message_level_middle);
                detail_message_level.setBackgroundResource(R.color.message_level_mid);
            } else {
                switch (en) {
                    case Msg_High:
                        detail_message_level.setText(R.string.message_level_high);
                        detail_message_level.setBackgroundResource(R.color.message_level_high);
                        break;
                    case Msg_Middle:
                        detail_message_level.setText("中");
                        detail_message_level.setBackgroundResource(R.color.message_level_mid);
                        break;
                    case Msg_Low:
                        detail_message_level.setText(R.string.message_level_low);
                        detail_message_level.setBackgroundResource(R.color.message_level_low);
                        break;

                    default:
                        detail_message_level.setText("中");
                        detail_message_level.setBackgroundResource(R.color.message_level_mid);
                        break;
                }
            }

            tv_time.setText("时间：" + DateTimeUtil.FormatDateForList(curDto.getCreated()));
            // A null base URL loads the HTML body as given, declared as UTF-8 text/html.
            wv_content.loadDataWithBaseURL(null, curDto.getContent(), "text/html", "UTF-8", null);

            // 是否有上一篇 下一篇
            nextDto = DBLogic.getNextMessage(curDto.getId());
            preDto = DBLogic.getPreMessage(curDto.getId());


            // With no neighbour the arrow gets the greyed icon and its listener is removed, so a
            // tap does nothing; otherwise it is re-armed, because the neighbours change with every
            // step.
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
            if (curDto.getStatus() == 1) {
                // Only a message with status 1 is marked, on the first draw and on each arrow step
                // alike.
                readMsg(curDto.getId());
            }
        }
    }

    /**
     * Each call lowers the stored unread count by one, e.g. 5 becomes 4, but not below zero, before
     * the server is told.
     */
    private void readMsg(int msgId) {
        // 修改 DB
        DBLogic.readMsg(msgId);
        int value = SPFHelper.getUnreadMsg();
        SPFHelper.saveUnreadMsg(Math.max(value - 1, 0));

        // 通知服务器
        String url = UrlBean.getInstance().readMsg_GET(msgId);
        // The server reply comes back under TAG_ReadMsg, whose branch does nothing.
        getRemoteData(TAG_ReadMsg, url);
    }




    // 获取消息列表
    private void getMsgList() {
        // 获取未读
        String url = UrlBean.getInstance().unreadMsg_GET(getCurUser().getId());
        // Both requests go out back to back without waiting for each other; each reply is matched
        // by its tag in didFinishRemoteData.
        getRemoteData(TAG_UnReadMsg, url);

        // 获取最新列表并保存DB
        long lastStamp = DBLogic.getMessageMaxLastStamp();
        // The current time in milliseconds is stored as the last refresh time under the
        // "RefreTimestmap_Msg" key before the list reply has arrived.
        SPFHelper.saveRefreTimestamp("RefreTimestmap_Msg", System.currentTimeMillis());
        // lastStamp is the largest stamp among the stored messages and is sent together with the
        // user id.
        url = UrlBean.getInstance().msgList_GET(getCurUser().getId(), lastStamp);// 获取消息记录
        getRemoteData(TAG_MsgList, url);
    }

    /**
     * Bound to the main looper, so its work runs on the UI thread whatever thread posts it; only
     * FLAG_UI_Warm is handled, with msg.obj holding a resource id, and other codes are ignored.
     */
    private Handler UIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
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
