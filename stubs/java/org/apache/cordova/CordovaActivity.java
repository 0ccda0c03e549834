// Stand-in for Cordova's CordovaActivity: an Activity that hosts one CordovaWebView as its content,
// and routes activity results back to the plug-in that asked.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CordovaActivity extends Activity implements CordovaInterface {
    protected CordovaWebView appView;
    private CordovaPlugin activityResultCallback;
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    public void init(CordovaWebView webView, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient) {
        appView = webView;
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Without an earlier init call, appView is null and this throws; Cordova's loadUrl runs init
     * itself in that case.
     */
    public void loadUrl(String url) {
        appView.loadUrl(url);
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        activityResultCallback = command;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultCallback = plugin;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == CordovaChromeClient.FILECHOOSER_RESULTCODE && appView != null
                && appView.getWebChromeClient() != null) {
            ValueCallback<Uri> upload = appView.getWebChromeClient().getValueCallback();
            if (upload != null) {
                upload.onReceiveValue(intent == null || resultCode != RESULT_OK ? null : intent.getData());
            }
            return;
        }
        CordovaPlugin callback = activityResultCallback;
        activityResultCallback = null;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Every message is ignored here, whereas Cordova's activity acts on some of them, such as
     * exit, which finishes it.
     */
    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }
}
