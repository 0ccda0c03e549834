/*
 * Shows a paged, pull-to-refresh list of activities fetched from a remote service, and opens a
 * tapped item in an in-app web view once an authorisation code has been obtained. getActivityList
 * sends a page request. Its reply comes back to didFinishRemoteData under TAG_ActivityList, where
 * it is parsed into an ActivityPage, merged by addActivityList and drawn by showListView. A row
 * tap picks a URL in MessageOnItemClickListener, and getAppsOauth posts an authorisation request.
 * The TAG_AppsOauth reply joins the code to currUrl and starts WebViewTitleActivity. disableLoad
 * and disableClick each hold off a second request of their kind until the reply is handled, and a
 * Handler loop updates the refresh-time label every minute.
 */
package com.velneto.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.velneto.app.R;
import com.velneto.app.activity.WebViewTitleActivity;
import com.velneto.app.adapter.ActivityAdapter;
import com.velneto.app.bean.ActivityDto;
import com.velneto.app.bean.ActivityPage;
import com.velneto.app.bean.ActivityUrl;
import com.velneto.app.bean.CreateAuthorisationCodeDto;
import com.velneto.app.bean.Oauth2CodeDto;
import com.velneto.app.bean.custom.UrlBean;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

@SuppressLint("ValidFragment")
public class ActivityFrag extends BaseFrag implements XListView.IXListViewListener {

    private static final String TAG = ActivityFrag.class.getSimpleName() ;

    /**
     * Tag for list-page requests; didFinishRemoteData uses it to route the reply.
     */
    private final String TAG_ActivityList = "ActivityFrag_MsgList";

    /**
     * Tag for authorisation-code requests, matched in didFinishRemoteData.
     */
    private final String TAG_AppsOauth = "ActivityFrag_AppsOauth";

    private View mView;

    private XListView mListView;

    private ActivityAdapter adapter;

    /**
     * URL chosen by the last tap, set in getAppsOauth and read when the authorisation reply
     * arrives.
     */
    private String currUrl;

    /**
     * When true, the code is appended straight to currUrl; otherwise UrlBean builds the target
     * URL.
     */
    private boolean currUrlDirect;

    /**
     * True while an authorisation request is pending. It is cleared in the reply's finally block,
     * or when sending throws.
     */
    boolean disableClick = false;

    /**
     * Page size sent with each request and used by onLoadMore to work out whether more pages
     * exist.
     */
    private int count = 10;

    /**
     * Total item count reported by the last parsed page.
     */
    private int total = 0;

    /**
     * Page most recently requested, set when the request is sent rather than when its reply
     * arrives.
     */
    private int currPage;

    /**
     * True while a list request is outstanding, so onRefresh and onLoadMore cannot stack requests.
     */
    boolean disableLoad = false;

    private List<ActivityDto> activityList; // 最新活动

    /**
     * Set on every inflateView, so bindData loads page 1 and starts the timer once per inflated
     * view.
     */
    private boolean isFist;

    // 设置一个更新间隔Handler
    private Handler handler = new Handler();

    /**
     * Reschedules itself before updating the label, so it repeats every 60 seconds until
     * onDestroyView removes it.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            if (handler != null) {
                handler.postDelayed(this, 60000);// 这是1分钟更新一次,你可以调整更新间隔
            }
            refrushTime();
        }
    };

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup vg) {

        isFist = true;

        activityList = new ArrayList<ActivityDto>();

        mView = inflater.inflate(R.layout.frag_main_message, vg, false);
        return mView;
    }

    @Override
    protected void findView() {
        mListView = (XListView) mView.findViewById(R.id.msg_xlv);
    }

    @Override
    protected void bindData() {
        if (mListView != null) {
            adapter = new ActivityAdapter();
            mListView.setAdapter(adapter);
            mListView.setXListViewListener(this);
            if (isFist) {
                getActivityList(1);
                // A zero delay runs the first label update at once.
                handler.postDelayed(task, 0);// 第一次加载时，立即开始刷新时间
                isFist = false;
            }
        }
    }

    private void showListView() {

        if (activityList == null) {
            activityList = new ArrayList<ActivityDto>();
        }

        // A list that holds only the empty-placeholder row is left alone, so repeat calls from
        // onStart or onActivityResult do not add a second placeholder.
        if ((activityList.size() == 1 && activityList.get(0).isEmpty())) {
            return;
        }

        // 弹出透明消息提示界面
        if (activityList.size() == 0) {
            // With no data, one DTO marked empty is added so the adapter has a row to show, and
            // pull-to-load is turned off.
            ActivityDto mm = new ActivityDto();
            mm.setEmpty(true);
            activityList.add(mm);
            mListView.setPullLoadEnable(false);
        } else if (activityList.size() < 10) {
            mListView.setPullLoadEnable(false);
        } else {
            // Pull-to-load is switched on only if it is currently off.
            if (!mListView.getMEnablePullLoad()) {
                mListView.setPullLoadEnable(true);
            }
        }
        adapter.notifyDataSetChanged(activityList);

    }

    private void addActivityList(ActivityPage activityPage) {

        if (activityList == null) {
            activityList = new ArrayList<ActivityDto>();
        }

        if (activityPage != null) {
            // Page 1 replaces the list with the server's data, and later pages append. For
            // example, page 1 with 10 items followed by page 2 with 10 gives 20 rows.
            if (activityPage.getPage() == 1) {
                activityList = activityPage.getData();
            } else {
                activityList.addAll(activityPage.getData());
            }
        }

        showListView();

    }

    @Override
    protected void didFinishRemoteData(String tag, String content) {
        super.didFinishRemoteData(tag, content);

        if (TAG_ActivityList.equals(tag)) {
            try {
                if (StringUtil.isNotBlank(content)) {
                    Gson gson = new Gson();
                    ActivityPage activityPage = gson.fromJson(content,
                            ActivityPage.class);
                    // total is stored before merging; onLoadMore compares it against currPage
                    // times count.
                    total = activityPage.getTotal();
                    addActivityList(activityPage);
                }
            } catch (Exception e) {
                ToastUtil.showCenter(getActivity(), "最新活动加载失败");
            } finally {
                // Runs whether parsing succeeded or not, so the next refresh is never blocked.
                disableLoad = false;
            }
        } else if (TAG_AppsOauth.equals(tag)) {
            try {
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showCenter(getActivity(), "最新活动鉴权失败");
                    return;
                }

                Gson gson = new Gson();
                Oauth2CodeDto oauth = gson.fromJson(content, Oauth2CodeDto.class);
                String code = oauth.getCode();

                // The code becomes a query parameter: "page" becomes "page?code=C", and "page?a=1"
                // becomes "page?a=1&code=C".
                if (currUrlDirect) {
                    if (currUrl.contains("?")) {
                        OpenApp(currUrl.concat("&code=").concat(code));
                    } else {
                        OpenApp(currUrl.concat("?code=").concat(code));
                    }
                } else {
                    // 拼装跳转URL
                    String oauthUrl = UrlBean.getInstance().activityDetail(code,
                            currUrl);
                    if (StringUtil.isNotBlank(currUrl)) {
                        // maskCode keeps the authorisation code out of the log.
                        Log.i(TAG,"oauthUrl:"+maskCode(oauthUrl));
                        OpenApp(oauthUrl);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "最新活动鉴权处理失败" + e.getMessage());
            } finally {
                // Clicks are re-enabled even if parsing or the start-up of the activity throws.
                disableClick = false;
            }
        }
    }

    // 日志中隐藏鉴权码
    private static String maskCode(String url) {
        if (url == null) {
            return null;
        }
        // Each value after "code=", up to the next "&" or the end, is replaced: "x?code=abc&y=1"
        // becomes "x?code=***&y=1".
        return url.replaceAll("code=[^&]*", "code=***");
    }

    private void OpenApp(String url) {
        Log.i(TAG, "最新活动跳转URL："+maskCode(url));

        Intent intent = new Intent();
        intent.setClass(getActivity(), WebViewTitleActivity.class);
        intent.putExtra("URL", url);
        // WebViewTitleActivity receives the URL and the HTML5 target mode as extras.
        intent.putExtra("TARGET", AppConstant.AppTargetMode.HTML5);

        AppUtil.startActivity(getActivity(), intent);
    }

    // 刷新刷新时间
    private void refrushTime() {
        // The label updates only when a positive timestamp is stored under this key and it formats
        // to a non-null string.
        long showLastTimestamp = SPFHelper
                .getRefreTimestamp("RefreTimestmap_Msg");
        if (showLastTimestamp > 0) {
            String showLastStr = DateTimeUtil.FormatDateForRefresh(showLastTimestamp);
            if (showLastStr != null) {
                mListView.setRefreshTime(showLastStr);
            }
        }
    }

    // 获取最新活动列表
    private void getActivityList(int page) {
        try {

            if (!disableLoad) {
                disableLoad = true;

                // Recorded before sending, so a failed reply still leaves currPage at the
                // requested page.
                currPage = page;

                String token = AppParam.getInstance().getmAccessTokenDto()
                        .getAccess_token();
                String timestamp = DateTimeUtil.getCurrentTime();
                // The signature is the MD5 of client_id, client_key and timestamp joined with no
                // separators. The timestamp is signed raw but URL-encoded in the query.
                String sign = SecurityUtil.getMD5(MessageFormat.format(
                        "client_id={0}client_key={1}timestamp={2}",
                        "1", "YOUR_CLIENT_KEY",
                        timestamp).getBytes());

                String url = UrlBean.getInstance().activityList_GET(
                        token,
                        URLEncoder.encode(timestamp, "UTF-8"),
                        sign, page, count, getCurUser().getId(),
                        "1");
                // The reply arrives in didFinishRemoteData under TAG_ActivityList.
                getRemoteData(TAG_ActivityList, url);
            }

        } catch (UnsupportedEncodingException e) {
            // Clearing the flag after a failure lets a later refresh or load-more try again.
            disableLoad = false;
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            disableLoad = false;
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        getActivityList(1);
        // The spinners stop and the label reads "just now" right after sending, without waiting
        // for the reply.
        onLoadStop();
    }

    @Override
    public void onLoadMore() {
        // More pages exist while total exceeds the rows requested so far. With total 25, currPage
        // 2 gives 25 > 20, so page 3 is requested; at currPage 3, 25 > 30 is false and the hint is
        // shown.
        if (total > (currPage * count)) {
            getActivityList(currPage + 1);
            onLoadStop();
        } else {
            mListView.stopLoadMore();
            mListView.setLoadMoreHint("没有更多数据了");
        }
    }

    private void onLoadStop() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    protected void addEvent() {
        mListView.setXListViewListener(this);
        // Row taps start the authorisation flow through MessageOnItemClickListener.
        mListView.setOnItemClickListener(new MessageOnItemClickListener());
    }

    // 最新活动ListView点击监听
    class MessageOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // The row id, cast to int, is used as an index into activityList.
            ActivityDto ad = activityList.get((int) id);
            if (ad == null) {
                return;
            }

            String url = null;
            boolean direct = false;
            List<ActivityUrl> urls = ad.getUrls();

            // An entry of type "1" or "9" with a non-blank URL wins at once, and only "9" sets
            // direct. Any other non-null entry overwrites url, so with types [3, 4] the type-4 URL
            // is used.
            for (ActivityUrl activityUrl : urls) {
                if (activityUrl == null) {
                    continue;
                }

                // 跳转到微网站
                if ("1".equals(activityUrl.getType())
                        && StringUtil.isNotBlank(activityUrl.getUrl())) {
                    url = activityUrl.getUrl();
                    break;
                }

                // 直接在URL后拼接鉴权码跳转
                if ("9".equals(activityUrl.getType())
                        && StringUtil.isNotBlank(activityUrl.getUrl())) {
                    url = activityUrl.getUrl();
                    direct = true;
                    break;
                }

                url = activityUrl.getUrl();
            }

            // A blank URL, for example from an empty urls list, means the tap does nothing.
            if (StringUtil.isNotBlank(url)) {
                getAppsOauth(url, direct, ad.getConsumer_key());
            }

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws from the current list whenever the fragment becomes visible again.
        showListView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the label loop of this view; the next inflate and bindData start a new one.
        handler.removeCallbacks(task);
    }

    // 鉴权
    private void getAppsOauth(String redirectUrl, boolean direct,
                              String consumerkey) {

        // Ignores taps while an earlier authorisation request is still pending.
        if (!disableClick) {
            Log.i(TAG, "getAppsOauth()" + redirectUrl+","+direct+","+consumerkey);
            try {
                disableClick = true;
                currUrl = redirectUrl;

                // A blank consumer key falls back to "1".
                String consumer = StringUtils.isBlank(consumerkey) ? "1"
                        : consumerkey;
                // Stored so the reply handler knows how to join the code to currUrl.
                currUrlDirect = direct;


                // 请求体
                CreateAuthorisationCodeDto oauthDto = new CreateAuthorisationCodeDto();
                oauthDto.setConsumerkey(consumer);
                oauthDto.setUid(getCurUser().getId());
                oauthDto.setRedirecturl(redirectUrl);
                oauthDto.setScopes("");
                oauthDto.setBusinessdomain("1");
                String postEntity = new Gson().toJson(oauthDto);

                String url = UrlBean.getInstance().appOauth_POST();

                // The reply is handled in didFinishRemoteData under TAG_AppsOauth.
                postRemoteData(TAG_AppsOauth, url, postEntity);
            } catch (Exception e) {
                // A failure before sending re-enables clicks, since no reply will come to clear
                // the flag.
                disableClick = false;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 2 triggers a redraw of the list.
        if (requestCode == 2) {
            showListView();
        }
    }

}
