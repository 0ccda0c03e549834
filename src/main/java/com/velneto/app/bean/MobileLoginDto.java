/*
 * Read-only reply carrying a success flag, a code and a message. code is a String even when it
 * holds a countdown, so callers must parse it to get a number.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * 登录及动态密码返回
 */
public class MobileLoginDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean issuccess;
	private String code; // 登录为鉴权码，获取验证码为倒计时秒数
	private String message;

	public boolean isIssuccess() {
		return issuccess;
	}
	public String getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	}
}
