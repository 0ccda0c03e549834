/*
 * Hosts a Cordova web view for a page url kept in the fragment arguments, with a bundled home page
 * as the default. bindData initialises the Cordova config, reads the url and calls refreshView.
 * That loads the page only once AppParam reports the user set to local storage; until then a
 * loading tip stays up, and a HomePage_refresh message retries. Push messages that arrive through
 * UIHandler are passed into the page's PushNotification callback, and resume, pause and destroy
 * are forwarded to the web view.
 */
package com.velneto.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.velneto.app.R;
import com.velneto.app.logic.UILogic;
import com.velneto.app.param.AppParam;
import com.velneto.app.push.PushMessageBean;
import com.velneto.app.widget.LoadingWidget;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class WebViewFragment extends BaseFragment {

    private CordovaWebView cwv;
    private String url;
    private LoadingWidget view_loading;

    public WebViewFragment() {
    }

    /**
     * Points at the index.html bundled in the app's assets.
     */
    public static WebViewFragment newHomeInstance() {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", "file:///android_asset/www/src/index.html");
        fragment.setArguments(args);
        return fragment;
    }

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        // The url goes in the arguments, so a fragment recreated by the system through the empty
        // constructor still has it.
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View inflateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.main_webview, null);
    }

    @Override
    protected void findView() {
        view_loading = (LoadingWidget) getView().findViewById(R.id.layout_loading);
        cwv = (CordovaWebView) getView().findViewById(R.id.tutorialView);
    }

    @Override
    protected void bindData() {
        // Cordova's config is set up from the main activity before any url is loaded.
        Config.init(UILogic.getInstance().getMainActivity());
        url = getArguments().getString("url");
        refreshView();
    }

    @Override
    protected void addEvent() {

    }

    private void runJavascript(final Object obj) {

        // JavaScript is only sent when the page has been loaded, which is when the loading widget
        // is hidden, and the web view exists.
        if (!view_loading.isShown() && cwv != null) {
            PushMessageBean pushBean = (PushMessageBean)obj;
            // push values are quoted and escaped so they cannot break out of the JS string literal
            String msgJSON = "{title:\"title\",messagetype:" + JSONObject.quote(String.valueOf(pushBean.getMessagetype())) + ",objectid:" + JSONObject.quote(String.valueOf(pushBean.getObjectid())) + ",description:\"description\",souce:\"souce\"}";
            // The call is guarded, so a page without the PushNotification plugin ignores the
            // message.
            String js = "javascript:if(window && window.plugins && window.plugins.PushNotification){window.plugins.PushNotification.notificationCallback(" + msgJSON + ")};";
            cwv.sendJavascript(js);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        UILogic.getInstance().setHandler(UIHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The web view is told about resume, pause and destroy so Cordova and its plugins follow
        // the fragment's lifecycle.
        cwv.handleResume(true, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        cwv.handlePause(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cwv.handleDestroy();
    }

    private void refreshView() {
        if (cwv != null) {
            // Until this flag is set, the page is not loaded and the loading tip stays visible.
            if (AppParam.getInstance().isSetUserToLocalStonge()) {
                cwv.loadUrl(url);
                view_loading.setVisibility(View.GONE);
            } else {
                view_loading.setPageTips(R.string.webview_loading);
                view_loading.setVisibility(View.VISIBLE);
            }
        }
    }

    private Handler UIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UILogic.FLAG_UI_HomePage_refresh:
                    refreshView();
                    break;
                // 消息推送之后，更新js
                case UILogic.FLAG_UI_HomePage_RunJs:
                    runJavascript(msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
}
