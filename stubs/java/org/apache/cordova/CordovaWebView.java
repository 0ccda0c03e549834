// Stand-in for Cordova's CordovaWebView: a WebView whose page calls plug-ins through
// window.cordovaNative.exec(service, action, callbackId, argsJson) and gets results by sendJavascript.
package org.apache.cordova;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaWebView extends WebView {
    public PluginManager pluginManager;
    private CordovaChromeClient chromeClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Script for the page waits here until the page has loaded.
    private final List<String> jsQueue = new ArrayList<String>();
    private boolean pageReady;

    public CordovaWebView(Context context) {
        this(context, null);
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Context c = context;
        while (!(c instanceof CordovaInterface) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        CordovaInterface cordova = c instanceof CordovaInterface ? (CordovaInterface) c : null;
        pluginManager = new PluginManager(this, cordova);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void exec(final String service, final String action, final String callbackId, final String argsJson) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        setPageReady(true);
                        CordovaWebView.this.exec(service, action, callbackId, argsJson);
                    }
                });
            }
        }, "cordovaNative");
        setWebViewClient(new CordovaWebViewClient(cordova, this));
        setWebChromeClient(new CordovaChromeClient(cordova, this));
    }

    /** Runs the action on the plug-in config.xml lists as service; an unknown one answers with an error. */
    public void exec(String service, String action, String callbackId, String argsJson) {
        CallbackContext callbackContext = new CallbackContext(callbackId, this);
        CordovaPlugin plugin = pluginManager.getPlugin(service);
        if (plugin == null) {
            callbackContext.error("Class not found: " + service);
            return;
        }
        try {
            JSONArray args = new JSONArray(argsJson == null ? "[]" : argsJson);
            if (!plugin.execute(action, args, callbackContext)) {
                callbackContext.error("Invalid action: " + action);
            }
        } catch (JSONException e) {
            Log.e("CordovaWebView", "exec " + service + "." + action, e);
            callbackContext.error(e.getMessage());
        }
    }

    /** Runs the script in the page, now or once the page has loaded; a leading "javascript:" is dropped. */
    public void sendJavascript(String statement) {
        if (statement.startsWith("javascript:")) {
            statement = statement.substring("javascript:".length());
        }
        synchronized (jsQueue) {
            jsQueue.add(statement);
        }
        mainHandler.post(new Runnable() {
            public void run() {
                flushJavascript();
            }
        });
    }

    void setPageReady(boolean ready) {
        pageReady = ready;
        if (ready) {
            flushJavascript();
        }
    }

    private void flushJavascript() {
        if (!pageReady) {
            return;
        }
        StringBuilder js = new StringBuilder();
        synchronized (jsQueue) {
            for (String s : jsQueue) {
                js.append(s).append('\n');
            }
            jsQueue.clear();
        }
        if (js.length() > 0) {
            evaluateJavascript(js.toString(), null);
        }
    }

    @Override
    public void loadUrl(String url) {
        if (!url.startsWith("javascript:")) {
            pageReady = false;
        }
        super.loadUrl(url);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
        chromeClient = client instanceof CordovaChromeClient ? (CordovaChromeClient) client : null;
    }

    /** The CordovaChromeClient in use (holds the file chooser's pending callback), or null. */
    public CordovaChromeClient getWebChromeClient() {
        return chromeClient;
    }

    // 应用的插件都不处理生命周期，这三个调用无事可做
    public void handlePause(boolean keepRunning) {
    }

    /**
     * Cordova's own handleResume fires the page's resume event, resumes the web view's timers and
     * calls each plug-in's onResume, and its handlePause does the reverse; both bodies are empty
     * in this stub, so nothing of that runs.
     */
    public void handleResume(boolean keepRunning, boolean activityResultKeepRunning) {
    }

    /**
     * Cordova's own handleDestroy fires the page's destroy event, loads about:blank and calls each
     * plug-in's onDestroy; this stub does nothing, so the page stays loaded.
     */
    public void handleDestroy() {
    }
}
