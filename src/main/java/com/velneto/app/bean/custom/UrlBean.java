package com.velneto.app.bean.custom;

import com.velneto.app.param.AppContext;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * Lazily created singleton. Each request URL is a pattern read from url.properties in assets,
 * filled in with MessageFormat and usually prefixed with the Domain property.
 */
public class UrlBean {
	
	private static UrlBean instance;
	
	private Properties pro = new Properties();
	
	private String domain; // 域名
	
	/**
	 * 每页数目
	 */
	private final int pageSize;
	
	private UrlBean(){
		// Sent as the page size by msgList_GET and noticeList_GET, so those requests ask for up to
		// 2147483647 items.
		pageSize = Integer.MAX_VALUE;
		try {
			// AppContext.getContext() must be ready before the first getInstance. If loading
			// fails, the properties stay empty and domain stays null. Plain getters then return
			// "nullnull", and formatting getters throw NullPointerException on the null pattern.
			pro.load(AppContext.getContext().getResources().getAssets().open("url.properties"));
			domain = pro.getProperty("Domain");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static UrlBean getInstance(){
		if(instance==null){
			instance = new UrlBean();
		}
		return instance;
	}
	
	/**
	 * 更新版本信息
	 * @param curVersion 当前版本号
	 * @return
	 */
	public String checkVersionUpdate_GET(String curVersion){
		String url = pro.getProperty("checkUpdate");
		url = MessageFormat.format(url, curVersion);
		return domain + url;
	}
	
	/**
	 * 设置登陆设备信息
	 */
	public String loginDeviceInfo_POST(){
		String url = pro.getProperty("addLoginDevice");
		return domain + url;
	}
	
	/**
	 * 获取登录动态密码
	 */
	public String getLoginDynamicPassword_GET(String loginName){
		
		String url = pro.getProperty("getLoginDynamicPassword");
		url = MessageFormat.format(url, loginName);
		return domain + url;
		
	}
	
	/**
	 * 通过动态密码登录
	 */
	public String LoginBydynamicPassword_POST(){
		String url = pro.getProperty("dynamicPasswordLogin");
		return domain + url;
	}
	
	/**
	 * 登录
	 */
	public String login_POST(){
		
		String url = pro.getProperty("login");
		return domain + url;
		
	}
	
	/**
	 * oauth认证
	 */
	public String oauth_GET(String sign,String timestamp,String code){
		
		String url = pro.getProperty("oauth");
		// Fills placeholders {0} to {6}; {4} and {5} get empty strings.
		url = MessageFormat.format(url,"authorization_code","1000",sign,timestamp,"","",code);
		return domain + url;
		
	}
	
	/**
	 * 获取用户信息
	 */
	public String getUser_GET(int id){
		
		String url = pro.getProperty("getUser");
		// Numbers are turned into strings first because MessageFormat would group digits by
		// locale, for example turning 12345 into "12,345".
		url = MessageFormat.format(url,String.valueOf(id));
		return domain + url;
		
	}
	
	/**
	 * 获取可访问应用
	 */
	public String getApps_GET(int userId,int entId){
		
		String url = pro.getProperty("getApps");
		url = MessageFormat.format(url,String.valueOf(userId),String.valueOf(entId));
		return domain + url;
		
	}
	
	/**
	 * 获取未读公告条数
	 */
	public String unreadNotice_GET(int userId){
		
		String url = pro.getProperty("unreadNotice");
		url = MessageFormat.format(url,String.valueOf(userId));
		return domain + url;
		
	}
	
	/**
	 * 获取消息列表
	 */
	public String msgList_GET(int userId,long timestamp){
		
		String url = pro.getProperty("msgList");
		// The long timestamp is passed as a string for the same reason, so no grouping separators
		// appear.
		url = MessageFormat.format(url,String.valueOf(userId),String.valueOf(timestamp),String.valueOf(pageSize));
		return domain + url;
		
	}
	
	/**
	 * 获取未读消息条数
	 */
	public String unreadMsg_GET(int userId){
		
		String url = pro.getProperty("unreadMsg");
		url = MessageFormat.format(url,String.valueOf(userId));
		return domain + url;
		
	}
	
	/**
	 * 获取公告列表
	 */
	public String noticeList_GET(int entId,int userId,long timestamp){
		
		String url = pro.getProperty("noticeList");
		url = MessageFormat.format(url,String.valueOf(entId),String.valueOf(userId),String.valueOf(timestamp),String.valueOf(pageSize));
		return domain + url;
		
	}
	
	/**
	 * 获取可访问设备
	 */
	public String getAvailable_GET(int userId){
		
		String url = pro.getProperty("getAvailable");
		url = MessageFormat.format(url,String.valueOf(userId));
		return domain + url;
		
	}
	
	/**
	 * 反馈
	 */
	public String feedback_POST(){
		
		String url = pro.getProperty("feedback");
		return domain + url;
		
	}
	
	/**
	 * 注册设备
	 */
	public String PushService_RegisterDevice_GET(int userId,String deviceToken,int mobileDeviceType){
		
		String url = pro.getProperty("PushService_RegisterDevice");
		url = MessageFormat.format(url,String.valueOf(userId),deviceToken,String.valueOf(mobileDeviceType));
		return domain + url;
		
	}
	
	/**
	 * 反注册设备
	 */
	public String PushService_UnRegisterDevice_GET(int userId,String deviceToken){
		
		String url = pro.getProperty("PushService_UnRegisterDevice");
		url = MessageFormat.format(url,String.valueOf(userId),deviceToken);
		return domain + url;
		
	}
	
	/**
	 * 第三方应用免登录
	 */
	public String appOauth_POST(){
		String url = pro.getProperty("appOauth");
		return domain + url;
	}
	
	/**
	 * HTML5应用免登陆Url
	 */
	public String html5App_Auth_GET(String code){
		String url = pro.getProperty("html5App_Auth");
		// Domain is not prepended here; the result is only the formatted html5App_Auth property.
		return MessageFormat.format(url,code);
	}
	
	/**
	 * 标识已阅读公告
	 */
	public String readNotice_GET(int noticeId,int userId){
		String url = pro.getProperty("readNotice");
		url = MessageFormat.format(url,String.valueOf(noticeId),String.valueOf(userId));
		return domain + url;
	}
	
	/**
	 * 标识已阅读消息
	 */
	public String readMsg_GET(int messageId){
		String url = pro.getProperty("readMsg");
		url = MessageFormat.format(url,String.valueOf(messageId));
		return domain + url;
	}
	
	/**
	 * 获取Resign页面
	 */
	public String resgin_HTML(){
		String url = pro.getProperty("resgin");
		// Returned as stored in the resgin property, with no formatting and no domain.
		return url;
	}
	
	/**
	 * 广告
	 */
	public String advertise_GET(int entId){
		String url = MessageFormat.format(pro.getProperty("advertise"), String.valueOf(entId));
		return domain + url;
	}
}
