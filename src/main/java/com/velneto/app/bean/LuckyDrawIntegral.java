/*
 * Result of a lucky-draw request: a String status code and a nested DataBean with the points won
 * and whether the draw activity has ended. data is an object reference and stays null if unset.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * 幸运抽奖积分，code为"0"表示成功
 */
public class LuckyDrawIntegral implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private DataBean data;

	public String getCode() {
		return code;
	}
	public DataBean getData() {
		return data;
	}

	/**
	 * 抽奖数据
	 */
	public static class DataBean implements Serializable {

		private static final long serialVersionUID = 1L;

		private boolean actOver; // true表示抽奖活动已结束
		private int integral;

		public boolean isActOver() {
			return actOver;
		}
		public int getIntegral() {
			return integral;
		}
	}
}
