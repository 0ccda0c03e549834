/*
 * Shows a web page inside a layout with a title bar, a back button and a right-hand button that
 * the page itself controls, and acts as the CordovaInterface host for the CordovaWebView taken
 * from that layout. Setup is split over the inflateView, findView, bindData and addEvent hooks;
 * findView must run before bindData, because bindData shows the dialog that findView creates.
 * bindData configures the view through init, exposes the js2android bridge and loads the URL.
 * After each page finishes, injected script reads a right-button-title element and calls back
 * through the bridge, which posts to a main-looper handler that sets or hides the right button;
 * tapping that button dispatches a right-button-click event into the page. The lifecycle and
 * result methods forward pause, resume, destroy and activity results to the web view and its
 * plugins.
 */
package com.velneto.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.bean.OrderAppInfoDto;
import com.velneto.app.logic.UILogic;
import com.velneto.app.param.AppConstant;
import com.velneto.app.util.LogUtil;
import com.velneto.app.util.StringUtil;
import com.velneto.app.widget.PageTipsWidget;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

/**
 * @ClassName: WebViewTitleActivity
 * @Description: 应用的WebView
 */
public class WebViewTitleActivity extends BaseActivity implements CordovaInterface, View.OnClickListener {

    /**
     * Name of the bridge object inside the page; the script injected in onPageFinished calls
     * window.js2android, so both must stay the same.
     */
    private final String interfaceName = "js2android";

    //JS和Android交互的事件类型
    private final int flag_rightBtn = 100;

    private final String TAG = WebViewTitleActivity.class.getName();
    /**
     * Plugin that receives the next activity result; it is set by setActivityResultCallback or
     * startActivityForResult.
     */
    protected CordovaPlugin activityResultCallback = null;
    /**
     * Holds keepRunning while a plugin waits for an activity result, so onResume can restore it.
     */
    protected boolean activityResultKeepRunning;
    protected boolean keepRunning = true;
    /**
     * Lifecycle states: STARTING becomes RUNNING on the first onResume, and EXITING is set only in
     * onDestroy when there is no view, which makes onPause skip the view.
     */
    private static int ACTIVITY_STARTING = 0;
    private static int ACTIVITY_RUNNING = 1;
    private static int ACTIVITY_EXITING = 2;
    /**
     * Cached pool handed to plugins through getThreadPool.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    private int activityState = ACTIVITY_STARTING;
    /**
     * Set when the error page replaces a failed load; the title-bar back button then finishes the
     * activity instead of going back. Nothing in this class clears it again.
     */
    private boolean isError = false;
    private CordovaWebView appView;
    private Button btn_goBack;
    private Button btn_custom;
    private TextView tv_title;
    private ProgressDialog loadingDialog;
    private PageTipsWidget pageTipsWidget;
    private String initCallbackClass;

    @Override
    protected void inflateView() {
        super.inflateView();

        setContentView(R.layout.webview);

        // The registration is cleared in onDestroy.
        UILogic.getInstance().setWebViewTitleActivity(this);
    }

    @Override
    protected void findView() {
        super.findView();

        appView = (CordovaWebView) findViewById(R.id.webview);
        btn_goBack = (Button) findViewById(R.id.webview_back);
        btn_custom = (Button) findViewById(R.id.webview_submit);
        tv_title = (TextView) findViewById(R.id.webview_title);
        pageTipsWidget = (PageTipsWidget) findViewById(R.id.layout_pageTips);

        // Only created here; bindData sets its message and shows it.
        loadingDialog = new ProgressDialog(getActivity());
    }

    @Override
    protected void bindData() {
        super.bindData();

        loadingDialog.setMessage(getText(R.string.load_ing));
        loadingDialog.show();

        String url = (String) getIntent().getCharSequenceExtra("URL");
        int target = getIntent().getIntExtra("TARGET", AppConstant.AppTargetMode.Inner);
        // The app DTO is optional; when it is present it sets the first title, which
        // onReceivedTitle replaces once a page reports its own title.
        OrderAppInfoDto appDto = (OrderAppInfoDto) getIntent().getSerializableExtra(OrderAppInfoDto.class.getName());

        if (appDto != null) {
            tv_title.setText(appDto.getAppName());
        }

        // The view is configured and the bridge added before the first load, so the first page
        // already runs through these clients and can see js2android.
        init();
        appView.addJavascriptInterface(new JSInvokeClass(), interfaceName);
        // Both branches load the URL unchanged, with no asset prefix, so the extra must hold a
        // complete URL.
        switch (target) {
            default:
                LogUtil.i(TAG, "打开地址：" + url);
                appView.loadUrl(url);
                break;
            case AppConstant.AppTargetMode.HTML5_NoTitle:
                appView.loadUrl(url);
                break;
        }
    }

    @Override
    protected void addEvent() {
        super.addEvent();

        btn_goBack.setOnClickListener(this);
        btn_custom.setOnClickListener(this);
    }

    private void init() {
        // Loads Cordova's configuration for this activity before the view is set up; onResume does
        // this again.
        Config.init(this);

        WebSettings setting = appView.getSettings();
        //允许WebView使用JS弹窗
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        //启用JS
        setting.setJavaScriptEnabled(true);

        // 524288000 bytes is 500 × 1024 × 1024.
        setting.setAppCacheMaxSize(524288000L);//缓存大小 500MB
        String cacheDirPath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        setting.setAppCachePath(cacheDirPath);
        setting.setAllowFileAccess(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);//根据cache-control决定是否从网络上取数据
        setting.setAppCacheEnabled(true);// 开启缓存功能
        setting.setDatabaseEnabled(true);//开启H5 DB缓存
        setting.setDomStorageEnabled(true);//打开DOM大容量存储功能

        // A plain WebViewClient is used here, so link handling is only what these overrides and
        // the WebViewClient defaults do.
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onLoadResource(WebView pWebView, String pUrl) {
                super.onLoadResource(pWebView, pUrl);
                LogUtil.i(TAG, "onLoadResource==" + pUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The dialog closes 200 ms after the page reports finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 200);

                //向JS发送由Android客户端的右侧操作按钮生成的内容，主要用于激活JS
                String js = "javascript:var btnTitleObj = document.getElementById(\"right-button-title\");" +
                        "if(btnTitleObj){var btnTitle=btnTitleObj.content;" +
                        "window." + interfaceName + ".setBtnTextCallback(btnTitle);" +
                        "}";

                // Loaded as a javascript: URL. If the page has no right-button-title element
                // nothing is called back, and the button keeps whatever it showed before.
                appView.loadUrl(js);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                dismiss();
                isError = true;
                // After an error the bundled error page replaces the failed one, and isError
                // changes how the title-bar back button behaves.
                view.loadUrl("file:///android_asset/www/src/error2.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isFinished = false;

                // eap: links are handled here and return true; the exact Default.html link
                // finishes the activity.
                if (url.startsWith("eap:")) {
                    isFinished = true;
                    if (url.equals("eap://client?url=src/Default.html")) {
                        finish();

                    } else {
                        Map<String, String> urlFor = StringUtil.URLRequest(url);
                        // Unlike WebViewActivity, the url value is always put under the asset
                        // root, with no check for a file: value.
                        appView.loadUrl("file:///android_asset/www/" + urlFor.get("url"));
                    }
                } else {
                    // Every other link goes to WebViewClient's default, which returns false and
                    // lets the web view load it.
                    isFinished = super.shouldOverrideUrlLoading(view, url);
                }
                return isFinished;
            }
        };
        CordovaChromeClient cordovaChromeClient = new CordovaChromeClient(this, appView) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A page titled exactly Error shows an empty title bar.
                if (title.equals("Error")) {
                    title = "";
                }
                tv_title.setText(title);
            }

            @Override
            public void onReachedMaxAppCacheSize(
                    long requiredStorage,
                    long quota,
                    WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice what is needed, e.g. 10 MB required gives a 20 MB quota.
                quotaUpdater.updateQuota(requiredStorage * 2);
            }

            @Override
            public void onExceededDatabaseQuota(
                    String url,
                    String databaseIdentifier,
                    long quota,
                    long estimatedDatabaseSize,
                    long totalQuota,
                    WebStorage.QuotaUpdater quotaUpdater) {
                quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
            }
        };

        appView.setWebViewClient(webViewClient);
        appView.setWebChromeClient(cordovaChromeClient);
    }

    /**
     * Bound to the main looper so that messages sent from the JavaScript bridge thread and through
     * UILogic update the widgets on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int flag = msg.what;

            switch (flag) {
                case UILogic.FLAG_UI_Warm://页面提示消息
                    // For page tips, msg.obj must carry an Integer string resource id.
                    int resId = (Integer) msg.obj;
                    UILogic.showPageTips(pageTipsWidget, resId);
                    break;
                case flag_rightBtn:
                    String text = (String) msg.obj;
                    // Null or empty text hides the right button, and any other text shows it with
                    // that label.
                    if (!TextUtils.isEmpty(text)) {
                        btn_custom.setText(text);
                        btn_custom.setVisibility(View.VISIBLE);
                    } else {
                        btn_custom.setVisibility(View.GONE);
                    }

                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // The handler is handed to UILogic on every start, so UILogic messages reach this screen
        // while it is shown.
        UILogic.getInstance().setHandler(handler);

        UILogic.initPageTipsWithNetworkStatus(pageTipsWidget);
    }

    @Override
    public void onResume() {
        super.onResume();
        Config.init(this);

        LogUtil.i(TAG, "Resuming the App");

        // getStringProperty lowercases the key, so this reads the errorurl extra; the value is
        // only logged.
        String errorUrl = getStringProperty("ErrorUrl", null);
        LogUtil.i(TAG, "CB-3064: The errorUrl is " + errorUrl);

        // The first resume after creation only marks the activity running and skips handleResume.
        if (this.activityState == ACTIVITY_STARTING) {
            this.activityState = ACTIVITY_RUNNING;
            return;
        }

        if (this.appView != null) {

            // After the view resumes, keepRunning comes back to true if either flag was set. For
            // example, a plugin activity that cleared keepRunning while activityResultKeepRunning
            // held true turns it back on here.
            this.appView.handleResume(this.keepRunning, this.activityResultKeepRunning);

            if (this.keepRunning || this.activityResultKeepRunning) {
                this.keepRunning = true;
                this.activityResultKeepRunning = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i(TAG, "Paused the application!");

        // Once exiting, the view is not paused again.
        if (this.activityState == ACTIVITY_EXITING) {
            return;
        }
        if (this.appView != null) {
            this.appView.handlePause(this.keepRunning);
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "CordovaActivity.onDestroy()");
        // The base teardown runs first, then the view's own destroy; with no view, only the state
        // is marked exiting.
        super.onDestroy();

        if (this.appView != null) {
            this.appView.handleDestroy();
        } else {
            this.activityState = ACTIVITY_EXITING;
        }

        UILogic.getInstance().setWebViewTitleActivity(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.webview_back:
                // Title-bar back finishes the activity when there is no history or after an error
                // page, and otherwise goes back one page.
                if (!appView.canGoBack()) {
                    finish();
                } else {
                    if (isError) {
                        finish();
                    } else {
                        appView.goBack();
                    }
                }
                break;
            case R.id.webview_submit:
                // Posted to a handler on the current thread, so the script runs after this click
                // returns. The event is created as bubbling and cancelable.
                Handler mHandler = new Handler();
                mHandler.post(new Runnable() {

                    public void run() {
                        String js = "javascript:var ev = document.createEvent('HTMLEvents');" +
                                "ev.initEvent(\"right-button-click\", true, true, {});" +
                                "document.dispatchEvent(ev);";
                        appView.loadUrl(js);
                    }
                });
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key always finishes the activity and never steps back through page
        // history, unlike the title-bar back button.
        boolean isFinished = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                isFinished = true;
                break;
            default:
                isFinished = super.onKeyDown(keyCode, event);
                break;
        }

        return isFinished;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    /**
     * No plugin message is handled; every id gets null.
     */
    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultCallback = plugin;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // Records the plugin that will get the result and saves keepRunning so onResume can
        // restore it.
        this.activityResultCallback = command;; this.activityResultKeepRunning = this.keepRunning;

        // If multitasking turned on, then disable it for activities that return results
        if (command != null) {
            this.keepRunning = false;
        }

        // Start activity
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        CordovaPlugin callback;
        LogUtil.i(TAG, "Incoming Result");
        super.onActivityResult(requestCode, resultCode, intent);
        LogUtil.i(TAG, "Request code = " + requestCode);
        // For a file chooser result, the URI is null when the result is not OK or the intent is
        // null. With no pending upload callback the method returns early, and no plugin callback
        // runs either.
        if (appView != null && requestCode == CordovaChromeClient.FILECHOOSER_RESULTCODE) {
            ValueCallback<Uri> mUploadMessage = appView.getWebChromeClient().getValueCallback();
            LogUtil.i(TAG, "did we get here?");
            if (mUploadMessage == null) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            LogUtil.i(TAG, "result = " + result);
            mUploadMessage.onReceiveValue(result);
        }
        callback = this.activityResultCallback;
        // With no stored plugin, one is looked up by initCallbackClass and kept for later results.
        if (callback == null && initCallbackClass != null) {
            this.activityResultCallback = appView.pluginManager.getPlugin(initCallbackClass);
            callback = this.activityResultCallback;
        }
        if (callback != null) {
            LogUtil.i(TAG, "We have a callback to send this result to");
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * 自定义内容是JS动态生成的，为了避免频繁判断内容导致UI重绘，
     * 当自定义内容发生变更时，由JS发送该模块的按钮内容到Android里面，进行展示
     */
    class JSInvokeClass {
        /**
         * Bridge calls do not run on the UI thread, so this only posts a Message and the handler
         * changes the button.
         */
        @JavascriptInterface
        public void setBtnTextCallback(String btnText) {
            Message msg = new Message();
            msg.what = flag_rightBtn;
            msg.obj = btnText;
            handler.sendMessage(msg);
        }
    }

    /**
     * Clearing the field after dismissing makes repeat calls from the delayed post and the error
     * path do nothing.
     */
    private void dismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public String getStringProperty(String name, String defaultValue) {
        // The key is lowercased in the default locale, e.g. ErrorUrl becomes errorurl. The default
        // value is returned when there are no extras or the key is missing.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            return defaultValue;
        }
        String p = bundle.getString(name.toLowerCase(Locale.getDefault()));
        if (p == null) {
            return defaultValue;
        }
        return p;
    }
}
