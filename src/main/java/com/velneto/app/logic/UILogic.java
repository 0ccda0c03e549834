/*
 * Passes UI refresh requests from non-UI code to Handler objects that screens register, and keeps
 * references to the main and web view activities so other code can open fragments, show dialogs
 * and finish those screens. refreshUI and refreshNetworkStauts drop the message when no handler is
 * set, while refreshMain needs setMainHandler first. Network status travels as FLAG_UI_Warm with
 * -1 for connected or a string resource id for disconnected. showPageTips and
 * initPageTipsWithNetworkStatus treat an id above 0 as text to show and anything else as an order
 * to hide, so -1 hides the tip.
 */
package com.velneto.app.logic;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.velneto.app.R;
import com.velneto.app.activity.MainDrawerLayoutActivity;
import com.velneto.app.activity.WebViewActivity;
import com.velneto.app.activity.WebViewTitleActivity;
import com.velneto.app.util.AppUtil;
import com.velneto.app.util.LogUtil;
import com.velneto.app.widget.PageTipsWidget;

/**
 * 功能：界面逻辑
 * 
 * 
 */
public class UILogic {
    /**
     * These values go into Message.what, and the receiving handler switches on them.
     */
    public static final int FLAG_UI_HomePage_refresh = 1000;// 刷新首页
    public static final int FLAG_UI_HomePage_RunJs = 1001;// 首页执行JS
    public static final int FLAG_UI_NoticeFragment_refresh = 1002;// 刷新通知界面
    public static final int FLAG_UI_NoticeFragment_notity = 1003;// 刷新通知提醒
    public static final int FLAG_UI_Warm = 1004;// 刷新界面提醒
    public static final int FLAG_UI_MessageFragment_refresh = 1005;// 刷新消息界面
    public static final int FLAG_UI_MessageFragment_notity = 1006;// 刷新消息提示
    public static final int FLAG_UI_LeftFragment_refresh = 1008;// 刷新左侧界面
    public static final int FLAG_UI_AppsFragment_refresh = 1009;// 刷新应用
    public static final int FLAG_UI_MainActivity_showLeft = 1011;// 显示左侧界面
    public static final int FLAG_UI_MainActivity_showContent = 1012;// 显示主界面

    private static UILogic instance;
    private MainDrawerLayoutActivity mainActivity;
    private WebViewActivity webViewActivity;
    private WebViewTitleActivity webViewTitleActivity;
    /**
     * Only one handler is held, so each setHandler call replaces the previous one and only the
     * most recently registered screen gets these messages.
     */
    private Handler handler;
    /**
     * Separate from handler; only refreshMain uses it.
     */
    private Handler MainHandler;

    private UILogic() {
    }

    public static UILogic getInstance() {
	if (instance == null) {
	    instance = new UILogic();
	}
	return instance;
    }

    public void setHandler(Handler handler) {
	this.handler = handler;
    }

    public void setMainHandler(Handler mainHandler) {
	MainHandler = mainHandler;
    }

    /**
     * 功能：刷新界面
     * 
     * @param what
     */
    public void refreshUI(int what, Object obj) {
	// Without a handler the request is dropped and nothing is queued for later.
	if (handler != null) {
	    Message msg = new Message();
	    msg.what = what;
	    msg.obj = obj;
	    handler.sendMessage(msg);
	}
    }

    public void refreshMain(int what) {
	// There is no null check here, so setMainHandler must be called before this is used.
	MainHandler.sendEmptyMessage(what);
    }

    /**
     * 功能：刷新网络状态UI
     * 
     * @param isConnected
     */
    public void refreshNetworkStauts(boolean isConnected) {
	Message msg = new Message();
	// Shares one message code for both states and tells them apart by obj.
	msg.what = FLAG_UI_Warm;
	if (isConnected) {
	    // 网络已连接
	    msg.obj = -1;
	} else {
	    // 网络断开连接
	    msg.obj = R.string.system_nonetworktip;
	}
	// 通知UI显示或隐藏网络状态提示
	if (handler != null) {
	    handler.sendMessage(msg);
	}
    }

    /**
     * 功能：打开内容界面
     * 
     * @param fragment
     */
    public void OpenContentFragment(Fragment fragment) {
	// Requires setMainActivity to have been called; the fragment replaces whatever is in the
	// content frame.
	AppUtil.replace(mainActivity.getSupportFragmentManager(),
		R.id.content_frame, fragment);
    }

    /**
     * 功能：显示弹出窗
     * 
     * @param dialogFragment
     */
    public void ShowDialog(DialogFragment dialogFragment) {
	// The dialog class name is the fragment tag, so dialogs of the same class share a tag.
	dialogFragment.show(mainActivity.getSupportFragmentManager(),
		dialogFragment.getClass().getName());
    }

    /**
     * 功能：显示页面提示，resId不大于0时隐藏
     * 
     * @param resId
     */
    public static void showPageTips(PageTipsWidget tv, int resId) {
	if (tv != null) {
	    // Example: resId -1 or 0 hides the widget, while a string resource id shows that text.
	    if (resId > 0) {
		LogUtil.i(UILogic.class.getName(), "showPageTips===");
		tv.setText(resId);
		tv.setVisibility(View.VISIBLE);
	    } else {
		tv.setVisibility(View.GONE);
	    }
	}
    }

    /**
     * 功能：状态栏提示
     * 
     * @param tv
     */
    public static void initPageTipsWithNetworkStatus(PageTipsWidget tv) {
	if (tv != null) {
	    boolean isconnected = NetStateLogic.isNetworkConnected();
	    // Works from the cached flag in NetStateLogic rather than asking the system, so it
	    // reflects the last broadcast or the constructor's check.
	    int resId = isconnected ? -1 : R.string.system_nonetworktip;
	    if (resId > 0) {
		tv.setText(resId);
		tv.setVisibility(View.VISIBLE);
	    } else {
		tv.setVisibility(View.GONE);
	    }
	}
    }

    /************************************** 以下为获取Activity引用 *************************************/

    /**
     * 功能：获取MainActivity引用
     */
    public MainDrawerLayoutActivity getMainActivity() {
	return mainActivity;
    }

    /**
     * The stored reference is what OpenContentFragment, ShowDialog and finishMainActivity act on.
     */
    public void setMainActivity(MainDrawerLayoutActivity mainActivity) {
	this.mainActivity = mainActivity;
    }

    /**
     * 功能：保存WebViewActivity引用
     * 
     * @param webViewActivity
     */
    public void setWebViewActivity(WebViewActivity webViewActivity) {
	this.webViewActivity = webViewActivity;
    }

    /**
     * 功能：终止WebViewActivity
     */
    public void finishWebViewActivity() {
	// The null check makes this a no-op when no web view activity was registered.
	if (webViewActivity != null) {
	    webViewActivity.finish();
	}
    }

    /**
     * 功能：保存WebViewTitleActivity引用
     * 
     * @param webViewTitleActivity
     */
    public void setWebViewTitleActivity(WebViewTitleActivity webViewTitleActivity) {
	this.webViewTitleActivity = webViewTitleActivity;
    }

    public void finishWebViewTitleActivity() {
	if (webViewTitleActivity != null) {
	    webViewTitleActivity.finish();
	}
    }

    /**
     * 功能：终止MainActivity
     */
    public void finishMainActivity() {
	if (mainActivity != null) {
	    mainActivity.finish();
	}
    }

}
