/*
 * Read-only version information, except for fullurl, the one field with a setter, so the download
 * address can be replaced after the object is filled. The getter isIsforce keeps the field name
 * isforce after its "is" prefix.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * 最新版本信息
 */
public class NewClientVersionDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String version;
	private String fullurl; // 安装包地址
	private String remark;
	private String tips;
	private boolean isforce; // 是否强制更新

	public String getVersion() {
		return version;
	}
	public String getFullurl() {
		return fullurl;
	}
	public void setFullurl(String fullurl) {
		this.fullurl = fullurl;
	}
	public String getRemark() {
		return remark;
	}
	public String getTips() {
		return tips;
	}
	public boolean isIsforce() {
		return isforce;
	}
}
