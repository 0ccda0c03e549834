/*
 * Builds the web service addresses the app calls from templates kept in the url.properties asset.
 * A single lazily created instance loads those templates once and reads the Domain entry. Each
 * builder then looks up its own key, fills the numbered {n} placeholders with MessageFormat, and
 * prefixes the domain. Numbers are passed as strings from String.valueOf so MessageFormat inserts
 * them without locale digit grouping. Only values run through encode are URL-encoded.
 */
package com.velneto.app.bean.custom;

import com.velneto.app.param.AppContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Properties;

public class UrlBean {
	
	private static UrlBean instance;
	
	/**
	 * Filled once by the constructor; if loading fails it stays empty. A builder that formats its
	 * template then gets a null pattern and MessageFormat throws, while one that only concatenates
	 * returns text containing null.
	 */
	private Properties pro = new Properties();
	
	private String domain; // 域名
	
	/**
	 * 每页数目
	 */
	private final int pageSize;
	
	private UrlBean(){
		// Assigned before the try so the final field is set even when loading throws.
		pageSize = Integer.MAX_VALUE;
		try {
			// Try-with-resources closes the asset stream even if load fails; opening it needs
			// AppContext to already hold a context.
			try (InputStream in = AppContext.getContext().getResources().getAssets().open("url.properties")) {
				pro.load(in);
			}
			domain = pro.getProperty("Domain");
		} catch (IOException e) {
			// The failure is only printed, so construction completes and getInstance keeps
			// returning this instance without templates.
			e.printStackTrace();
		}
	}
	
	public static UrlBean getInstance(){
		// Created on the first call and reused afterwards, so url.properties is read once per
		// process.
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
		// Fills seven placeholders in order: the literal authorization_code as {0}, client id 1000
		// as {1}, then sign, timestamp, two empty strings as {4} and {5}, and code as {6}.
		url = MessageFormat.format(url,"authorization_code","1000",sign,timestamp,"","",code);
		return domain + url;
		
	}
	
	/**
	 * 获取用户信息
	 */
	public String getUser_GET(int id){
		
		String url = pro.getProperty("getUser");
		// String.valueOf keeps an id like 12345 as 12345, whereas passing the int directly would
		// let MessageFormat print 12,345 in many locales.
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
		
		// Unlike the String-typed overload, this reads the msgList key and adds the fixed pageSize
		// as {2}.
		String url = pro.getProperty("msgList");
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
		// Returns the filled template without the domain prefix, so the html5App_Auth entry has to
		// hold a full address.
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
		// Returned raw, with neither the domain prefix nor any placeholder filling.
		return pro.getProperty("resgin");
	}
	
	/**
	 * 广告
	 */
	public String advertise_GET(int entId){
		String url = MessageFormat.format(pro.getProperty("advertise"), String.valueOf(entId));
		return domain + url;
	}

	/**
	 * 广告点击计数
	 */
	public String advertiseClickAd_GET(int userId,String adId){
		String url = MessageFormat.format(pro.getProperty("advertiseClickAd"), String.valueOf(userId), adId);
		return domain + url;
	}
	
	/**
	 * 获取注册短信验证码
	 */
	public String getLoginDynamicPassword_GET_Register(String sign,String timestamp,String phone,String name,String type){
		String url = pro.getProperty("getLoginDynamicPassword_Register");
		// phone and name are URL-encoded, so spaces or Chinese characters become plus and percent
		// escapes; sign, timestamp and type go in as given.
		url = MessageFormat.format(url,sign,timestamp,encode(phone),encode(name),type);
		return domain + url;
	}
	
	/**
	 * 用户注册
	 */
	public String getUserRegister(String sign,String timestamp,String phone,String name,String code,String organName){
		String url = pro.getProperty("userRegister");
		// All four user-supplied values are encoded; a null among them becomes an empty parameter
		// rather than the text null.
		url = MessageFormat.format(url,sign,timestamp,encode(phone),encode(name),encode(code),encode(organName));
		return domain + url;
	}
	
	/**
	 * 按类型获取消息列表
	 */
	public String msgList_GET(String type,int userId,long stamp){
		// Reads msgListByType and sends no page size, unlike the numeric overload.
		String url = pro.getProperty("msgListByType");
		url = MessageFormat.format(url,type,String.valueOf(userId),String.valueOf(stamp));
		return domain + url;
	}
	
	/**
	 * 按类型批量标识已阅读消息，ids以逗号分隔
	 */
	public String readMsg_GET(String ids,String type){
		String url = pro.getProperty("readMsgs");
		// ids goes in as one already joined string such as 3,7,9.
		url = MessageFormat.format(url,ids,type);
		return domain + url;
	}
	
	/**
	 * 获取图文消息内容
	 */
	public String msgItem_GET(String itemId){
		String url = pro.getProperty("msgItem");
		url = MessageFormat.format(url,itemId);
		return domain + url;
	}
	
	/**
	 * 消息菜单（含未读数）
	 */
	public String getMsgMenuList_GET(String token,String businessDomain,String userId){
		String url = pro.getProperty("msgMenuList");
		url = MessageFormat.format(url,token,businessDomain,userId);
		return domain + url;
	}
	
	/**
	 * 标记通知状态
	 */
	public String updateNotificationStatus_POST(String menuId,String userId,String notificationId,String status){
		String url = pro.getProperty("updateNotificationStatus");
		url = MessageFormat.format(url,menuId,userId,notificationId,status);
		return domain + url;
	}
	
	/**
	 * 最新活动列表
	 */
	public String activityList_GET(String token,String timestamp,String sign,int page,int count,int userId,String businessDomain){
		String url = pro.getProperty("activityList");
		// page and count are this call's own paging values; pageSize is not used here.
		url = MessageFormat.format(url,token,timestamp,sign,String.valueOf(page),String.valueOf(count),String.valueOf(userId),businessDomain);
		return domain + url;
	}
	
	/**
	 * 活动详情页，带鉴权码跳转到活动地址
	 */
	public String activityDetail(String code,String activityUrl){
		String url = pro.getProperty("activityDetail");
		// activityUrl is encoded so a full address with its own ? and & fits as a single parameter
		// value; code goes in as given.
		url = MessageFormat.format(url,code,encode(activityUrl));
		return domain + url;
	}
	
	/**
	 * 幸运抽奖积分
	 */
	public String getLuckyDraw2(String token,String timestamp,String sign,String userId,String type,String businessDomain){
		String url = pro.getProperty("luckyDraw2");
		url = MessageFormat.format(url,token,timestamp,sign,userId,type,businessDomain);
		return domain + url;
	}
	
	/**
	 * 抽奖页面
	 */
	public String drawNow(){
		// This and the getters below return the domain plus their entry, leaving any placeholders
		// unfilled.
		return domain + pro.getProperty("drawNow");
	}
	
	/**
	 * 爆报：用鉴权码获取access_token的地址，也是鉴权的跳转地址
	 */
	public String getOauth_Dynamic(){
		return domain + pro.getProperty("oauthDynamic");
	}
	
	/**
	 * 爆报列表
	 */
	public String getDynamicList(){
		return domain + pro.getProperty("dynamicList");
	}
	
	/**
	 * 爆报详情
	 */
	public String getDynamicDetail(){
		return domain + pro.getProperty("dynamicDetail");
	}
	
	/**
	 * 爆报H5页面，返回的仍是模板：{0}=id，{1}=标题，{2}=access_token
	 */
	public String dynamicItemToH5(){
		return domain + pro.getProperty("dynamicItemToH5");
	}
	
	/**
	 * 评论数
	 */
	public String getCommentCount(){
		return domain + pro.getProperty("commentCount");
	}
	
	/**
	 * 评论列表
	 */
	public String getCommentList(){
		return domain + pro.getProperty("commentList");
	}
	
	/**
	 * 提交评论，调用方在末尾追加access_token=
	 */
	public String getCommentSubmit(){
		return domain + pro.getProperty("commentSubmit");
	}
	
	/**
	 * 上传图片
	 */
	public String uploadImg_POST(){
		return domain + pro.getProperty("uploadImg");
	}
	
	private static String encode(String value){
		try {
			// A null value is encoded as an empty string; UTF-8 form encoding turns a b into a+b
			// and & into %26.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (IOException e) {
			// Reached only for an unsupported charset, and Java platforms always support UTF-8.
			return value;
		}
	}
}
