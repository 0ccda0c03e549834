/*
 * Turns two web-side actions into native navigation. The Platform action opens the message or
 * notice list fragment, or a detail activity whose extras come from the URL's parameters. The
 * RedirectApp action finds an app by code in the cached app list. It then opens a WebViewActivity
 * directly, shows an install dialog, or, for an installed native app, first posts an
 * authorization-code request. That request finishes in didRequestRemoteData, which relies on
 * curApp and mUrl having been set by jumpToApp and appOauth before the post.
 */
package com.velneto.app.plugin;

import android.content.Intent;
import android.text.TextUtils;

import com.velneto.app.activity.MessageDetailActivity;
import com.velneto.app.activity.NoticeDetailActivity;
import com.velneto.app.activity.WebViewActivity;
import com.velneto.app.bean.CreateAuthorisationCodeDto;
import com.velneto.app.bean.OrderAppCategoryInfoDto;
import com.velneto.app.bean.OrderAppInfoDto;
import com.velneto.app.bean.User;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.fragment.MessageFragment;
import com.velneto.app.fragment.NoticeFragment;
import com.velneto.app.http.IRemoteDataListener;
import com.velneto.app.http.PostRemoteData;
import com.velneto.app.logic.BusLogic;
import com.velneto.app.logic.UILogic;
import com.velneto.app.param.AppConstant;
import com.velneto.app.param.AppContext;
import com.velneto.app.param.AppParam;
import com.velneto.app.update.InstallDialog;
import com.velneto.app.util.AppUtil;
import com.velneto.app.util.LogUtil;
import com.velneto.app.util.StringUtil;
import com.velneto.app.util.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CallActivityPlugin extends CordovaPlugin implements IRemoteDataListener {

	/**
	 * App matched by the last jumpToApp lookup; kept so the asynchronous authorization response
	 * knows which app to open.
	 */
	private OrderAppInfoDto curApp;
	/**
	 * Redirect URL saved by appOauth; the response handler appends the authorization code to it
	 * before opening the app.
	 */
	private String mUrl;
	
	private final String TAG = CallActivityPlugin.class.getName();
	
	private final String TAG_OauthCode = "CallActivityPlugin_OauthCode";
	private final String ACTION_RedirectApp = "ACTION_RedirectApp";
	private final String ACTION_Platform = "ACTION_Platform";
	private final String Activity_Message = "Message";
	private final String Activity_Notice = "Notice";
	private final String TAG_List = "List";
	private final String TAG_Detail = "Detail";
	
	public CallActivityPlugin()
	{
		
	}

	/**
	 * 
	 * @param action  动作名称
	 * @param args    应用编号或页面名称，及跳转地址
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException 
	{
		// Both arguments are read before the action is checked, so an array with fewer than two
		// elements throws JSONException for any action.
		String arg1 = args.getString(0);
		String arg2 = args.getString(1);
		if(ACTION_RedirectApp.equals(action))
		{
			// 跳转到应用
			jumpToApp(arg1, arg2);
		}
		else if(ACTION_Platform.equals(action))
		{
			// 跳转到平台
			jumpToActivity(arg1, arg2);
		}
		// Returns true for every action, including unknown ones, and never answers the
		// callbackContext.
		return true;
	}

	private void jumpToActivity(String activity, String appUrl) 
	{
		// Names other than Message and Notice are ignored. List is tested before Detail, so a URL
		// containing both opens the list.
		if(Activity_Message.equals(activity))
		{
			// 跳转到 消息中心界面
			if(appUrl.contains(TAG_List))
			{
				// 回到消息中心列表
				UILogic.getInstance().OpenContentFragment(MessageFragment.newInstance());
			}
			else if(appUrl.contains(TAG_Detail))
			{
				Map<String, String> map = StringUtil.URLRequest(appUrl);
				// 打开消息详情页面
				Intent it = new Intent(AppContext.getContext(), MessageDetailActivity.class);
				// Each entry of the map parsed from the URL is copied into the intent as a string
				// extra.
				for(String key : map.keySet())
				{
					it.putExtra(key, map.get(key));
				}
				AppUtil.startActivity(AppContext.getContext(), it);
			}
		}
		else if(Activity_Notice.equals(activity))
		{
			// 打开 公告中心界面
			if(appUrl.contains(TAG_List))
			{
				// 回到公告中心列表
				UILogic.getInstance().OpenContentFragment(NoticeFragment.newInstance());
			}
			else if(appUrl.contains(TAG_Detail))
			{
				Map<String, String> map = StringUtil.URLRequest(appUrl);
				// 打开公告详情页面
				Intent it = new Intent(AppContext.getContext(), NoticeDetailActivity.class);
				for(String key : map.keySet())
				{
					it.putExtra(key, map.get(key));
				}
				AppUtil.startActivity(AppContext.getContext(), it);
			}
		}
	}

	private void jumpToApp(String mCode, String mUrl)
	{
		try 
		{
			String appCode = mCode;
			// Looks for the app whose code equals mCode in each category. A null list or a null
			// app code throws, and the catch below swallows it, so nothing opens.
			List<OrderAppCategoryInfoDto> list = AppParam.getInstance().getAppList();
			for(OrderAppCategoryInfoDto cat : list)
			{
				for(OrderAppInfoDto app : cat.getOrderAppInfoDtos())
				{
					if(app.getAppCode().equals(appCode))
					{
						curApp = app;
						// A native app goes through the authorization step only when it is
						// installed; otherwise the install dialog is shown for curApp.
						if(curApp.getTargetMode() == AppConstant.AppTargetMode.NativeApp)
						{
							// 跳转到第三方的APP中去
							if(BusLogic.isAppExist(curApp.getPackageName())) 
							{
								// 应用已安装，跳转到第三方应用
								appOauth(mUrl);
							} 
							else 
							{
								// 尚未安装
								UILogic.getInstance().ShowDialog(InstallDialog.newInstance(curApp));
							}
						} 
						else 
						{
							// HTML5 apps open the given URL unchanged; other non-native modes open
							// it after both truncation helpers.
							if(curApp.getTargetMode() == AppConstant.AppTargetMode.HTML5)
							{
								OpenApp(curApp, mUrl, null);
							} 
							else 
							{
								mUrl = StringUtil.GetTruncateUrl2(StringUtil.GetTruncateUrl(mUrl));
								OpenApp(curApp, mUrl, null);
							}
						}
						// This break leaves only the inner loop, so the remaining categories are
						// still scanned.
						break;
					}
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	private void appOauth(String url) {
		
		// 构建 Post 对象
		User user = AppParam.getInstance().getCurUser();
		// 构造所有的参数对象
		CreateAuthorisationCodeDto oauthDto = new CreateAuthorisationCodeDto();
		oauthDto.setConsumerkey(curApp.getConsumerKey());
		// A null current user throws here, and the exception reaches the catch in jumpToApp.
		oauthDto.setUserid(user.getId());
		oauthDto.setRedirecturl(url);
		// 创建一个空列表，没有子元素
		oauthDto.setScopes(new ArrayList<String>());
		String postEntity = new Gson().toJson(oauthDto);
		
		// 开始向服务器请求数据
		mUrl = url;
		// The TAG_OauthCode tag is handed back with the result. This plugin is the listener, so
		// the response arrives in didRequestRemoteData.
		new PostRemoteData(AppContext.getContext(), TAG_OauthCode, false, this).execute(UrlBean.getInstance().appOauth_POST(), postEntity);
	}
	
	/**
	 * 打开应用
	 * 
	 * @param curApp
	 */
	private void OpenApp(OrderAppInfoDto curApp, String url, String code) 
	{
		Intent it = new Intent(AppContext.getContext(),
				WebViewActivity.class);
		// Starting a new task lets the intent launch from a context that is not an Activity.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra("URL", url);
		it.putExtra("TARGET", curApp.getTargetMode());
		it.putExtra("PACKAGENAME", curApp.getPackageName());
		// Null for direct opens from jumpToApp; only the authorization response path passes a
		// code.
		it.putExtra("CODE", code);
		AppUtil.startActivity(AppContext.getContext(), it);
	}

	@Override
	public void onPreExecute(String tag) {
	}

	@Override
	public void doInBackground(String tag) {
	}

	@Override
	public void onPostExecute(String tag) {
	}

	@Override
	public void didRequestRemoteData(String tag, String result) 
	{
		LogUtil.i(TAG, tag+"=="+result);
		if(TextUtils.isEmpty(result))
		{
			// A null or empty response only shows a failure toast; curApp and mUrl keep their
			// values.
			ToastUtil.show(AppContext.getContext(), "应用加载失败");
		}
		else
		{
			// Removes every double quote, so a JSON string body such as "abc" becomes abc before
			// trimming.
			String code = result.replace("\"", "").trim();
			// 向指定的应用地址跳转
			if(curApp != null)
			{
				// 如果URL中存在 ？，则接续&，否则接续?
				if(curApp.getTargetMode() != AppConstant.AppTargetMode.NativeApp)
				{
					// 针对内部应用使用，需要AUTHCODE
					if(curApp.getViewUrl().contains("?"))
					{
						// The separator depends on the app's view URL, not on mUrl. A view URL
						// containing ? gives mUrl plus &code=..., and any other view URL gives
						// mUrl plus ?code=....
						mUrl += "&code="+code;
					}
					else
					{
						mUrl += "?code="+code;
					}
					OpenApp(curApp, mUrl, code);
				}
				else
				{
					// 第三方应用带鉴权码打开
					BusLogic.openNative(cordova.getActivity(), curApp.getPackageName(), mUrl, code);
				}
			}
		}
	}

}
