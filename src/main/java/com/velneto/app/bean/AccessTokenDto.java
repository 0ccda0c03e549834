/*
 * Read-only holder of an access token and the user id it belongs to; no setter or constructor in
 * this class assigns them.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * oauth认证返回的访问令牌
 */
public class AccessTokenDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String access_token;
	private int uid; // 用户id

	public String getAccess_token() {
		return access_token;
	}
	public int getUid() {
		return uid;
	}
}
