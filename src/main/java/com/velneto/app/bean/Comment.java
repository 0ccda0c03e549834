/*
 * Write-only request body for posting a comment: the content id, comment text and category code
 * are set but never read in this class.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * 爆报评论，提交参数对象
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String contentId;
	private String comment;
	private String categoryCode;

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}
}
