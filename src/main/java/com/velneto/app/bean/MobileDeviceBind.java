/*
 * Mutable record linking a push device token and device type code to a user id, with a getter and
 * a setter for each of the three fields. The two ints stay 0 until set.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * 推送设备所属人
 */
public class MobileDeviceBind implements Serializable {

	private static final long serialVersionUID = 1L;

	private int UserID;
	private String DeviceToken;
	private int MobileDeviceType;

	public int getUserID() {
		return UserID;
	}
	public void setUserID(int userID) {
		UserID = userID;
	}
	public String getDeviceToken() {
		return DeviceToken;
	}
	public void setDeviceToken(String deviceToken) {
		DeviceToken = deviceToken;
	}
	public int getMobileDeviceType() {
		return MobileDeviceType;
	}
	public void setMobileDeviceType(int mobileDeviceType) {
		MobileDeviceType = mobileDeviceType;
	}
}
