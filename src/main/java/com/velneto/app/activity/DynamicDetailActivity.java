/*
 * Shows the detail of one content item passed in the launching Intent, using three GET requests:
 * one for the article body, one for the comment count and, three seconds later, one for the first
 * page of comments. The body is turned into HTML and rendered in a WebView, while titles, source,
 * time and read count fill TextViews. The comment count field is set by the count response and
 * raised by one each time the comment screen returns success, which also reloads the list. Every
 * request is tagged with the activity so onDestroy can cancel them, together with the delayed task
 * and the WebView.
 */
package com.velneto.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.adapter.DynamicCommentAdapter;
import com.velneto.app.bean.DynamicBody;
import com.velneto.app.bean.DynamicBroadContentEntity;
import com.velneto.app.bean.DynamicCommentList;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.util.ToastUtil;
import com.velneto.app.widget.CustomListView;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 动态详情页
 */

public class DynamicDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to recognise a return from the comment screen.
     */
    private static int SUBMIT_CODE=102;
    private Button mGoback;
    private WebView mWebView;
    private TextView mTitle_tv, mTitle_tv2, mSubTitle_tv, mSoureTitle_tv, mCreateTime_tv, mClickCount, mSubmit_comment, mComment;
    /**
     * Set in bindData from the Intent extra keyed by the class name; while it is null no request
     * is sent, and submitting a comment only shows a toast.
     */
    private DynamicBody mDynamicBody = null;
    /**
     * Formats publish time as month-day hour:minute, so a time of 5 March at 14:07 shows as 03-05
     * 14:07.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private CustomListView mListView;
    private Gson mGson = new Gson();
    DynamicCommentAdapter mCommentAdapter = null;
    /**
     * Initial backing list handed to the adapter; setToListView passes each fetched page to the
     * adapter instead of filling this list.
     */
    List<DynamicCommentList.ListBean> list = new ArrayList<>();
    private View emptyview;
    private LinearLayout mComment_ll;
    private View mBgview;
    /**
     * Count shown in the comment label; it is replaced by the server count and raised by one after
     * each successful submit.
     */
    private int comments=0;
    /**
     * Main-thread handler holding the delayed comment-list task, cleared in onDestroy.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void inflateView() {
        setContentView(R.layout.activity_dynamicdetail);
    }

    @Override
    protected void findView() {
        // Inflated without a parent; it is attached beside the list only when the delayed task in
        // bindData runs.
        emptyview = getLayoutInflater().inflate(R.layout.listview_empty, null);
        mGoback = (Button) findViewById(R.id.dynamic_back);
        mTitle_tv = (TextView) findViewById(R.id.dynamic_title);
        mWebView = (WebView) findViewById(R.id.dynamic_wb);
        mTitle_tv2 = (TextView) findViewById(R.id.dynamic_title2);
        mSubTitle_tv = (TextView) findViewById(R.id.dynamic_subtitle);
        mSoureTitle_tv = (TextView) findViewById(R.id.dynamicsource_tv);
        mCreateTime_tv = (TextView) findViewById(R.id.dynamictime_tv);
        mClickCount = (TextView) findViewById(R.id.clickCount);
        mSubmit_comment = (TextView) findViewById(R.id.submit_comment);
        mListView = (CustomListView) findViewById(R.id.dynamic_lv);
        mComment = (TextView) findViewById(R.id.comment);
        mComment_ll = (LinearLayout) findViewById(R.id.comment_ll);
        mBgview = findViewById(R.id.bgview);
        // Settings are applied here, before bindData loads any content into the WebView.
        initWebView();//初始化webview
    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);//设置js可访问
        setting.setAllowFileAccess(false);//设置不可访问本地文件
        setting.setAllowContentAccess(true);
        setting.setDomStorageEnabled(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置webview适配屏幕
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets a secure page load plain-HTTP resources referenced by the body; the mode
            // setting only exists from API 21, hence the version check.
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 设置Web视图
        mWebView.setWebChromeClient(new WebChromeClient());
        WebViewClient webViewClient = new WebViewClient() {
            // Opens each clicked link inside this same WebView, and returning true keeps the
            // system from handing the URL to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        };
        mWebView.setWebViewClient(webViewClient);
    }

    @Override
    protected void bindData() {
        // The adapter is attached before any request starts, so responses always have an adapter
        // to notify.
        mCommentAdapter = new DynamicCommentAdapter(this, list);
        mListView.setAdapter(mCommentAdapter);
        // Read before the requests, since each checks it and takes its token and content id from
        // it.
        mDynamicBody = (DynamicBody) getIntent().getSerializableExtra(DynamicBody.class.getName());
        requestContent();
        requestComment();
        // After three seconds the comment section is shown, the empty view is added to the list's
        // parent so setEmptyView can display it when there are no rows, and the comment list is
        // fetched.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mComment_ll.setVisibility(View.VISIBLE);
                ((ViewGroup) mListView.getParent()).addView(emptyview);
                mListView.setEmptyView(emptyview);
                requestCommentList();
            }
        },3000);

    }

    @Override
    protected void addEvent() {
        mGoback.setOnClickListener(this);
        mSubmit_comment.setOnClickListener(this);
    }

    private void requestContent() {
        if (mDynamicBody != null) {
            // The dialog is dismissed in both onError and onResponse, so a failed request does not
            // leave it on screen.
            shouwDialog(this);
            String url = UrlBean.getInstance().getDynamicDetail();
            OkHttpUtils.get().addParams("access_token", mDynamicBody.getAccessToken()).addParams("contentId", mDynamicBody.getContentId()).url(url).addHeader("Content-Type", "application/json").tag(this).build().execute(new StringCallback() {
                public void onError(Call call, Exception e, int id) {
                    dismissDialog();
                }

                public void onResponse(String response, int id) {
                    dismissDialog();
                    if (response != null) {
                        // initData does nothing when the parsed entity or its inner item is null.
                        DynamicBroadContentEntity dyContentEntry = mGson.fromJson(response, DynamicBroadContentEntity.class);
                        initData(dyContentEntry);
                    }
                }
            });
        }
    }

    /**
     * 请求评论数
     */
    private void requestComment() {
        String url = UrlBean.getInstance().getCommentCount();
        if (mDynamicBody != null) {
            OkHttpUtils.get().addParams("access_token", mDynamicBody.getAccessToken()).addParams("contentId", mDynamicBody.getContentId()).url(url).addHeader("Content-Type", "application/json").tag(this).build().execute(new StringCallback() {
                public void onError(Call call, Exception e, int id) {
                }

                public void onResponse(String response, int id) {
                    if (response != null) {
                        // The response body is read as a bare integer; a body of "12" sets
                        // comments to 12 and the label ends with 12.
                        comments=Integer.valueOf(response);
                        mComment.setText("\u8bc4\u8bba " + response);
                    }
                }
            });
        }
    }

    private void requestCommentList() {
        String url = UrlBean.getInstance().getCommentList();
        if (mDynamicBody != null) {
            // Always asks for page 1 with 20 items, so each call reloads the same first page
            // rather than appending.
            OkHttpUtils.get().addParams("access_token", mDynamicBody.getAccessToken()).addParams("contentId", mDynamicBody.getContentId()).addParams("pageSize", "20").addParams("pageIndex", "1").url(url).addHeader("Content-Type", "application/json").tag(this).build().execute(new StringCallback() {
                public void onError(Call call, Exception e, int id) {
                }

                public void onResponse(String response, int id) {
                    if (response != null) {
                        setToListView(response);
                    }
                }
            });
        }
    }

    /**
     * 评论绑定
     */
    private void setToListView(String response) {
        DynamicCommentList dycommentList = mGson.fromJson(response, DynamicCommentList.class);
        if (dycommentList != null) {
            List<DynamicCommentList.ListBean> list = dycommentList.getList();
            if (list != null && list.size() > 0) {
                // A missing or empty list leaves the adapter untouched, so rows already shown stay
                // in place.
                mCommentAdapter.notifyDataSetChanged(list);
            }
        }
    }

    /**
     * 数据绑定
     */
    private void initData(DynamicBroadContentEntity dyContentEntry) {
        if (dyContentEntry != null) {
            DynamicBroadContentEntity.ListBean contentList = dyContentEntry.getList();
            // Both fields fall back to null when the inner item is missing, and nothing is
            // rendered unless a body exists.
            String body = contentList != null ? contentList.getBody() : null;
            String videoUrls = contentList != null ? contentList.getVideoUrl() : null;
            if (contentList != null && body != null) {
                // Every img tag gets a max-width style so images shrink to the WebView width;
                // "<img src=a>" becomes "<img style='max-width:100%;' src=a>".
                body = body.replace("<img", "<img style='max-width:100%;'");
                if(videoUrls!=null && !videoUrls.equals("")){
                    // The URL is HTML-encoded so quotes or ampersands in it cannot end the src
                    // attribute; playsinline keeps playback inside the page and preload none
                    // delays download until play.
                    String videoUrl="<video src=\""+TextUtils.htmlEncode(videoUrls)+"\" webkit-playsinline=\"\" playsinline=\"true\" preload = \"none\" controls=\"controls\" style=\"width:100%\"></video>";
                    body=videoUrl+body;
                }
                // The thumbnail is prepended after the video, so the final order is image, video,
                // then body.
                if(contentList.isIsShow()){
                    String thumbnailUrl = contentList.getThumbnailUrl();
                    String img="<img src=\""+(thumbnailUrl != null ? TextUtils.htmlEncode(thumbnailUrl) : null)+"\"style='max-width:100%;'/>";
                    body=img+body;
                }
                // With a null base URL the HTML is loaded as a standalone page, so relative URLs
                // in the body have no base to resolve against.
                mWebView.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
                mTitle_tv.setText(contentList.getTitle());
                mTitle_tv2.setText(contentList.getTitle());
                mSubTitle_tv.setText(contentList.getSubTitle());
                mSoureTitle_tv.setText(contentList.getSource());
                mCreateTime_tv.setText(dateFormat.format(contentList.getPublishedTime()));
                mClickCount.setText("\u9605\u8bfb " + contentList.getClickCount());
                // The submit button and background view are made visible only once a body has been
                // rendered.
                mSubmit_comment.setVisibility(View.VISIBLE);
                mBgview.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dynamic_back:
                finish();
                break;
            case R.id.submit_comment://提交评论
                // Without an item there is no content id to comment on, so the comment screen is
                // not opened.
                if (mDynamicBody == null) {
                    ToastUtil.showCenter(this, "\u6ca1\u6709\u5185\u5bb9\u53ef\u8bc4\u8bba");
                    return;
                }
                Intent intent = new Intent(this, CommentActivity.class);
                intent.putExtra(DynamicBody.class.getName(), mDynamicBody);
                // The result returns to onActivityResult under SUBMIT_CODE.
                startActivityForResult(intent,SUBMIT_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==SUBMIT_CODE && resultCode == Activity.RESULT_OK){
            // The count is raised locally instead of being fetched again from the server.
            comments++;
            mComment.setText("\u8bc4\u8bba " + comments);
            // The comment screen may return a token under the comment key; when present it
            // replaces the stored token that later requests send.
            String token=data.getStringExtra("comment");
            if(token!=null){
                mDynamicBody.setAccessToken(token);
            }
            // Reloads page 1 so the new comment can appear in the list.
            requestCommentList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed and finishes the screen; any other key returns false
        // without calling super.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                result = true;
                break;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is stopped, emptied and its cache cleared before destroy, and is not used
        // after this.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.clearCache(true);
            mWebView.destroy();
        }
        // Removing the delayed task keeps it from touching views after destroy, and cancelTag
        // drops every request tagged with this activity.
        mHandler.removeCallbacksAndMessages(null);
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
