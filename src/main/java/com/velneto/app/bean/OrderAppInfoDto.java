/*
 * Read-only description of one app the user may open: id, code, name, logo, description, package,
 * consumer key, target mode, auth mode and two addresses.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * 可访问应用
 */
public class OrderAppInfoDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private int AppId;
	private String AppCode;
	private String AppName;
	private String AppLogo;
	private String AppDescription;
	private String PackageName;
	private String ConsumerKey;
	private int TargetMode; // 4=H5，5=原生
	private int AppPact; // 鉴权方式，0=OAuth
	private String Url;
	private String ViewUrl;

	/**
	 * getAppname, getApplogo and getPackagename are differently cased second getters over the same
	 * fields as getAppName, getAppLogo and getPackageName, so both spellings always return the
	 * same value; the id has only getAppid.
	 */
	public int getAppid() {
		return AppId;
	}
	public String getAppCode() {
		return AppCode;
	}
	public String getAppName() {
		return AppName;
	}
	public String getAppname() {
		return AppName;
	}
	public String getAppLogo() {
		return AppLogo;
	}
	public String getApplogo() {
		return AppLogo;
	}
	public String getAppDescription() {
		return AppDescription;
	}
	public String getPackageName() {
		return PackageName;
	}
	public String getPackagename() {
		return PackageName;
	}
	public String getConsumerKey() {
		return ConsumerKey;
	}
	public int getTargetMode() {
		return TargetMode;
	}
	public int getAppPact() {
		return AppPact;
	}
	public String getUrl() {
		return Url;
	}
	public String getViewUrl() {
		return ViewUrl;
	}
}
