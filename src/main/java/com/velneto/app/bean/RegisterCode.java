/*
 * Read-only registration reply with an int status code and a message. code defaults to 0 if unset,
 * which is the same value as success.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * 注册返回，code：0=成功，80009=注册失败，500=服务异常
 */
public class RegisterCode implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private String message;

	public int getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	}
}
