/*
 * Read-only entry of the message menu, apart from the empty placeholder flag, which has a setter.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * 消息菜单
 */
public class MsgMenu implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A String code, so compare it with equals("1"), not ==.
	 */
	private String menuId; // "1"=内部消息详情，"0"=通知
	private String notification;
	private String notificationId;
	/**
	 * A boxed Integer, so it is null when absent; unboxing it into an int without a null check
	 * throws NullPointerException.
	 */
	private Integer unreadCount;
	private String url;
	private String consumerKey;
	private String name; // 菜单名称
	private boolean empty; // 空列表占位

	public String getMenuId() {
		return menuId;
	}
	public String getNotification() {
		return notification;
	}
	public String getNotificationId() {
		return notificationId;
	}
	public Integer getUnreadCount() {
		return unreadCount;
	}
	public String getUrl() {
		return url;
	}
	public String getConsumerKey() {
		return consumerKey;
	}
	public String getName() {
		return name;
	}
	public boolean isEmpty() {
		return empty;
	}
	public void setEmpty(boolean empty) {
		this.empty = empty;
	}
}
