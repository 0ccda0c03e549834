/*
 * Loads a list of broadcast messages through a three-step chain: it posts JSON to the OAuth
 * endpoint for a code, exchanges the code at the dynamic URL for an access token, then uses the
 * token to fetch up to 30 items, which are filtered and reordered with pinned items first. The
 * chain runs on bind, on pull-to-refresh and every six hours from a Runnable that reschedules
 * itself on a shared Handler. A second Runnable updates the "last refreshed" label each minute
 * from a timestamp stored through SPFHelper. A signed points request can open a lucky-draw dialog,
 * whose button runs a second authorisation and opens the draw page in a web view, and onDestroy
 * closes the dialog, stops both Runnables and cancels the requests tagged with this fragment.
 */
package com.velneto.app.fragment;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.velneto.app.R;
import com.velneto.app.activity.DynamicDetailActivity;
import com.velneto.app.activity.WebViewTitleActivity;
import com.velneto.app.adapter.DynamicFragAdapter;
import com.velneto.app.bean.AccessTokenDto;
import com.velneto.app.bean.CreateAuthorisationCodeDto;
import com.velneto.app.bean.DynamicBody;
import com.velneto.app.bean.DynamicBroadCastEntity;
import com.velneto.app.bean.DynamicBroadcastToken;
import com.velneto.app.bean.LuckyDrawIntegral;
import com.velneto.app.bean.Oauth2CodeDto;
import com.velneto.app.bean.User;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.dialog.LuckyDrawDialog;
import com.velneto.app.param.AppConstant;
import com.velneto.app.param.AppParam;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.util.AppUtil;
import com.velneto.app.util.DateTimeUtil;
import com.velneto.app.util.SecurityUtil;
import com.velneto.app.util.StringUtil;
import com.velneto.app.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Acts as the list's own pull-to-refresh and item-click listener; addEvent registers this instance
 * for both.
 */
public class DynamicFrag extends BaseFrag implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView mListView;
    private View mView;
    private DynamicFragAdapter mDynamicAdapter;
    private Gson mGson = new Gson();
    /**
     * Holds the most recently parsed list response.
     */
    private DynamicBroadCastEntity mDynamicEntry;
    /**
     * The list given to the adapter in bindData; setToAtapter clears and refills it in place
     * rather than replacing it, and onItemClick reads items from it.
     */
    private List<DynamicBroadCastEntity.ListBean> mDynaicList = new ArrayList<DynamicBroadCastEntity.ListBean>();
    /**
     * Scratch list of items that survive the deleted and empty-time filter, before they are
     * ordered with pinned items first.
     */
    private List<DynamicBroadCastEntity.ListBean> mTempList = new ArrayList<DynamicBroadCastEntity.ListBean>();
    /**
     * Shared by both Runnables; onDestroy sets it to null, and both Runnables check for null
     * before they post again.
     */
    private Handler handler = new Handler();
    /**
     * Null until the first token exchange succeeds; goTo passes the latest value to the detail
     * screen.
     */
    private String mAccessToken = null;
    /**
     * Sent as a value in the lucky-draw points URL.
     */
    private final String invite_integral = "invite_integral";
    private String luckyUrl;
    private LuckyDrawDialog luckyDrawDialog;

    /**
     * Serves as the redirect URL in the authorisation request and as the token-exchange endpoint,
     * so it must be set in bindData before getOauthCode runs.
     */
    private String mDynamicUrl = null;

    /**
     * Only the first authorisation call shows the loading dialog; later refreshes and six-hourly
     * reloads run without it.
     */
    private Boolean first=true;
    /**
     * Reads the draw page URL once, when the fragment is constructed.
     */
    public DynamicFrag() {
        luckyUrl = UrlBean.getInstance().drawNow();
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup vg) {
        mView = inflater.inflate(R.layout.dynamic_frag, vg, false);
        return mView;
    }

    @Override
    protected void findView() {
        mListView = (XListView) mView.findViewById(R.id.dynamic_lv);
        // Turns off the load-more footer, so the list only pulls to refresh and onLoadMore stays
        // empty.
        mListView.setPullLoadEnable(false);
    }

    @Override
    protected void addEvent() {
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void bindData() {
        // Must come before getOauthCode below, which builds its request body from this URL.
        mDynamicUrl = UrlBean.getInstance().getOauth_Dynamic();
        mDynamicAdapter = new DynamicFragAdapter(getActivity(), mDynaicList);
        mListView.setAdapter(mDynamicAdapter);
        // A zero delay runs the label task on the next pass of the message loop, after which it
        // repeats every minute; reloadTask first fires after 21,600,000 ms (6 × 3600 × 1000).
        handler.postDelayed(task, 0);
        handler.postDelayed(reloadTask, 3600L * 6 * 1000L);
        // The timestamp is stored before any request, so the label has a value to show even if the
        // chain fails.
        long last = System.currentTimeMillis();
        // 保存本次刷新的时间戳
        SPFHelper.saveRefreTimestamp("RefreTimestmap_Msg", last);
        getOauthCode();
        getDrawIntegral();
    }

    // 每6小时重新获取授权并刷新列表
    private Runnable reloadTask = new Runnable() {

        @Override
        public void run() {
            if (handler != null) {
                getOauthCode();
                // The task reschedules itself only while handler is set. onDestroy removes it and
                // clears handler, which ends the cycle.
                handler.postDelayed(this, 3600L * 6 * 1000L);
            }

        }
    };

    // 每分钟更新一次刷新时间的显示
    private Runnable task = new Runnable() {

        @Override
        public void run() {
            // The next run is posted before the label is updated.
            if (handler != null) {
                handler.postDelayed(this, 60 * 1000);
            }
            refrushTime();

        }
    };

    private void refrushTime() {
        long showLastTimestamp = SPFHelper.getRefreTimestamp("RefreTimestmap_Msg");
        // A stored value of zero or less, or a null formatted string, leaves the label unchanged.
        if (showLastTimestamp > 0) {
            String showLastStr = DateTimeUtil.FormatDateForRefresh(showLastTimestamp);
            if (showLastStr != null) {
                mListView.setRefreshTime(showLastStr);
            }
        }

    }

    /**
     * First step of the chain; its response hands the code to getBobaoToken, which in turn calls
     * getDynamicList.
     */
    private void getOauthCode() {
        if(first){
            shouwDialog(getActivity());
        }
        first=false;
        // Asks for a code with mDynamicUrl as the redirect and consumer key "1".
        String postEntity = oauthJson(mDynamicUrl, "1");
        String oauthUrl = UrlBean.getInstance().appOauth_POST();
        OkHttpUtils.postString().url(oauthUrl).addHeader("Content-Type", "application/json")
                .content(postEntity).mediaType(MediaType.parse("application/json; charset=utf-8")).tag(this)
                .build().execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Any failure here closes the dialog, shows the error toast and ends the
                        // refresh animation.
                        dismissDialog();
                        toast(getActivity());
                        onLoad();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The refresh animation ends and the refresh time is saved as soon as this
                        // step replies, before the token and list requests finish.
                        onLoad();
                        if (response != null) {
                            Oauth2CodeDto oauth = mGson.fromJson(response, Oauth2CodeDto.class);
                            String code = oauth.getCode();
                            // A null code ends the chain, so the dialog is closed here because no
                            // later step will close it.
                            if (code != null) {
                                getBobaoToken(code);
                            } else {
                                dismissDialog();
                            }
                        } else {
                            dismissDialog();
                        }

                    }
                });

    }

    /**
     * Second step: sends the code as a query parameter to mDynamicUrl and reads an access token
     * from the reply.
     */
    private void getBobaoToken(String code) {
        OkHttpUtils.get().url(mDynamicUrl).addHeader("Content-Type", "application/json")
                .addParams("code", code).tag(this).build().execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissDialog();
                        toast(getActivity());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A body without "{...}", such as an error page or plain text, only closes
                        // the dialog.
                        if (response != null && response.indexOf("{") >= 0 && response.lastIndexOf("}") > response.indexOf("{")) {
                            // Keeps everything from the first "{" through the last "}", so text
                            // wrapped around a JSON object is dropped; for example, cb({"a":1});
                            // becomes {"a":1}.
                            String data = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                            if (data != null) {
                                DynamicBroadcastToken token = new Gson().fromJson(data, DynamicBroadcastToken.class);
                                if (token != null) {
                                    mAccessToken = token.getAccessToken();
                                    // 获取到Token后 获取爆报的消息通知列表
                                    getDynamicList(mAccessToken);
                                } else {
                                    dismissDialog();
                                }
                            }
                        } else {
                            dismissDialog();
                        }

                    }
                });

    }

    /**
     * Last step: fetches at most 30 items for the current user's enterprise and the given category
     * code, authorised by the token from the previous step.
     */
    private void getDynamicList(String accessToken) {
        String url = UrlBean.getInstance().getDynamicList();
        User curUser = SPFHelper.getCurUser();
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("access_token", accessToken);
        parmas.put("count", "30");
        parmas.put("orgId", String.valueOf(curUser.getEnterpriseid()));
        parmas.put("categoryCode", "C20170308150540");
        OkHttpUtils.get().url(url).addHeader("Content-Type", "application/json").params(parmas).tag(this)
                .build().execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissDialog();
                        toast(getActivity());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The dialog is closed at the start of the response because no further
                        // request follows.
                        dismissDialog();
                        if (response != null) {
                            mDynamicEntry = mGson.fromJson(response, DynamicBroadCastEntity.class);
                            if (mDynamicEntry != null) {
                                setToAtapter(mDynamicEntry);
                            }
                        }

                    }
                });
    }

    /**
     * Filters the response, then makes two passes over the kept items, pinned first and then
     * unpinned, so each group keeps its server order; for example, A, B(pinned), C(deleted),
     * D(pinned), E(empty time) gives B, D, A.
     */
    private void setToAtapter(DynamicBroadCastEntity mDynamicEntry) {
        List<DynamicBroadCastEntity.ListBean> list = mDynamicEntry.getList();
        try {
            int size = list.size();
            if (list != null && size >= 1) {
                // Both lists are cleared only when the response has at least one item, so an empty
                // response keeps the current rows.
                mTempList.clear();
                mDynaicList.clear();
                // 跳过已删除或发布时间为空的爆报消息
                for (int i = 0; i < size; i++) {
                    DynamicBroadCastEntity.ListBean listbean = list.get(i);
                    if (!listbean.isIsDeleted()) {
                        if (listbean.getPublishedTimeText() != null && !listbean.getPublishedTimeText().equals("")) {
                            mTempList.add(listbean);
                        }

                    }

                }

                int len = mTempList.size();
                if (len >= 1) {
                    // 优先加载 已经置顶的消息(需要排在最上面)
                    for (int i = 0; i < len; i++) {
                        DynamicBroadCastEntity.ListBean listbean = mTempList.get(i);
                        if (listbean.isIsTop()) {
                            mDynaicList.add(listbean);
                        }
                    }
                    // 再加载 没有被置顶的消息 (需要排在置顶的下面)
                    for (int i = 0; i < len; i++) {
                        DynamicBroadCastEntity.ListBean listbean = mTempList.get(i);
                        if (!listbean.isIsTop()) {
                            mDynaicList.add(listbean);
                        }
                    }
                    if (mDynaicList.size() > 0) {
                        // Tells the adapter about the refilled list only when at least one item
                        // survived the filter.
                        mDynamicAdapter.notifyDataSetChanged(mDynaicList);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while reading or ordering the items is printed and not rethrown.
            e.printStackTrace();
        }

    }

    @Override
    public void onRefresh() {
        // Runs the whole chain again, along with the points check; because first is already false,
        // no dialog is shown.
        getOauthCode();
        getDrawIntegral();
    }

    /**
     * Ends the pull-to-refresh animation, resets the refresh label text and stores the refresh time
     * that the per-minute label update reads.
     */
    private void onLoad() {
        // Called from the authorisation step's callbacks; the saved time is what task shows as
        // "last refreshed".
        mListView.stopRefresh();
        mListView.setRefreshTime("刚刚");
        SPFHelper.saveRefreTimestamp("RefreTimestmap_Msg", System.currentTimeMillis());
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the detail screen for the item at the row id, passing the current access token.
        DynamicBroadCastEntity.ListBean listBean = mDynaicList.get((int) id);
        String title = listBean.getTitle();
        int newId = listBean.getId();
        goTo(newId);
    }

    private void goTo(int newId) {
        // Packs the token and content id into one extra keyed by the DynamicBody class name.
        DynamicBody dynamicBody = new DynamicBody();
        dynamicBody.setAccessToken(mAccessToken);
        dynamicBody.setContentId(String.valueOf(newId));
        Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
        intent.putExtra(DynamicBody.class.getName(), dynamicBody);
        AppUtil.startActivity(getActivity(), intent);
    }

    private void gotoH5(String title, int id) {
        if (title != null) {
            String url = MessageFormat.format(openUrl, id, title, mAccessToken);
            OpenApp(url);
        }
    }

    String openUrl = UrlBean.getInstance().dynamicItemToH5();
    String urlTemp;

    /**
     * Opens the given URL in WebViewTitleActivity in HTML5 mode.
     */
    private void OpenApp(String url) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebViewTitleActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("TARGET", AppConstant.AppTargetMode.HTML5);
        AppUtil.startActivity(getActivity(), intent);
    }

    /**
     * Does nothing when AppParam holds no access token, so no points check or dialog happens
     * before login.
     */
    private void getDrawIntegral() {
        AccessTokenDto accessTokenDto = AppParam.getInstance().getmAccessTokenDto();
        if (accessTokenDto != null) {
            int uid = accessTokenDto.getUid();
            String timestamp = DateTimeUtil.getCurrentTime();
            // The signature is built from the raw timestamp; the URL-encoded copy below is used
            // only in the query string, so encoding first would change what is signed.
            String sign = MessageFormat.format("client_id={0}client_key={1}timestamp={2}", "1", "1001", timestamp);
            try {
                timestamp = URLEncoder.encode(timestamp, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The MD5 digest of the formatted string is sent as the sign parameter.
            sign = SecurityUtil.getMD5(sign.getBytes());
            String url = UrlBean.getInstance().getLuckyDraw2(accessTokenDto.getAccess_token(), timestamp, sign, String.valueOf(uid), invite_integral, "1");
            // Network errors are ignored, so a failed check shows nothing.
            OkHttpUtils.get().url(url).tag(this).build().execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    if (response != null) {
                        LuckyDrawIntegral luckyDrawIntegral;
                        try {
                            luckyDrawIntegral = new Gson().fromJson(response, LuckyDrawIntegral.class);
                        } catch (JsonSyntaxException e) {
                            return;
                        }
                        // A reply that is not JSON, or has no data object (an error payload), opens
                        // no dialog.
                        if (luckyDrawIntegral == null || luckyDrawIntegral.getData() == null) {
                            return;
                        }
                        boolean actOver = luckyDrawIntegral.getData().isActOver();
                        int integral = luckyDrawIntegral.getData().getIntegral();
                        // The dialog opens only while the activity is not over and the points are
                        // at least 100; for example, 99 shows nothing and 100 opens it.
                        if (!actOver) {
                            if (integral>=100){
                                initLuckyDrawDialog();
                            }

                        }
                    }
                }
            });
        }
    }

    /**
     * A new dialog replaces the field on every qualifying response, and the one it replaces is
     * closed first, so onDestroy has only the last one to close.
     */
    private void initLuckyDrawDialog() {
        if (luckyDrawDialog != null && luckyDrawDialog.isShowing()) {
            luckyDrawDialog.dismiss();
        }
        luckyDrawDialog = new LuckyDrawDialog(getActivity());
        luckyDrawDialog.show(new LuckyDrawDialog.LuckyDrawCallBack() {
            @Override
            public void goDraw() {
                // Tapping the draw button starts the draw page's own authorisation.
                getDrawOauth();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void getDrawOauth() {
        // Works on a copy in urlTemp, so luckyUrl itself is never changed and each tap appends
        // parameters to the original URL.
        urlTemp = luckyUrl;
        if (StringUtil.isNotBlank(urlTemp)) {
            String postJson = oauthJson(urlTemp, "1");
            String oauthUrl = UrlBean.getInstance().appOauth_POST();
            OkHttpUtils.postString().url(oauthUrl).content(postJson).tag(this).mediaType(MediaType.parse("application/json; charset=utf-8")).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    Oauth2CodeDto oauth = new Gson().fromJson(response, Oauth2CodeDto.class);
                    String code = oauth.getCode();
                    if (StringUtil.isNotBlank(urlTemp)) {
                        // Picks the separator from the URL: "draw" becomes "draw?code=…" and
                        // "draw?a=1" becomes "draw?a=1&code=…".
                        if (urlTemp.contains("?")) {
                            urlTemp = urlTemp + "&code=" + code;
                        } else {
                            urlTemp = urlTemp + "?code=" + code;
                        }
                        // Adds the current user's enterprise and department ids after the code,
                        // then opens the page in the web view.
                        urlTemp = urlTemp + "&enterpriseid=" + getCurUser().getEnterpriseid() + "&departmentid=" + getCurUser().getDepartmentid();
                        OpenApp(urlTemp);
                    }
                }
            });
        }
    }

    /**
     * Builds the authorisation request body for the current user's id with the given redirect URL
     * and consumer key, an empty scope and business domain "1", serialised with Gson.
     */
    private String oauthJson(String redirectUrl, String consumerKey) {
        CreateAuthorisationCodeDto oauthDto = new CreateAuthorisationCodeDto();
        oauthDto.setConsumerkey(consumerKey);
        oauthDto.setUid(getCurUser().getId());
        oauthDto.setRedirecturl(redirectUrl);
        oauthDto.setScopes("");
        oauthDto.setBusinessdomain("1");
        return new Gson().toJson(oauthDto);
    }

    @Override
    public void onDestroy() {
        // The base class is torn down first, and then the dialog, the Runnables and the requests
        // are released.
        super.onDestroy();
        if (luckyDrawDialog != null && luckyDrawDialog.isShowing()) {
            luckyDrawDialog.dismiss();
        }
        // Drops the reference so the destroyed fragment keeps no dialog.
        luckyDrawDialog = null;

        // The posted callbacks are removed first, so neither runs again after destroy.
        if (handler != null) {
            handler.removeCallbacks(task);
            handler.removeCallbacks(reloadTask);
            handler = null;
        }

        // cancel pending network requests
        OkHttpUtils.getInstance().cancelTag(this);
    }

}
