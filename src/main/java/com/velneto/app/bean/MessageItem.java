/*
 * One item of a picture-and-text message: id, owning message id, title, summary, picture and its
 * show flag, source link and HTML body. Only ItemId and ItemContent have setters, so those are the
 * only fields this class lets callers fill in afterwards.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * 图文消息的一项
 */
public class MessageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ItemId;
	private String MessageId;
	private String Title;
	private String Summary;
	private String PicUrl;
	private boolean ShowPic;
	private String Url; // 原文链接
	private String ItemContent; // html内容

	public String getItemId() {
		return ItemId;
	}
	public void setItemId(String itemId) {
		ItemId = itemId;
	}
	public String getMessageId() {
		return MessageId;
	}
	public String getTitle() {
		return Title;
	}
	public String getSummary() {
		return Summary;
	}
	public String getPicUrl() {
		return PicUrl;
	}
	public boolean isShowPic() {
		return ShowPic;
	}
	public String getUrl() {
		return Url;
	}
	public String getItemContent() {
		return ItemContent;
	}
	public void setItemContent(String itemContent) {
		ItemContent = itemContent;
	}
}
