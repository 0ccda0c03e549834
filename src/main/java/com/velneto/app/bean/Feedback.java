/*
 * Write-only request body for a feedback post: message content plus the user's e-mail, QQ number,
 * id and real name. UserId is an int, so leaving it unset gives 0 rather than null.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * 意见反馈，提交参数对象
 */
public class Feedback implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Content;
	private String UserEMail;
	private String UserQQ;
	private int UserId;
	private String UserRealName;

	public void setContent(String content) {
		Content = content;
	}
	public void setUserEMail(String userEMail) {
		UserEMail = userEMail;
	}
	public void setUserQQ(String userQQ) {
		UserQQ = userQQ;
	}
	public void setUserId(int userId) {
		UserId = userId;
	}
	public void setUserRealName(String userRealName) {
		UserRealName = userRealName;
	}
}
