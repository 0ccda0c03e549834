/*
 * Carries one push notification's title, description, type and object id as plain strings with
 * getters and setters. Being Serializable lets it be put into a Bundle or an Intent extra.
 */
package com.velneto.app.push;

import java.io.Serializable;

/**
 * 推送消息，messagetype："0"=公告，"1"=消息
 */
public class PushMessageBean implements Serializable {

	/**
	 * A fixed version id keeps serialized instances readable as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String description;
	private String messagetype;
	private String objectid;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getMessagetype() {
		return messagetype;
	}
	public void setMessagetype(String messagetype) {
		this.messagetype = messagetype;
	}
	public String getObjectid() {
		return objectid;
	}
	public void setObjectid(String objectid) {
		this.objectid = objectid;
	}
}
