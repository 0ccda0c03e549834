/*
 * Hosts a Cordova web view that shows a page from the bundled www assets, or a raw URL in HTML5
 * mode, behind a progress dialog that closes once the page finishes or fails. onCreate registers
 * the activity with the UILogic singleton and builds the view with cache and storage settings. It
 * adds a client that turns eap: links into local loads or finishes the activity, and a chrome
 * client that doubles storage quotas on request. It then calls init and loads the page. onDestroy
 * clears the registration and closes the dialog before the base teardown.
 */
package com.velneto.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.velneto.app.R;
import com.velneto.app.logic.UILogic;
import com.velneto.app.param.AppConstant;
import com.velneto.app.util.LogUtil;
import com.velneto.app.util.StringUtil;

import java.util.Map;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

/**
 * @ClassName: WebViewActivity
 * @Description: 应用的WebView
 */
public class WebViewActivity extends CordovaActivity {

    private final String TAG = WebViewActivity.class.getName();

    private ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The registration is cleared again in onDestroy.
        UILogic.getInstance().setWebViewActivity(this);

        String url = (String) getIntent().getCharSequenceExtra("URL");
        // A missing TARGET extra falls back to Inner, which takes the asset-path branch of the
        // switch at the end.
        int target = getIntent().getIntExtra("TARGET", AppConstant.AppTargetMode.Inner);

        // The dialog is shown before the view is built, so it covers setup and the first load;
        // dismiss() is what closes it.
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(getText(R.string.load_ing));
        loadingDialog.show();

        CordovaWebView webView = new CordovaWebView(this);

        WebSettings ws = webView.getSettings();
        // 524288000 bytes is 500 × 1024 × 1024.
        ws.setAppCacheMaxSize(524288000L);//缓存大小 500MB
        String cacheDirPath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        ws.setAppCachePath(cacheDirPath);
        ws.setAllowFileAccess(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);//根据cache-control决定是否从网络上取数据
        ws.setAppCacheEnabled(true);// 开启缓存功能
        ws.setDatabaseEnabled(true);//开启H5 DB缓存
        ws.setDomStorageEnabled(true);//打开DOM大容量存储功能

        CordovaWebViewClient webViewClient = new CordovaWebViewClient(this, webView) {

            @Override
            public void onLoadResource(WebView pWebView, String pUrl) {
                super.onLoadResource(pWebView, pUrl);
                LogUtil.i(TAG, "onLoadResource==" + pUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.i(TAG, "onPageFinished==" + url);
                // The dialog closes 200 ms after the page reports finished, posted to the thread
                // running this callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 200);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.i(TAG, "onReceivedError==failingUrl: " + failingUrl + "  errorCode: " + errorCode + "  description: " + description);
                // On a load error the dialog closes at once, so a failed page does not leave it
                // spinning.
                dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i(TAG, "shouldOverrideUrlLoading==" + url);
                boolean isFinished = false;

                // eap: links are handled here and return true, so the web view does not try to
                // load them itself.
                if (url.startsWith("eap:")) {
                    isFinished = true;
                    // This exact link finishes the activity instead of loading anything.
                    if (url.equals("eap://client?url=src/Default.html")) {
                        finish();

                    } else {
                        Map<String, String> urlFor = StringUtil.URLRequest(url);
                        String furl = urlFor.get("url");
                        if (furl.startsWith("file:")) {
                            loadUrl(furl);
                        } else {
                            loadUrl("file:///android_asset/www/" + furl);
                        }
                    }
                } else {
                    // Every other scheme gets Cordova's default handling.
                    isFinished = super.shouldOverrideUrlLoading(view, url);
                }

                return isFinished;
            }
        };

        CordovaChromeClient cordovaChromeClient = new CordovaChromeClient(this, webView) {

            @Override
            public void onReachedMaxAppCacheSize(
                    long requiredStorage,
                    long quota,
                    WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice what is needed, e.g. a 10 MB requirement gets a 20 MB quota.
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
        // init attaches the view and both clients to the activity; the load below comes after it
        // so that it runs through these clients.
        init(webView, webViewClient, cordovaChromeClient);

        switch (target) {
            default:
                LogUtil.i(TAG, "打开地址：file:///android_asset/www/" + url);
                loadUrl("file:///android_asset/www/" + url);
                break;
            case AppConstant.AppTargetMode.HTML5:
                loadUrl(url);
                break;
        }
    }

    @Override
    public void onDestroy() {
        UILogic.getInstance().setWebViewActivity(null);
        dismiss();
        super.onDestroy();
    }

    /**
     * Clearing the field after dismissing makes later calls do nothing, so the delayed post, the
     * error path and onDestroy can all call this.
     */
    private void dismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
