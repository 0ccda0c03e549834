/*
 * Shows the user's ordered apps as an expandable list grouped by category, with an advertisement
 * image above it, and opens a tapped app in a way chosen by its target mode. The list comes from
 * AppParam; if it is empty on first bind, it is fetched under TAG_Apps, saved, and redrawn. Taps
 * may first post an authorisation-code request whose answer is appended to the app URL or passed
 * to a native app. For HTML5 apps, a hidden CordovaWebView loads an auth page, and its client
 * marks success in AppParam and opens the waiting app. The web view follows the fragment's resume,
 * pause and destroy.
 */
package com.velneto.app.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.velneto.app.R;
import com.velneto.app.activity.WebViewActivity;
import com.velneto.app.activity.WebViewTitleActivity;
import com.velneto.app.adapter.ExpandAppAdapter;
import com.velneto.app.bean.AdvertisemenDto;
import com.velneto.app.bean.CreateAuthorisationCodeDto;
import com.velneto.app.bean.OrderAppCategoryInfoDto;
import com.velneto.app.bean.OrderAppInfoDto;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.logic.AdvertiseLogic;
import com.velneto.app.logic.BusLogic;
import com.velneto.app.logic.UILogic;
import com.velneto.app.param.AppConstant;
import com.velneto.app.param.AppParam;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.update.InstallDialog;
import com.velneto.app.util.AppUtil;
import com.velneto.app.util.LogUtil;
import com.velneto.app.util.ToastUtil;
import com.velneto.app.widget.PageTipsWidget;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

/**
 * 应用列表fragment
 */
public class AppsFragment extends BaseFragment implements ExpandableListView.OnGroupExpandListener, ExpandableListView.OnChildClickListener, ImageLoadingListener,
        View.OnClickListener{
    /**
     * Responses come back through didFinishRemoteData, and these tags pick the branch.
     * TAG_HTMLAppsOauth installs the auth web view client. TAG_OPENHTMLAppOauth only reloads the
     * auth URL into that client, so a click uses it only once the client is installed.
     */
    private final String TAG = AppsFragment.class.getSimpleName();
    private final String TAG_Apps = "AppsFragment_Apps", TAG_AppsOauth = "AppsFragment_AppsOauth" ,TAG_HTMLAppsOauth ="AppsFragment_HTMLAppsOauth",TAG_OPENHTMLAppOauth="OpenActivity_HTMLAppsOauth";

    /**
     * Counts reloads made by onReceivedError; it is never reset, so the four retries are shared by
     * every auth page this fragment instance loads.
     */
    private int authtErrorCount = 0;
    /**
     * Page names that onPageFinished searches for in the finished URL to decide between auth
     * success and auth failure.
     */
    private final String AuthSuccessHtml="authorSuccess.html",AuthErrorHtml="authorError.html";
    private PageTipsWidget pageTipsWidget;
    private ImageView iv_advertise;
    private ExpandableListView lv_type;
    private ExpandAppAdapter appTypeAdapter;
    /**
     * App from the last child click; asynchronous responses and the auth client read it later, so
     * it must be set before getAppsOauth or the success page arrives.
     */
    private OrderAppInfoDto curApp;
    /**
     * Advertisement shown in iv_advertise, loaded only when the image is visible; onClick opens
     * its URL if present.
     */
    private AdvertisemenDto dto;
    private CordovaWebView htmlApp_webview;
    /**
     * Dialog shown while a tapped HTML5 app waits for auth; onPageFinished opens curApp only while
     * it is non-null.
     */
    private ProgressDialog pDialog = null;
    // 鉴权网页的 WebViewClient 是否已装到当前的 htmlApp_webview 上
    private boolean authClientInstalled = false;

    public static AppsFragment newInstance() {
        AppsFragment fragment = new AppsFragment();
        return fragment;
    }

    @Override
    protected View inflateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.main_apps, null);
    }

    @Override
    protected void findView() {
        // getView() is BaseFragment's stored view, already set before findView runs from
        // onCreateView.
        iv_advertise = (ImageView) getView().findViewById(R.id.apps_iv_advertise);
        pageTipsWidget = (PageTipsWidget) getView().findViewById(R.id.layout_pageTips);
        lv_type = (ExpandableListView) getView().findViewById(R.id.apps_lv);
        htmlApp_webview = (CordovaWebView) getView().findViewById(R.id.htmlApp_auth_webview);
        // A new view brings a new web view with no auth client yet, so the flag starts false
        // again.
        authClientInstalled = false;
        if(AppParam.getInstance().isHtmlAppAuthorSucceed()==false)
        {
            // Starts auth in the background so a later tap can open the HTML5 app at once.
            getHTMLAppsOauth(TAG_HTMLAppsOauth);
        }
        // Must run before bindData, because showList calls onShowLoading and onShowEmpty, which do
        // nothing without mEmptyLayout.
        super.initEmptyLayout(lv_type);
    }

    @Override
    protected void bindData() {
        showList(true);
    }

    @Override
    protected void addEvent() {
        lv_type.setOnGroupExpandListener(this);
        lv_type.setOnChildClickListener(this);
        iv_advertise.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers UIHandler so UILogic can post page-tip and list-refresh messages to this
        // fragment.
        UILogic.getInstance().setHandler(UIHandler);
        if (iv_advertise != null) {
            AdvertiseLogic.getInstance(getActivity()).showAdvertise(getCurUser().getEnterpriseId(), 2, iv_advertise);
            if (iv_advertise.getVisibility() == View.VISIBLE) {
                // Reads the stored advertisement for the same enterprise and number 2 passed to
                // showAdvertise, so a click opens the shown ad.
                dto = SPFHelper.getAdvertise(getCurUser().getEnterpriseId(), 2);
            }
        }
        UILogic.initPageTipsWithNetworkStatus(pageTipsWidget);
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Collapses every other group so only one category is open at a time; appTypeAdapter is
        // set in bindData before any expand can fire.
        for (int i = 0; i < appTypeAdapter.getList().size(); i++) {
            if (i != groupPosition) {
                lv_type.collapseGroup(i);
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the fragment lifecycle to the Cordova web view so its page pauses and resumes
        // with the fragment.
        htmlApp_webview.handleResume(true,false);
    }

    @Override
    public void onPause() {
        super.onPause();
        htmlApp_webview.handlePause(true);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        //在此处销毁webview
        htmlApp_webview.handleDestroy();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        boolean res = true;
        // Each child view carries its OrderAppInfoDto as a tag under R.id.OrderAppInfoDto.
        curApp = (OrderAppInfoDto) v.getTag(R.id.OrderAppInfoDto);

        // This app code is refused below API 11 with a toast, and the click is reported as not
        // handled.
        if (curApp.getAppCode().equals("N0018") && Build.VERSION.SDK_INT < 11) {
            ToastUtil.showCenter(getActivity(), R.string.app_version_prompt);
            return false;
        }

        switch (curApp.getTargetMode()) {
            case 4:
            case 6://appPact为0时走oauth鉴权，否则需先完成HTML5应用鉴权再打开
                LogUtil.i(AppsFragment.this.getClass().getName(),"应用的鉴权方式:"+curApp.getAppPact());
                // appPact 0 uses the code flow, whose response (TAG_AppsOauth) appends the code to
                // the URL; any other value needs the shared HTML5 auth state.
                if(curApp.getAppPact()==0)
                {
                    getAppsOauth();
                }
                else
                {
                    LogUtil.i(AppsFragment.this.getClass().getName(),"判断是否已经鉴权成功:"+AppParam.getInstance().isHtmlAppAuthorSucceed());
                    if(AppParam.getInstance().isHtmlAppAuthorSucceed())
                    {
                        res=false;
                        OpenApp(curApp, curApp.getViewUrl());
                    }
                    else
                    {
                        // Not yet authorised: request auth and wait, under TAG_HTMLAppsOauth while
                        // no auth client is installed (the background auth got no answer).
                        // onPageFinished opens the app once the success page loads while pDialog
                        // is set.
                        res=false;
                        getHTMLAppsOauth(authClientInstalled ? TAG_OPENHTMLAppOauth : TAG_HTMLAppsOauth);
                        pDialog = ProgressDialog.show(AppsFragment.this.getActivity(), "", "应用数据准备中...", true);
                        pDialog.setCancelable(true);
                    }

                }
                break;
            case 5:
                // Installed native apps get a code first, handled under TAG_AppsOauth; otherwise
                // an install dialog for this app is shown.
                res = true;
                if (BusLogic.isAppExist(curApp.getPackageName())) {
                    getAppsOauth();
                } else {
                    InstallDialog dialog = InstallDialog.newInstance(curApp);
                    dialog.show(getActivity().getSupportFragmentManager(), dialog.getClass().getName());
                }
                break;
            default:
                res = true;
                // Modes other than 4, 5 and 6 open the view URL directly with no auth.
                OpenApp(curApp, curApp.getViewUrl());
                break;
        }
        return res;
    }

    @Override
    protected void didFinishRemoteData(String tag, String content) {
        super.didFinishRemoteData(tag, content);
        LogUtil.i(TAG, tag + "==" + content);
        if (TAG_Apps.equals(tag)) {
            // Saves the raw list response and redraws with isFirst false, so a still-empty list
            // shows the empty message instead of fetching again.
            SPFHelper.saveApps(content);
            showList(false);
        } else if (TAG_AppsOauth.equals(tag)) {
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showCenter(getActivity(), "应用加载失败");
            } else {
                // The code arrives as a quoted string; stripping quotes turns a body of "x1" into
                // x1.
                String code = content.replace("\"", "").trim();
                if (curApp != null) {
                    String url = curApp.getViewUrl();
                    // Native apps get the code as an argument; web apps get it as a query
                    // parameter.
                    if (curApp.getTargetMode() == AppConstant.AppTargetMode.NativeApp) {
                        BusLogic.openNative(getActivity(), curApp.getPackageName(), url, code);
                    } else {
                        // Picks the separator from the existing URL: page?a=1 becomes
                        // page?a=1&code=x1, and page becomes page?code=x1.
                        if (curApp.getViewUrl().contains("?")) {
                            url += ("&code=" + code);
                        } else {
                            url += ("?code=" + code);
                        }
                        OpenApp(curApp, url);
                    }
                }
            }
        }
        else if(TAG_HTMLAppsOauth.equals(tag))
        {
            if(!TextUtils.isEmpty(content)) {
                // Builds the auth page URL from the quoted code with the quotes removed, then
                // installs a client that watches that page.
                String authUrl = UrlBean.getInstance().html5App_Auth_GET(content.replace("\"", "").trim());
                LogUtil.i(TAG, "authUrl==" + authUrl);
                CordovaInterface cordovaInterface = (CordovaInterface) this.getActivity();
                CordovaWebViewClient webViewClient = new CordovaWebViewClient(cordovaInterface, htmlApp_webview) {
                    @Override
                    public void onPageStarted(WebView pView, String pUrl, Bitmap pBit) {
                        LogUtil.i(TAG, "onPageStarted: " + pUrl);
                        super.onPageStarted(pView, pUrl, pBit);
                    }

                    @Override
                    public void onLoadResource(WebView pWebView, String pUrl) {
                        LogUtil.i(TAG, "onLoadResource: " + pUrl);
                        super.onLoadResource(pWebView, pUrl);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        LogUtil.i(TAG, "onPageFinished: " + url);
                        super.onPageFinished(view, url);
                        // indexOf > 0 requires the page name after the first character, which any
                        // full URL meets; success is stored globally in AppParam, so later taps
                        // open directly.
                        if (url.indexOf(AuthSuccessHtml) > 0) {
                            AppParam.getInstance().setHtmlAppAuthorSucceed(true);
                        } else if (url.indexOf(AuthErrorHtml) > 0) {
                            // A failure page closes the waiting dialog and tells the user; pDialog
                            // is not cleared here.
                            if (pDialog != null) {
                                pDialog.dismiss();
                                ToastUtil.showLong(AppsFragment.this.getActivity(), R.string.network_not_to_force);
                            }
                        }

                        // Opens the tapped app only when a click is waiting (pDialog set);
                        // background auth from findView only stores success.
                        if (pDialog != null && url.indexOf(AuthSuccessHtml) > 0) {
                            pDialog.dismiss();
                            pDialog = null;
                            OpenApp(curApp, curApp.getViewUrl());
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        LogUtil.i(TAG, "onReceivedError - failingUrl: " + failingUrl + "errorCode: " + errorCode + "description: " + description);
                        // Reloads the failing URL at most four times: counts 0 to 3 each trigger a
                        // reload, and the count then stays at 4.
                        if (authtErrorCount < 4) {
                            authtErrorCount += 1;
                            htmlApp_webview.loadUrl(failingUrl);
                        }
                        // Every load error also ends any wait dialog, even while a retry is under
                        // way.
                        if (pDialog != null) {
                            pDialog.dismiss();
                            ToastUtil.showLong(AppsFragment.this.getActivity(), R.string.network_not_to_force);
                        }
                    }
                };

                htmlApp_webview.setWebViewClient(webViewClient);
                // From now on a click that still lacks auth reuses this client through
                // TAG_OPENHTMLAppOauth instead of building another.
                authClientInstalled = true;
                htmlApp_webview.loadUrl(authUrl);
            }
        }
        else if(TAG_OPENHTMLAppOauth.equals(tag))
        {
            if(!TextUtils.isEmpty(content))
            {
                String authUrl = UrlBean.getInstance().html5App_Auth_GET(content.replace("\"", "").trim());
                LogUtil.i(TAG,"authUrl==" + authUrl);
                // Reloads the auth page into the installed client, whose onPageFinished then opens
                // curApp.
                htmlApp_webview.loadUrl(authUrl);
            }

        }

    }

    private void getAppsOauth() {
        // Requests an authorisation code for curApp: its consumer key and view URL as redirect,
        // the current user's id, and no scopes, sent as JSON.
        CreateAuthorisationCodeDto dto = new CreateAuthorisationCodeDto();
        dto.setConsumerkey(curApp.getConsumerKey());
        dto.setUserid(getCurUser().getId());
        dto.setRedirecturl(curApp.getViewUrl());
        dto.setScopes(new ArrayList<String>());
        String postEntity = new Gson().toJson(dto);
        String url = UrlBean.getInstance().appOauth_POST();
        postRemoteData(TAG_AppsOauth, url, postEntity);
    }

    private void getHTMLAppsOauth(String tag) {
        CreateAuthorisationCodeDto dto = new CreateAuthorisationCodeDto();
        // The redirect is the auth page URL with an empty code; the fixed consumer key "1000" is
        // used instead of an app's key.
        String authUrl = UrlBean.getInstance().html5App_Auth_GET("");
        dto.setConsumerkey("1000");
        dto.setUserid(getCurUser().getId());
        dto.setRedirecturl(authUrl);
        dto.setScopes(new ArrayList<String>());
        String postEntity = new Gson().toJson(dto);
        String url = UrlBean.getInstance().appOauth_POST();
        // The caller's tag picks which didFinishRemoteData branch handles the answer.
        postRemoteData(tag, url, postEntity);
    }

    private void OpenApp(OrderAppInfoDto dto, String url) {
        Intent intent = new Intent();
        // Mode 6 opens in WebViewTitleActivity; all other modes use WebViewActivity, and both
        // receive the URL and the mode as extras.
        switch (dto.getTargetMode()) {
            case 6:
                intent.setClass(getActivity(), WebViewTitleActivity.class);
                break;
            default:
                intent.setClass(getActivity(), WebViewActivity.class);
                break;
        }
        intent.putExtra("URL", url);
        intent.putExtra("TARGET", dto.getTargetMode());
        AppUtil.startActivity(getActivity(), intent);
    }


    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Shows the view only once a bitmap arrives; the view is cast to ImageView, so this
        // listener must only be given image views.
        if (loadedImage != null) {
            view.setVisibility(View.VISIBLE);
            ((ImageView) view).setImageBitmap(loadedImage);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.apps_iv_advertise:
                // Opens the advertisement only when one was loaded in onStart and has a non-empty
                // URL.
                if (dto != null && !TextUtils.isEmpty(dto.getUrl())) {
                    Intent intent = new Intent(getActivity(), WebViewTitleActivity.class);
                    intent.putExtra("URL", dto.getUrl());
                    startActivity(intent);
                }
                break;
        }
    }

    private void showList(boolean isFirst) {
        List<OrderAppCategoryInfoDto> typeList = AppParam.getInstance().getAppList();
        // First bind fetches the list from the server; a later call with an empty list shows the
        // empty message.
        if (typeList == null || typeList.isEmpty()) {
            if (isFirst) {
                onShowLoading();
                String url = UrlBean.getInstance().getApps_GET(getCurUser().getId(), getCurUser().getEnterpriseId());
                getRemoteData(TAG_Apps, url);
            } else {
                onShowEmpty(R.string.apps_empty);
            }
        }

        // The adapter is rebuilt on every call, even with a null or empty list, so the list view
        // always reflects typeList.
        appTypeAdapter = new ExpandAppAdapter(typeList);
        lv_type.setAdapter(appTypeAdapter);
        if (typeList != null && typeList.size() > 0) {
            // Expanding group 0 also fires onGroupExpand, which collapses the rest.
            lv_type.expandGroup(0);
        }
    }

    /**
     * Bound to the main looper, so UILogic messages touch views on the UI thread.
     */
    private Handler UIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UILogic.FLAG_UI_Warm://显示页面提示
                    // For FLAG_UI_Warm, msg.obj must hold an Integer resource id.
                    int resId = (Integer) msg.obj;
                    UILogic.showPageTips(pageTipsWidget, resId);
                    break;
                case UILogic.FLAG_UI_AppsFragment_refresh://刷新应用列表
                    appTypeAdapter.notifyDataSetChanged();
                    if (iv_advertise != null) {
                        AdvertiseLogic.getInstance(getActivity()).showAdvertise(getCurUser().getEnterpriseId(), 2, iv_advertise);
                    }
                    break;
            }
        }
    };
}
