/*
 * Maps web-side action names to UI commands. These close the WebView page, handle back, refresh
 * the left menu, or mark local storage as written and refresh the home page. Any other action
 * name, null included, refreshes the main content.
 */
package com.velneto.app.plugin;

import com.velneto.app.logic.BusLogic;
import com.velneto.app.logic.UILogic;
import com.velneto.app.param.AppParam;
import com.velneto.app.util.LogUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CustomActionPlugin extends CordovaPlugin {

	private final String ACTION_LeftMenu = "ACTION_leftMenu";
	private final String ACTION_FinishApp = "ACTION_FinishApp";
	private final String ACTION_BackPressed = "ACTION_BackPressed";
	private final String ACTION_LocalStorageCallback = "ACTION_LocalStorageCallback";
	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// Stays true unless a handler throws; the exception is then printed and false is returned
		// to Cordova.
		boolean result = true;
		LogUtil.i(getClass().getName(), "action==" + action);
		try {
			if (ACTION_FinishApp.equals(action)) 
			{
				// 关闭 WebView 页面
				UILogic.getInstance().finishWebViewActivity();
			}
			else if(ACTION_BackPressed.equals(action))
			{
				// 处理前端返回键
				BusLogic.exitByBackPressed();
			}
			else if (ACTION_LeftMenu.equals(action)) 
			{
				// 刷新左滑菜单
				UILogic.getInstance().refreshMain(UILogic.FLAG_UI_MainActivity_showLeft);
			}
			else if(ACTION_LocalStorageCallback.equals(action))
			{
				// 已经往LocalStorage中写值了
				AppParam.getInstance().setSetUserToLocalStonge(true);
				// Runs after the flag is set, so the home page refresh already sees local storage
				// as written.
				UILogic.getInstance().refreshUI(UILogic.FLAG_UI_HomePage_refresh, null);
			}
			else 
			{
				// 刷新中间主内容页面
				UILogic.getInstance().refreshMain(UILogic.FLAG_UI_MainActivity_showContent);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
