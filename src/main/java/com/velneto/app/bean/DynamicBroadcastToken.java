/*
 * Read-only wrapper around a single access token string; no setter assigns it.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * 爆报访问令牌
 */
public class DynamicBroadcastToken implements Serializable {

	private static final long serialVersionUID = 1L;

	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}
}
