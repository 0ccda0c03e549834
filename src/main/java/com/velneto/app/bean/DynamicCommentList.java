/*
 * Wraps a list of comments. Each ListBean gives the publisher's name, organisation and avatar URL,
 * the text and the submission time. Everything is read-only here.
 */
package com.velneto.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 爆报评论列表
 */
public class DynamicCommentList implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null unless something assigns it, because the class has no setter.
	 */
	private List<ListBean> list;

	public List<ListBean> getList() {
		return list;
	}

	/**
	 * 一条评论
	 */
	public static class ListBean implements Serializable {

		private static final long serialVersionUID = 1L;

		private String publisherName;
		private String publisherOrganName; // 机构部门名称
		private String content;
		/**
		 * Held as a long, so it can go straight to date formatting without parsing, unlike the
		 * String times in ActivityDto.
		 */
		private long submittedTime; // 毫秒
		private String publisherImageUrl;

		public String getPublisherName() {
			return publisherName;
		}
		public String getPublisherOrganName() {
			return publisherOrganName;
		}
		public String getContent() {
			return content;
		}
		public long getSubmittedTime() {
			return submittedTime;
		}
		public String getPublisherImageUrl() {
			return publisherImageUrl;
		}
	}
}
