/*
 * Mutable record of a remembered login: id, name, password, password type, last update time and
 * mobile number. mobile can be set, but this class offers no getter for it.
 */
package com.velneto.app.bean.custom;

import java.io.Serializable;

/**
 * 记住的登录用户（DB_LoginUser）
 */
public class LoginUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String password;
	private int type; // 0=固定密码，1=动态密码
	/**
	 * A long, so millisecond timestamps fit without overflow.
	 */
	private long updateTime;
	private String mobile;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
