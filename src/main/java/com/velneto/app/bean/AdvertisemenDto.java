/*
 * Describes one advertisement: its display kind, images, link target and validity window. Only the
 * two date fields have setters, so they are the only values this class lets callers rewrite.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * 广告
 */
public class AdvertisemenDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String AdId;
	/**
	 * Type is an int while LinkType is a String, so their codes differ in form: 1 versus "1".
	 */
	private int Type; // 1=弹框，2=列表置顶
	private String Img; // 轮播图片
	private String FilePath; // 缓存图片
	private String LinkType; // 1=H5应用，其他=原生应用
	private String Html5Url;
	private String AndroidUrl;
	private String ConsumerKey;
	private String Url;
	/**
	 * Example: "/Date(1000+0800)/" holds the milliseconds 1000, and after the setter runs the
	 * field holds just "1000".
	 */
	private String StartDateTime; // /Date(毫秒+0800)/，保存时为毫秒
	/**
	 * Uses the same format and setter treatment as StartDateTime.
	 */
	private String EndDateTime;

	public String getAdId() {
		return AdId;
	}
	public int getType() {
		return Type;
	}
	public String getImg() {
		return Img;
	}
	public String getFilePath() {
		return FilePath;
	}
	public String getLinkType() {
		return LinkType;
	}
	public String getHtml5Url() {
		return Html5Url;
	}
	public String getAndroidUrl() {
		return AndroidUrl;
	}
	public String getConsumerKey() {
		return ConsumerKey;
	}
	public String getUrl() {
		return Url;
	}
	public String getStartDateTime() {
		return StartDateTime;
	}
	public void setStartDateTime(String startDateTime) {
		StartDateTime = startDateTime;
	}
	public String getEndDateTime() {
		return EndDateTime;
	}
	public void setEndDateTime(String endDateTime) {
		EndDateTime = endDateTime;
	}
}
