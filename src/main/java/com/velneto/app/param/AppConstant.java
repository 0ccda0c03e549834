/*
 * Shared constants: the device type sent at push registration, password and push message type
 * codes, Intent extra names, the image directory, the downloads URI, and codes for how a target is
 * opened.
 */
package com.velneto.app.param;

import android.net.Uri;
import android.os.Environment;

/**
 * 功能：静态状态码
 * 
 * 
 */
public class AppConstant {
    /**
     * Sent as the device type when DeviceBindLogic registers for push.
     */
    public static final int AppPact_OAuth = 0;

    public static final int Flag_FixedPasswrord = 0;
    public static final int Flag_DynamicPassword = 1;

    public static final String Key_LoginOut = "KEY_LOGIN_OUT";
    public static final String ACTION_USER_EXIT = "ACTION_USER_EXIT";

    public static final String CLINET_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    /**
     * Kept as strings, so they are compared with string equality against the pushed type.
     */
    public static final String PushMessage_Type_Notice = "0";// 通知发送的内容类型
    public static final String PushMessage_Type_Message = "1";// 提醒发送的内容类型

    /**
     * Not final, and computed once when the class loads from the external storage path, so it
     * keeps that path unless reassigned.
     */
    public static String Dir_Image = Environment.getExternalStorageDirectory()
	    .getAbsolutePath() + "/exampleco/image/";

    public static final Uri CONTENT_URI = Uri
	    .parse("content://downloads/my_downloads");// 下载管理

    // Activity跳转传参附加信息名称
    public static class IntentName {
	/**
	 * Extra keys, so sender and receiver of an Intent must use the same names.
	 */
	public static final String URL = "URL";
	public static final String TARGET = "TARGET";
	public static final String ID = "ID";
    }

    public static class AppTargetMode {
	/**
	 * Values 3 to 6 select how a target opens: inside this app, in an HTML5 web view with or
	 * without a title, or by launching an installed app.
	 */
	public static final int Inner = 3;// 在本应用中打开
	public static final int HTML5 = 4;// 创建html5 webview执行
	public static final int NativeApp = 5;// 打开已存在的本地APP
	public static final int HTML5_NoTitle = 6;// 创建无标题html5 webview执行
    }
}
