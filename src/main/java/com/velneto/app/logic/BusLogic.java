/*
 * Static helpers for app-wide tasks: a device and connection profile for the login log, the
 * version name, APK install, double-back-to-exit, connectivity receiver registration, a launcher
 * shortcut, opening another app or URL with a code, a package check and a share chooser. The only
 * shared state is the back-press counter and the registered network receiver, both static.
 */
package com.velneto.app.logic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.velneto.app.R;
import com.velneto.app.activity.WelcomeActivity;
import com.velneto.app.bean.MobileLoginLogDto;
import com.velneto.app.param.AppContext;
import com.velneto.app.util.AppUtil;
import com.velneto.app.util.LogUtil;
import com.velneto.app.util.ToastUtil;

public class BusLogic 
{
	/**
	 * Counts back presses; resetBackClikcNum sets it back to 0 one second after a single press.
	 */
	private static int backClick_num = 0; //返回键点击次数
	/**
	 * The receiver that is currently registered, or null when none is.
	 */
	private static NetStateLogic netStateLogic;
	
	public static MobileLoginLogDto getMobileDto(Context context)
	{
		MobileLoginLogDto dto = new MobileLoginLogDto();
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);    
		// getDeviceId needs phone-state permission and can return null, which then becomes the
		// guid.
		String imei = tm.getDeviceId();
		
		String model = Build.MODEL;
		String release = Build.VERSION.RELEASE;
		
		DisplayMetrics metric = context.getResources().getDisplayMetrics();  
		int width = metric.widthPixels;     // 屏幕宽度（像素）
		int height = metric.heightPixels;   // 屏幕高度（像素）
		int densityDpi = metric.densityDpi;  // 屏幕密度（120 / 160 / 240）
		
		ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		
		// This label stays when there is no active network or the type is neither WiFi nor mobile.
		dto.setConnectionType("未知");
		// 无可用网络时保持"未知"
		switch (info == null ? -1 : info.getType()) {
		  case ConnectivityManager.TYPE_WIFI:
			  dto.setConnectionType("WIFI");
		    break;
		  case ConnectivityManager.TYPE_MOBILE:
		    // Mobile subtypes not listed below, for example LTE, keep the "未知" label.
		    switch (info.getSubtype()) {
		      case TelephonyManager.NETWORK_TYPE_HSDPA:
		      case TelephonyManager.NETWORK_TYPE_UMTS:
		    	  dto.setConnectionType("联通3G");
		        break;
		      case TelephonyManager.NETWORK_TYPE_EVDO_A:
		      case TelephonyManager.NETWORK_TYPE_EVDO_0:
		    	  dto.setConnectionType("电信3G");
		        break;
		      case TelephonyManager.NETWORK_TYPE_GPRS:
		      case TelephonyManager.NETWORK_TYPE_EDGE:
		    	  dto.setConnectionType("移动/联通2G");
		        break;
		      // CDMA falls into default, which only breaks, so the label set here is kept.
		      case TelephonyManager.NETWORK_TYPE_CDMA:
		    	  dto.setConnectionType("电信2G");
		      default:
		        break;
		    }
		    break;
		}
		
		dto.setMobileName(model);
		dto.setOSName("Android");
		// The device model is used for both the mobile name and the EM name.
		dto.setEMName(model);
		dto.setGuid(imei);
		dto.setOSVersion(release);
		// For example, a 1080 by 1920 screen gives "1080X1920", and a density of 480 gives "480".
		dto.setRP(width + "X" + height);
		dto.setDPI(densityDpi + "");
		
		return dto;
	}
	
	/*
	 * 获取程序的当前版本中文名字
	 */
	public static String getVersionName(Context context) {
		// Stays empty when the package lookup fails.
		String versionName = "";
		PackageManager packageManager;
		try {
			packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * 安装apk
	 */
	public static void instalApk(String path)
	{
		if (!TextUtils.isEmpty(path)) 
		{
			Intent intent = new Intent();
	        intent.setAction(Intent.ACTION_VIEW);
	        intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
	        // NEW_TASK is needed because the activity is started from the application context, not
	        // from an Activity.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        AppContext.getContext().startActivity(intent);
		}
	}
	
	/**
	 * 双击退出
	 */
	private static Runnable resetBackClikcNum = new Runnable(){

		@Override
		public void run() 
		{
			backClick_num = 0;
		}
    };
	public static void exitByBackPressed()
	{
		// First press: count 1, a toast, and a reset after 1000 ms. A second press inside that
		// second makes it 2 and exits; a press after the reset starts again at 1.
		backClick_num++;
		if(backClick_num == 2)
		{
			AppContext.exit();
		}else
		{
			ToastUtil.show(AppContext.getContext(), R.string.exit_tip);
			// new Handler() uses the calling thread's Looper, so call this from the main thread.
			new Handler().postDelayed(resetBackClikcNum, 1000);
		}
	}
	
	/**
	 * 动态注册网络变化广播接收器
	 */
	public static void registerNetworkReceiver()
	{
		// unregisterNetworkReceiver releases the receiver stored here.
		netStateLogic = new NetStateLogic();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		AppContext.getContext().registerReceiver(netStateLogic,filter);
	}
	
	public static void unregisterNetworkReceiver()
	{
		if(netStateLogic != null)
		{
			AppContext.getContext().unregisterReceiver(netStateLogic);
			// Cleared so a second unregister call does nothing instead of unregistering an unknown
			// receiver.
			netStateLogic = null;
		}
	}
	
	//快捷方式
	public static void createShortCut()
	{
		Context context = AppContext.getContext();
		// The launcher receives this broadcast; "duplicate" false asks it not to add a second copy
		// of the same shortcut.
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");  
        // 不允许重复创建  
        shortcutintent.putExtra("duplicate", false);
        // 名字  
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));  
        // 图标  
        Parcelable icon = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher);  
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);  
        // 设置关联程序  
        Intent launcherIntent = new Intent(context, WelcomeActivity.class);  
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);  
        // 发送广播  
        context.sendBroadcast(shortcutintent);
	}
	
	public static void openNative(Context context,String packageName,String url,String code) 
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		LogUtil.i("openNative==","url==" + url);
		LogUtil.i("openNative==","code==" + code);
		if(url.indexOf("eap") < 0)
		{
			LogUtil.i(BusLogic.class.getName(),"openNative==new");
			ComponentName comp = new ComponentName(packageName, url);
			intent.setComponent(comp);
			intent.putExtra("code", code);
			context.startActivity(intent);
		}else
		{
			LogUtil.i(BusLogic.class.getName(),"openNative==old");
			//语法是http://127.0.0.1?code=code
			Uri content_url = Uri.parse(url.contains("?") ? url + "&code=" + code.replace("\"", "").trim() :  url + "?code=" + code.replace("\"", "").trim());   
			intent.setData(content_url);
			context.startActivity(intent);
		}
	}	
	
	
	public static boolean isAppExist(String pkgName)
	{
		boolean exist = false;
		if(!TextUtils.isEmpty(pkgName))
		{
			PackageManager pm = AppContext.getContext().getPackageManager();  
			try { 
			    // GET_UNINSTALLED_PACKAGES also matches apps removed with their data kept, so
			    // exist can be true for those.
			    pm.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES); 
			    exist = true;
			}catch (PackageManager.NameNotFoundException e) { 
			} 
		}
		return exist;
	}
	
	public static void toShare(Context context,String shareData)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("text/plain");
		// Fixed subject line; only the text body changes with shareData.
		intent.putExtra(Intent.EXTRA_SUBJECT, "幸福南网");
		intent.putExtra(Intent.EXTRA_TEXT,shareData);
		// createChooser returns a new Intent, so NEW_TASK is set again on the chooser.
		intent = Intent.createChooser(intent, "分享给好友");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppUtil.startActivity(context, intent);
	}
}
