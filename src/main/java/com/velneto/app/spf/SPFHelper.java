/*
 * Static helpers over AppSharedPreferences files that keep app state as strings. The default file
 * holds menus, the current user, unread counters, the available amount, the auto-login time and
 * the message menu. Separate files hold refresh timestamps, version update data and
 * advertisements. Objects are written as JSON and read back with Gson, and numbers and booleans as
 * their string forms. The getters therefore parse what they read and supply defaults when nothing
 * is stored. Every call opens a fresh wrapper through init on the application context.
 */
package com.velneto.app.spf;

import android.text.TextUtils;

import com.velneto.app.bean.AdvertisemenDto;
import com.velneto.app.bean.IntegralDto;
import com.velneto.app.bean.MsgMenu;
import com.velneto.app.bean.NewClientVersionDto;
import com.velneto.app.bean.OrderAppCategoryInfoDto;
import com.velneto.app.bean.OrderAppInfoDto;
import com.velneto.app.bean.User;
import com.velneto.app.param.AppContext;
import com.velneto.app.param.AppParam;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class SPFHelper {


	private static final String SPF_NAME_Default 		= "";
	private static final String SPF_NAME_RefreshTimestamp 	= "RefreshTimestamp";
	private static final String SPF_NAME_VersionUpdate 	= "VersionUpdate";
	private static final String SPF_NAME_Advertise             = "Advertise";
	
	private static final String SPF_KEY_Apps 	= "Apps";
	private static final String SPF_KEY_CurUser = "CurUser";
	private static final String SPF_KEY_UnreadNoticCount = "UnreadNoticCount";
	private static final String SPF_KEY_UnreadMsgCount = "UnreadMsgCount";
	private static final String SPF_KEY_Available = "Available";
	private static final String SPF_KEY_UpdateVersion 	= "UpdateVersion";
	private static final String SPF_KEY_UpdateIgnoreVersion 	= "UpdateIgnoreVersion";
	private static final String SPF_KEY_IsUpdate 		= "IsUpdate";
	private static final String SPF_KEY_AutoLoginTime = "AutoLoginTime";
	private static final String SPF_KEY_MsgMenu = "MsgMenu";
	
	public static final String SPF_KEY_RefreTimestmap_Notice 	= "RefreTimestmap_Notice";
	public static final String SPF_KEY_RefreTimestmap_Msg 		= "RefreTimestmap_Msg";
	
	
	
	/**
	 * Nothing is cached; the name only selects which preferences file is opened.
	 */
	private static AppSharedPreferences init(String name){
		return new AppSharedPreferences(AppContext.getContext(), name);
	}
	
	/**
	 * Wipes only the default and timestamp files; version and advertisement data survive.
	 */
	public static void clear(){
		init(SPF_NAME_Default).clear();
		init(SPF_NAME_RefreshTimestamp).clear();
	}
	
	/**
	 * 保存菜单
	 */
	public static boolean saveApps(String appsJson){
		return init(SPF_NAME_Default).save(SPF_KEY_Apps, appsJson);
	}
	
	/**
	 * 获得菜单
	 */
	public static List<OrderAppCategoryInfoDto> getApps(){
		String json = init(SPF_NAME_Default).get(SPF_KEY_Apps);
		List<OrderAppCategoryInfoDto> list = new ArrayList<OrderAppCategoryInfoDto>();
		// A missing or empty value gives an empty list, and a null Gson result is replaced as
		// well, so callers never get null.
		if(!TextUtils.isEmpty(json)){
			Gson gson = new Gson();
			list = gson.fromJson(json, new TypeToken<List<OrderAppCategoryInfoDto>>(){}.getType());
			if(list == null)
				list = new ArrayList<OrderAppCategoryInfoDto>();
		}
		return list;
	}
	
	/**
	 * 获得所有已订阅应用(各分类下的应用合在一起)
	 */
	public static List<OrderAppInfoDto> getApplications(){
		List<OrderAppInfoDto> list = new ArrayList<OrderAppInfoDto>();
		// Apps are merged in category order, and categories with a null app list are skipped.
		for(OrderAppCategoryInfoDto cat : getApps()){
			if(cat.getOrderAppInfoDtos() != null)
				list.addAll(cat.getOrderAppInfoDtos());
		}
		return list;
	}
	
	/**
	 * 保存当前用户
	 */
	public static boolean saveCurUser(String userJson){
		return init(SPF_NAME_Default).save(SPF_KEY_CurUser, userJson);
	}
	
	/**
	 * 获得当前用户
	 */
	public static User getCurUser(){
		String json = init(SPF_NAME_Default).get(SPF_KEY_CurUser);
		Gson gson = new Gson();
		// Gson returns null for null or empty input, so this is null when no user is saved.
		return gson.fromJson(json, User.class);
	}
	
	/**
	 * 保存未读公告
	 */
	public static boolean saveUnreadNotice(int count){
		// Negative counts are clamped, so -2 is stored as "0" and 5 as "5".
		int curCount = count  <= 0 ? 0 : count;
		return init(SPF_NAME_Default).save(SPF_KEY_UnreadNoticCount, String.valueOf(curCount));
	}
	
	/**
	 * 获得未读公告
	 */
	public static int getUnreadNotice(){
		String count = init(SPF_NAME_Default).get(SPF_KEY_UnreadNoticCount);
		// A counter that was never saved reads as 0.
		return TextUtils.isEmpty(count) ? 0 : Integer.valueOf(count);
	}
	
	/**
	 * 保存未读消息
	 */
	public static boolean saveUnreadMsg(int count){
		int curCount = count  <= 0 ? 0 : count;
		return init(SPF_NAME_Default).save(SPF_KEY_UnreadMsgCount, String.valueOf(curCount));
	}
	
	/**
	 * 获得未读消息
	 */
	public static int getUnreadMsg(){
		String count = init(SPF_NAME_Default).get(SPF_KEY_UnreadMsgCount);
		return TextUtils.isEmpty(count) ? 0 : Integer.valueOf(count);
	}
	
	/**
	 * 保存可用电量
	 * @param IntegralJson
	 */
	public static boolean saveAvailable(String IntegralJson){
		return init(SPF_NAME_Default).save(SPF_KEY_Available, IntegralJson);
	}
	
	/**
	 * 获得可用电量
	 */
	public static String getAvailable(){
		String json = init(SPF_NAME_Default).get(SPF_KEY_Available);
		Gson gson = new Gson();
		// The placeholders are label, highlighted value and unit; with nothing saved, the default
		// label, "0" and the default unit fill them.
		String htmlFormat = "<html><p><font color=\"#FFFFFF\">{0}</font><font color=\"#17B0D4\"> {1} </font><font color=\"#FFFFFF\">{2}</font></p></html>";
		IntegralDto integral = gson.fromJson(json, IntegralDto.class);
		return integral == null ? MessageFormat.format(htmlFormat, "可用电量", "0", "度") : 
				MessageFormat.format(htmlFormat, integral.getTitle(), integral.getIntegral(), integral.getUnit());
	}
	
	/**
	 * 获得可用电量数值
	 */
	public static String getAvailableIntegral(){
		String json = init(SPF_NAME_Default).get(SPF_KEY_Available);
		IntegralDto integral = new Gson().fromJson(json, IntegralDto.class);
		// Returns "0" when nothing is saved, otherwise the amount alone with no markup.
		return integral == null ? "0" : String.valueOf(integral.getIntegral());
	}
	
	/**
	 * 保存自动登录有效期(毫秒)
	 */
	public static boolean saveAutoLoginTime(long time){
		return init(SPF_NAME_Default).save(SPF_KEY_AutoLoginTime, String.valueOf(time));
	}
	
	/**
	 * 保存消息菜单
	 */
	public static boolean saveMsgMenu(String menuJson){
		return init(SPF_NAME_Default).save(SPF_KEY_MsgMenu, menuJson);
	}
	
	/**
	 * 获得消息菜单，没有保存过返回null
	 */
	public static List<MsgMenu> getMsgMenu(){
		String json = init(SPF_NAME_Default).get(SPF_KEY_MsgMenu);
		return new Gson().fromJson(json, new TypeToken<List<MsgMenu>>(){}.getType());
	}
	
	/**
	 * 设置最后一次刷新时间
	 */
	public static boolean saveRefreTimestamp(String key,long timeStimp){
		return init(SPF_NAME_RefreshTimestamp).save(key, String.valueOf(timeStimp));
	}
	
	/**
	 * 获得最后一次刷新时间
	 */
	public static long getRefreTimestamp(String key){
		String timestamp = init(SPF_NAME_RefreshTimestamp).get(key);
		// With no stored value this returns the current time instead of 0.
		return TextUtils.isEmpty(timestamp) ? System.currentTimeMillis() : Long.valueOf(timestamp);
	}
	
	/**
	 * 保存最新版本号,并更新IsUpdate
	 */
	public static boolean saveUpdateVersion(String verStr){
		// IsUpdate is rewritten on every path and is false unless both versions are present and
		// the current one compares lower; the raw server string is saved before parsing.
		boolean isUpdate = false;
		if(TextUtils.isEmpty(verStr)){
			return init(SPF_NAME_VersionUpdate).save(SPF_KEY_IsUpdate, String.valueOf(isUpdate));
		}else{
			init(SPF_NAME_VersionUpdate).save(SPF_KEY_UpdateVersion, verStr);
			
			Gson gson = new Gson();
			NewClientVersionDto version = gson.fromJson(verStr, NewClientVersionDto.class);
			if(version == null){
				return init(SPF_NAME_VersionUpdate).save(SPF_KEY_IsUpdate, String.valueOf(isUpdate));
			}else{
				String curVer = AppParam.getInstance().getVersionName();
				if(TextUtils.isEmpty(curVer) || TextUtils.isEmpty(version.getVersion())){
					return init(SPF_NAME_VersionUpdate).save(SPF_KEY_IsUpdate, String.valueOf(isUpdate));
				}else{
					// Example: current "2.0.1" and server "2.1" compare at the second segment as 0
					// < 1, so isUpdate is true.
					isUpdate =  compareVersion(curVer, version.getVersion()) < 0 ? true : false;
					return init(SPF_NAME_VersionUpdate).save(SPF_KEY_IsUpdate, String.valueOf(isUpdate));
				}
			}
		}
	}
	
	/**
	 * 按点分段比较版本号，数字段按数值比较（1.10比1.9新），缺的段按0算
	 */
	private static int compareVersion(String v1, String v2){
		// The dot is escaped because split takes a regular expression.
		String[] a = v1.split("\\."), b = v2.split("\\.");
		for(int i = 0; i < Math.max(a.length, b.length); i++){
			String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
			// BigInteger handles all-digit segments of any length without overflow; any other pair
			// falls back to String order, e.g. "2a" against "10" is positive because '2' sorts
			// after '1'.
			int c = x.matches("\\d+") && y.matches("\\d+") ? new BigInteger(x).compareTo(new BigInteger(y)) : x.compareTo(y);
			if(c != 0)
				return c;
		}
		return 0;
	}
	
	/**
	 * 获得是否有新版本
	 */
	public static boolean isUpdateVersion(){
		String isUpdate = init(SPF_NAME_VersionUpdate).get(SPF_KEY_IsUpdate);
		// An unset flag reads as false.
		return TextUtils.isEmpty(isUpdate) ? false : Boolean.valueOf(isUpdate);
	}
	
	/**
	 * 获得最新版本信息
	 */
	public static NewClientVersionDto getUpdateVersion(){
		String verStr = init(SPF_NAME_VersionUpdate).get(SPF_KEY_UpdateVersion);
		Gson gson = new Gson();
		return gson.fromJson(verStr, NewClientVersionDto.class);
	}
	
	/**
	 * Stores the whole version object as JSON in the version file, under a key separate from the
	 * latest version.
	 */
	public static boolean saveIgnoreVersion(NewClientVersionDto version){
		Gson gson = new Gson();
		String verStr = gson.toJson(version);
		return init(SPF_NAME_VersionUpdate).save(SPF_KEY_UpdateIgnoreVersion, verStr);
	}
	/**
	 * 获得忽略版本号
	 */
	public static NewClientVersionDto getIgnoreVersion(){
		String verStr = init(SPF_NAME_VersionUpdate).get(SPF_KEY_UpdateIgnoreVersion);
		Gson gson = new Gson();
		return gson.fromJson(verStr, NewClientVersionDto.class);
	}
	
	/**
	 * Writes two keys: the list key gets this entry appended and the plain key is overwritten. For
	 * enterprise 7 and type 2 these are "7_2_list" and "7_2". A null dto writes nothing, and the
	 * result is that of the second save only.
	 */
	public static boolean saveAdvertise(int enterpriseId,AdvertisemenDto dto){
		if(dto == null)
			return false;
		
		Gson gson = new Gson();
		String json = gson.toJson(dto);
		// 同类型的广告另存一个列表，供getAdvertiseList读取
		String listKey = enterpriseId+"_"+dto.getType()+"_list";
		List<AdvertisemenDto> list = readAdvertiseList(listKey);
		list.add(dto);
		init(SPF_NAME_Advertise).save(listKey, gson.toJson(list));
		return init(SPF_NAME_Advertise).save(enterpriseId+"_"+dto.getType(), json);
	}
	
	/**
	 * 获得该类型已保存的全部广告(按保存顺序)，没有时为空列表
	 */
	public static List<AdvertisemenDto> getAdvertiseList(int enterpriseId,int type){
		return readAdvertiseList(enterpriseId+"_"+type+"_list");
	}
	
	private static List<AdvertisemenDto> readAdvertiseList(String key){
		String json = init(SPF_NAME_Advertise).get(key);
		List<AdvertisemenDto> list = new Gson().fromJson(json, new TypeToken<List<AdvertisemenDto>>(){}.getType());
		// A missing key yields an empty mutable list, so saveAdvertise can append to it directly.
		return list == null ? new ArrayList<AdvertisemenDto>() : list;
	}
	
	public static AdvertisemenDto getAdvertise(int enterpriseId,int type){
		String json = init(SPF_NAME_Advertise).get(enterpriseId+"_"+type);
		Gson gson = new Gson();
		// Gives the latest advertisement saved for this enterprise and type, or null if there is
		// none.
		return gson.fromJson(json, AdvertisemenDto.class);
	}
	
	/**
	 * Removes both the single and the list keys for every enterprise and type at once.
	 */
	public static boolean clearAdvertise(){
		return init(SPF_NAME_Advertise).clear();
	}
}
