/*
 * Shows the current user's messages from the last 30 days in a pull-to-refresh list and opens them
 * on tap. bindData sends the list request. didFinishRemoteData stores each message's items as
 * JSON. showView flattens multi-item messages into one row per item, and showListView sorts the
 * rows and hands them to the adapter. Tapping the empty placeholder, or accepting the lucky-draw
 * dialog offered after a points query, first requests an authorisation code; the code is appended
 * to the shared url field before a web view opens. A handler task rewrites the shown last-refresh
 * time every minute.
 */
package com.velneto.app.fragment;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.activity.MessageImgTextActivity;
import com.velneto.app.activity.WebViewTitleActivity;
import com.velneto.app.adapter.MessageDetailAdapter;
import com.velneto.app.bean.AccessTokenDto;
import com.velneto.app.bean.CreateAuthorisationCodeDto;
import com.velneto.app.bean.LuckyDrawIntegral;
import com.velneto.app.bean.MessageItem;
import com.velneto.app.bean.MessageMobileDto;
import com.velneto.app.bean.Oauth2CodeDto;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.dialog.LuckyDrawDialog;
import com.velneto.app.param.AppConstant;
import com.velneto.app.param.AppParam;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.util.AppUtil;
import com.velneto.app.util.DateTimeUtil;
import com.velneto.app.util.SecurityUtil;
import com.velneto.app.util.StringUtil;
import com.velneto.app.util.ToastUtil;
import com.velneto.app.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;

/**
 * 消息详情页
 */
public class MessageDetailFragment extends BaseFrag implements View.OnClickListener, XListView.IXListViewListener {
    private final String TAG = MessageDetailFragment.class.getName();
    private View mView;
    private final String TAG_ReadMsg = "MessageDetailActivity_ReadMsg";// 消息已读
    /**
     * TAG_MsgList and TAG_AppsOauth go out with remote requests, and didFinishRemoteData compares
     * the returned tag against them to pick how the reply is parsed.
     */
    private final String TAG_MsgList = "MessageDetailActivity_MsgList";// 消息list
    private final String TAG_AppsOauth = "MessageDetailActivity_AppsOauth";// app鉴权

    private Button btn_back;// 返回按钮
    private XListView detailListView;// 消息详情界面
    /**
     * Rows the adapter shows, rebuilt from scratch by showView on each non-empty load and read by
     * the item click listener; still null when bindData creates the adapter.
     */
    private List<MessageMobileDto> msgDetailList;
    /**
     * Parsed reply of the last list request, before showView flattens it into rows.
     */
    List<MessageMobileDto> newMessageList;
    private MessageDetailAdapter msgDetailAdapter;
    private TextView tv_title;
    /**
     * Target of the pending authorisation, set by goDraw or the placeholder click before
     * getAppsOauth; the oauth reply appends the code and ids to it in place and opens it.
     */
    String url;
    /**
     * True while an authorisation request is pending, so repeated taps send only one; cleared when
     * the oauth reply arrives or when building the request throws.
     */
    boolean disableClick = false;
    /**
     * Set to null in onDestroy, which is what stops the task from reposting itself.
     */
    private Handler handler = new Handler();

    // 注册刷新消息时间
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            // The task posts itself again every 60000 ms. onDestroy removes it and clears the
            // handler, so it stops.
            if (handler != null) {
                handler.postDelayed(this, 60000L);
            }
            refrushTime();
        }
    };

    /**
     * 幸运抽奖
     */
    private final String invite_integral = "invite_integral";
    /**
     * Resolved once when the fragment is created; goDraw copies it into url.
     */
    private String luckyUrl = UrlBean.getInstance().drawNow();

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup vg) {
        mView = inflater.inflate(R.layout.frag_detail_message_fragment, vg, false);
        return mView;
    }

    @Override
    protected void findView() {
        this.btn_back = (Button) mView.findViewById(R.id.frag_message_head_btn_back);
        this.detailListView = (XListView) mView.findViewById(R.id.frag_msg_detail_xlv);
        this.tv_title = (TextView) mView.findViewById(R.id.frag_message_head_tv_title);
    }

    @Override
    protected void bindData() {
        // msgDetailList is still null here; showView later supplies the real list through the
        // adapter's notifyDataSetChanged.
        msgDetailAdapter = new MessageDetailAdapter(msgDetailList);
        detailListView.setAdapter(msgDetailAdapter);
        // Starts the first load; the reply comes back to didFinishRemoteData under TAG_MsgList.
        getMsgList();
        detailListView.setXListViewListener(this);
        // Load-more stays off, so onLoadMore only resets the indicators.
        detailListView.setPullLoadEnable(false);
        // A zero delay runs the refresh-time task at once; after that it reposts itself every
        // minute.
        handler.postDelayed(task, 0);

        /**
         * 幸运抽奖
         */
        getDrawIntegral();
    }

    /**
     * 获取幸运抽奖积分
     */
    private void getDrawIntegral() {
        // Without an access token no request is sent, so the draw dialog cannot appear.
        AccessTokenDto accessTokenDto = AppParam.getInstance().getmAccessTokenDto();

        if (accessTokenDto != null) {
            int uid = accessTokenDto.getUid();
            String timestamp = DateTimeUtil.getCurrentTime();
            // The sign is the MD5 of this string built with the raw timestamp. The timestamp is
            // URL-encoded only afterwards, so the URL carries the encoded value while the sign
            // covers the unencoded one.
            String sign = MessageFormat.format("client_id={0}client_key={1}timestamp={2}", "1", "1001", timestamp);


            // URLEncoder 转码
            try {
                timestamp = URLEncoder.encode(timestamp, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sign = SecurityUtil.getMD5(sign.getBytes());

            String url = UrlBean.getInstance().getLuckyDraw2(accessTokenDto.getAccess_token(), timestamp, sign, String.valueOf(uid), invite_integral, "1");

            // Tagged with this fragment so onDestroy can cancel it through cancelTag.
            OkHttpUtils.get().url(url).tag(this).build().execute(new StringCallback() {
                // A failed request is ignored; the dialog is simply not shown.
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {

                    if (response != null) {
                        Gson gson = new Gson();
                        LuckyDrawIntegral integral;
                        try {
                            integral = gson.fromJson(response, LuckyDrawIntegral.class);
                        } catch (JsonSyntaxException e) {
                            return;
                        }
                        // 不是 JSON 或没有 data 的回复（如出错信息）不弹抽奖框
                        if (integral == null || integral.getData() == null) {
                            return;
                        }
                        boolean actIsOver = integral.getData().isActOver(); // true表示抽奖活动已结束

                        int res = integral.getData().getIntegral();

                        // The dialog needs both an active campaign and at least 100 points:
                        // integral 120 with actOver false shows it, while 99 points or actOver
                        // true does not.
                        if (actIsOver == false && res >= 100) {
                            // 开启自定义抽奖dialog
                            initLuckyDrawDialog();
                        }
                    }

                }
            });
        }
    }


    // 自定义dialog
    private void initLuckyDrawDialog() {
        LuckyDrawDialog dialog = new LuckyDrawDialog(getActivity());
        dialog.show(new LuckyDrawDialog.LuckyDrawCallBack() {
            @Override
            public void goDraw() {
                // 对跳到抽奖界面进行单点鉴权
                url = luckyUrl;
                if (StringUtil.isNotBlank(url)) { // 对url进行鉴权
                    // Reuses the placeholder's authorisation flow, so the oauth reply opens
                    // luckyUrl with the code appended in a web view.
                    getAppsOauth(url, "1");
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected void addEvent() {

        btn_back.setOnClickListener(this);
        // Row taps are routed by MessageDetailOnItemClickListener, which chooses between
        // authorisation and the image-text screen.
        detailListView.setOnItemClickListener(new MessageDetailOnItemClickListener());

    }

    @Override
    public void onClick(View arg0) {
        // 返回：关闭所在的消息详情界面
        getActivity().finish();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the whole list; onLoad in the reply stops the indicator.
        getMsgList();
    }

    private void refrushTime() {
        // Shows the stored time of the last list request, skipped when no positive stamp has been
        // saved or when formatting returns null.
        long showLastTimestamp = SPFHelper.getRefreTimestamp("RefreTimestmap_Msg");
        if (showLastTimestamp > 0) {
            String showLastStr = DateTimeUtil.FormatDateForRefresh(showLastTimestamp);
            if (showLastStr != null) {
                detailListView.setRefreshTime(showLastStr);
            }
        }
    }

    // 获取消息
    private void getMsgList() {
        long showLastTimestamp = SPFHelper.getRefreTimestamp("RefreTimestmap_Msg");
        // Unlike refrushTime, this shows the previous stamp without checking that one was ever
        // saved, before it is overwritten below.
        String showLastStr = DateTimeUtil.FormatDateForRefresh(showLastTimestamp);
        detailListView.setRefreshTime(showLastStr);

        // 当前时间向前推移30天
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -30);
        // Milliseconds since the epoch for that moment, passed to msgList_GET together with the
        // current user's id.
        long lastStamp = calendar.getTime().getTime();

        // Saved before the request goes out, so even a failed request updates the time later shown
        // by refrushTime.
        SPFHelper.saveRefreTimestamp("RefreTimestmap_Msg", System.currentTimeMillis());

        String url = UrlBean.getInstance().msgList_GET("1", getCurUser().getId(), lastStamp);

        getRemoteData(TAG_MsgList, url);
    }

    @Override
    public void onLoadMore() {
        onLoad();
    }

    private void onLoad() {
        detailListView.stopRefresh();
        detailListView.stopLoadMore();
        // The label stays "刚刚" until the next minute's refrushTime replaces it with the stored
        // time.
        detailListView.setRefreshTime("刚刚");
    }

    /**
     * 调鉴权接口，获取鉴权码
     */
    private void getAppsOauth(String redirectUrl, String consumerKey) {

        // Drops taps while an earlier authorisation request has not yet answered.
        if (disableClick) {
            return;
        }
        disableClick = true;
        try {
            CreateAuthorisationCodeDto oauthDto = new CreateAuthorisationCodeDto();
            oauthDto.setConsumerkey(consumerKey);
            oauthDto.setUid(getCurUser().getId());
            oauthDto.setRedirecturl(redirectUrl);
            oauthDto.setScopes("");
            oauthDto.setBusinessdomain("1");

            String postEntity = new Gson().toJson(oauthDto);
            String oauthUrl = UrlBean.getInstance().appOauth_POST();

            // The reply arrives in didFinishRemoteData under TAG_AppsOauth, which re-enables taps.
            postRemoteData(TAG_AppsOauth, oauthUrl, postEntity);
        } catch (Exception ex) {
            // Reached only when building the request throws; re-enables taps so the user can
            // retry.
            disableClick = false;
        }
    }

    @Override
    protected void didFinishRemoteData(String tag, String content) {
        if (TAG_MsgList.equals(tag)) {
            try {
                // Stops the indicators before parsing, so they stop even when parsing fails.
                onLoad();
                Gson gson = new Gson();
                // A reply that is not a JSON array throws here, and a null parse throws at the
                // size call; both land in the catch below.
                newMessageList = gson.fromJson(content, new TypeToken<List<MessageMobileDto>>() {
                }.getType());
                System.out.println("获取" + newMessageList.size() + "条新消息");
                // An empty reply keeps the old rows, because showView, and with it the
                // placeholder, runs only when at least one message arrives.
                if (newMessageList.size() > 0) {
                    for (int i = 0; i < newMessageList.size(); i++) {
                        MessageMobileDto mobileDto = newMessageList.get(i);
                        if (!mobileDto.getItems().isEmpty()) {
                            // Items are serialised back to JSON so that showView can parse them
                            // again as MessageItem objects.
                            String itemJson = gson.toJson(mobileDto.getItems());
                            mobileDto.setItemJson(itemJson);
                        }
                    }
                    showView();
                }
            } catch (Exception e) {
                if (getActivity() != null) {
                    ToastUtil.showCenter(getActivity(), "消息加载失败");
                }
            }
        } else if (TAG_AppsOauth.equals(tag)) {
            // Cleared before the content is checked, so a new tap can start another request
            // whatever this reply holds.
            disableClick = false;

            if (TextUtils.isEmpty(content)) {
                ToastUtil.showCenter(getActivity(), "消息鉴权失败");
            } else {
                Gson gson = new Gson();
                Oauth2CodeDto oauth = gson.fromJson(content, Oauth2CodeDto.class);
                String code = oauth.getCode();

                if (StringUtil.isNotBlank(url)) {
                    // The code becomes the first or a further query parameter: "p" gives
                    // "p?code=ab&enterpriseid=3&departmentid=7", and "p?x=1" gives
                    // "p?x=1&code=ab&enterpriseid=3&departmentid=7".
                    if (url.contains("?")) {
                        url = url + "&" + "code=" + code;
                    } else {
                        url = url + "?" + "code=" + code;
                    }

                    url = url + "&enterpriseid=" + getCurUser().getEnterpriseid() + "&departmentid="
                            + getCurUser().getDepartmentid();
                    OpenApp(url);
                }
            }
        }
    }

    private void OpenApp(String url) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebViewTitleActivity.class);
        intent.putExtra("URL", url);
        // The target mode tells WebViewTitleActivity to load the URL as an HTML5 page.
        intent.putExtra("TARGET", AppConstant.AppTargetMode.HTML5);
        AppUtil.startActivity(getActivity(), intent);
    }

    private void showView() {
        String unReadIds = "";
        // A new list replaces the old one rather than merging with it, so each refresh shows only
        // what the last reply held.
        msgDetailList = new ArrayList<MessageMobileDto>();

        for (MessageMobileDto dto : newMessageList) {
            if (dto.getStatus() == 1) {
                // Collects the ids of unread messages (status 1) as a comma list, e.g. "12,15".
                if (unReadIds.length() == 0) {
                    unReadIds = String.valueOf(dto.getUserMessageId());
                } else {
                    unReadIds = unReadIds + "," + dto.getUserMessageId();
                }
            }

            // Type "1" messages are shown as they are; any other type is expanded from its item
            // JSON.
            if ("1".equals(dto.getMsgType())) {
                msgDetailList.add(dto);
            } else {
                // Stays null when the item JSON is missing or malformed, and such a message then
                // gets no row at all.
                List<MessageItem> itemList = null;
                if (dto.getItemJson() != null) {
                    try {
                        Gson gson = new Gson();
                        itemList = gson.fromJson(dto.getItemJson(),
                                new TypeToken<List<MessageItem>>() {
                                }.getType());
                    } catch (JsonSyntaxException e) {
                    }
                }
                if (itemList != null && itemList.size() != 0) {
                    // A single item is merged into its own message, which is flagged as a single
                    // image-text row.
                    if (itemList.size() == 1) {
                        MessageItem messageItem = itemList.get(0);
                        dto.setItemId(messageItem.getItemId());
                        dto.setSingImgText(true);
                        dto.setUrl(messageItem.getUrl());
                        dto.setPicUrl(messageItem.getPicUrl());
                        dto.setShowPic(messageItem.isShowPic());
                        dto.setTitle(messageItem.getTitle());
                        dto.setSummary(messageItem.getSummary());
                        dto.setItemContent(messageItem.getItemContent());
                        msgDetailList.add(dto);
                    } else {
                        for (int i = 0; i < itemList.size(); i++) {
                            MessageItem messageItem = itemList.get(i);
                            // With several items, the first fills the message itself with index 0,
                            // and each later one becomes a new type "2" row; three items give rows
                            // with imgTextNum 0, 1 and 2.
                            if (i == 0) {
                                dto.setItemId(messageItem.getItemId());
                                dto.setSingImgText(false);
                                dto.setImgTextNum(i);
                                dto.setUrl(messageItem.getUrl());
                                dto.setPicUrl(messageItem.getPicUrl());
                                dto.setShowPic(messageItem.isShowPic());
                                dto.setTitle(messageItem.getTitle());
                                dto.setSummary(messageItem.getSummary());
                                dto.setItemContent(messageItem.getItemContent());
                                msgDetailList.add(dto);
                            } else {
                                MessageMobileDto newDto = new MessageMobileDto();
                                newDto.setItemId(messageItem.getItemId());
                                // Copying the send time gives every row of one message the same
                                // sort key. Collections.sort is stable, so these rows keep their
                                // item order after showListView sorts.
                                newDto.setSendTime(dto.getSendTime());
                                newDto.setName(dto.getName());
                                newDto.setMsgType("2");
                                // A non-numeric message id throws here; the catch in
                                // didFinishRemoteData reports it and the list is not refreshed.
                                newDto.setMessageId(Integer.parseInt(messageItem.getMessageId()));
                                newDto.setImgTextNum(i);
                                newDto.setUrl(messageItem.getUrl());
                                newDto.setPicUrl(messageItem.getPicUrl());
                                newDto.setShowPic(messageItem.isShowPic());
                                newDto.setTitle(messageItem.getTitle());
                                newDto.setSummary(messageItem.getSummary());
                                newDto.setItemContent(messageItem.getItemContent());
                                msgDetailList.add(newDto);
                            }
                        }

                    }


                }
            }

        }

        // 没有消息时添加占位符（查看历史消息）
        if (msgDetailList.size() == 0) {
            // The placeholder has no send time, and its empty flag makes a tap open the history
            // page after authorisation.
            MessageMobileDto emptymmd = new MessageMobileDto();
            emptymmd.setEmpty(true);
            msgDetailList.add(emptymmd);
        }

        showListView();
    }

    private void showListView() {
        Collections.sort(msgDetailList, new Comparator<MessageMobileDto>() {
            @Override
            public int compare(MessageMobileDto d1, MessageMobileDto d2) {
                // Compares the string forms of sendTime with the arguments swapped, so the larger
                // string sorts first.
                return String.valueOf(d2.getSendTime()).compareTo(String.valueOf(d1.getSendTime()));
            }
        });
        // The adapter's own notifyDataSetChanged takes the freshly built list.
        msgDetailAdapter.notifyDataSetChanged(msgDetailList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the lucky-draw request, which was tagged with this fragment.
        OkHttpUtils.getInstance().cancelTag(this);
        if (handler != null) {
            handler.removeCallbacks(task);
            // With the handler null, a task that is already running skips its repost and the
            // minute loop ends.
            handler = null;
        }
    }

    class MessageDetailOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The placeholder row starts authorisation for the history URL from resources; any
            // other row is passed whole to MessageImgTextActivity, keyed by MessageMobileDto's
            // class name.
            MessageMobileDto mm = msgDetailList.get((int) id);
            if (mm.isEmpty()) {// 简讯类型
                url = getResources().getString(R.string.oldnews_url);
                if (StringUtil.isNotBlank(url)) { // 对url进行鉴权
                    getAppsOauth(url, "1");
                }

            } else {// 图片类型
                Intent intent = new Intent(getActivity(), MessageImgTextActivity.class);
                intent.putExtra(MessageMobileDto.class.getName(), msgDetailList
                        .get((int) id));
                AppUtil.startActivity(getActivity(), intent);
            }


        }

    }
}
