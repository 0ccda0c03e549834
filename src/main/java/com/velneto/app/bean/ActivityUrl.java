/*
 * Pairs a jump address with a String type code that says how the address is to be opened.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * 活动跳转地址，type：1=微网站，9=直接拼接鉴权码
 */
public class ActivityUrl implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String url;

	public String getType() {
		return type;
	}
	public String getUrl() {
		return url;
	}
}
