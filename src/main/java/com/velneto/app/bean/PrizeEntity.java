/*
 * Read-only prize record: winner name, prize name, image and creation time. createTime is kept as
 * the raw wrapped text, so the milliseconds must be cut out before use.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * 中奖记录
 */
public class PrizeEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;
	private String prizeName;
	private String image;
	private String createTime; // /Date(毫秒)/

	public String getUserName() {
		return userName;
	}
	public String getPrizeName() {
		return prizeName;
	}
	public String getImage() {
		return image;
	}
	public String getCreateTime() {
		return createTime;
	}
}
