/*
 * Carries the POST body for logging in by SMS: the phone number as user name and the one-time
 * password. The response type defaults to code, the client id to 1000 and the error count to 0,
 * and callers may override any of them through the setters.
 */
package com.velneto.app.bean;

/**
 * 短信登录，post参数对象
 * 
 */
public class MobileLoginPostDto {
	/**
	 * <para>登录的手机号</para>
	 */
	private String UserName;
	/**
	 * <para>动态密码</para>
	 */
	private String Password;
	
	/**
	 * <para>默认code</para>
	 */
	private String ResponseType = "code";
	
	/**
	 * <para>默认1000</para>
	 */
	private String ClientId = "1000";
	
	/**
	 * <para>登录错误次数，默认0</para>
	 */
	private int LoginErrorCount = 0;

	public String getClientId() {
		return ClientId;
	}

	public void setClientId(String clientId) {
		ClientId = clientId;
	}

	public int getLoginErrorCount() {
		return LoginErrorCount;
	}

	/**
	 * No range check; a negative count is stored as given.
	 */
	public void setLoginErrorCount(int loginErrorCount) {
		LoginErrorCount = loginErrorCount;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getResponseType() {
		return ResponseType;
	}

	public void setResponseType(String responseType) {
		ResponseType = responseType;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

}
