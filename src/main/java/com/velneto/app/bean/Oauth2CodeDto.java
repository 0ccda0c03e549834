/*
 * Read-only wrapper around a single authorization code string.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * 鉴权码
 */
public class Oauth2CodeDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	public String getCode() {
		return code;
	}
}
