/*
 * Single in-memory store for session state: the current user, app version, update and storage
 * flags, the ordered app list, HTML5 authorization and the login token. Some getters fill
 * themselves lazily: the user and app list are loaded from SPFHelper storage and the version name
 * comes from BusLogic. setCurUser resets the HTML5 authorization flag, and cleanParam clears the
 * session while keeping the version name and both update flags.
 */
package com.velneto.app.param;

import android.text.TextUtils;

import com.velneto.app.bean.AccessTokenDto;
import com.velneto.app.bean.OrderAppCategoryInfoDto;
import com.velneto.app.bean.User;
import com.velneto.app.logic.BusLogic;
import com.velneto.app.spf.SPFHelper;

import java.util.List;

/**
 * 功能：获取全局变量
 * 
 * 
 */
public class AppParam {
    private static AppParam instance;
    private User curUser;
    private String versionName;

    private boolean isSetUserToLocalStonge = false;// 是否已将用户设置到本地存取
    private boolean isUpdateLater = false;// 是否是等待下载
    private boolean isUpdating = false;

    /**
     * Tied to the current user: setCurUser and cleanParam both reset it to false.
     */
    private boolean isHtmlAppAuthorSucceed = false;// HTML5应用是否已经授权

    private List<OrderAppCategoryInfoDto> appList;

    private AccessTokenDto mAccessTokenDto;// 登录时oauth返回的令牌

    private AppParam() {
    };

    public static AppParam getInstance() {
	if (instance == null) {
	    instance = new AppParam();
	}
	return instance;
    }

    public User getCurUser() {
	if (curUser == null) {
	    // If storage has no user either, null is returned and the load is tried again on the next
	    // call.
	    curUser = SPFHelper.getCurUser();
	}
	return curUser;
    }

    public void setCurUser(User curUser) {
	// Any user change, including setting the same user, forces HTML5 apps to be authorized again.
	isHtmlAppAuthorSucceed = false;
	this.curUser = curUser;
    }

    public String getVersionName() {
	// A null or empty name triggers the lookup, so it runs again until a non-empty name is found.
	if (TextUtils.isEmpty(versionName)) {
	    versionName = BusLogic.getVersionName(AppContext.getContext());
	}
	return versionName;
    }

    public boolean isSetUserToLocalStonge() {
	return isSetUserToLocalStonge;
    }

    public void setSetUserToLocalStonge(boolean isSetUserToLocalStonge) {
	this.isSetUserToLocalStonge = isSetUserToLocalStonge;
    }

    public boolean isUpdateLater() {
	return isUpdateLater;
    }

    public void setUpdateLater(boolean isUpdateLater) {
	this.isUpdateLater = isUpdateLater;
    }

    public boolean isUpdating() {
	return isUpdating;
    }

    public void setUpdating(boolean isUpdating) {
	this.isUpdating = isUpdating;
    }

    public List<OrderAppCategoryInfoDto> getAppList() {
	// An empty list counts as missing, so it is reloaded from storage on every call until storage
	// returns items.
	if (appList == null || appList.isEmpty()) {
	    appList = SPFHelper.getApps();
	}
	return appList;
    }

    public AccessTokenDto getmAccessTokenDto() {
	return mAccessTokenDto;
    }

    public void setmAccessTokenDto(AccessTokenDto mAccessTokenDto) {
	this.mAccessTokenDto = mAccessTokenDto;
    }

    public boolean isHtmlAppAuthorSucceed() {
	return isHtmlAppAuthorSucceed;
    }

    public void setHtmlAppAuthorSucceed(boolean isHtmlAppAuthorSucceed) {
	this.isHtmlAppAuthorSucceed = isHtmlAppAuthorSucceed;
    }

    /**
     * 功能：清除参数
     */
    public void cleanParam() {
	// Setting curUser to null means the next getCurUser reloads the user from storage instead of
	// returning nothing.
	this.curUser = null;
	this.isSetUserToLocalStonge = false;
	this.appList = null;
	this.isHtmlAppAuthorSucceed = false;
	this.mAccessTokenDto = null;
    }

}
