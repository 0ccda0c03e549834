/*
 * Holds one activity entry: subject, time range, image, publisher and its jump addresses. Only the
 * empty flag has a setter, so it is the one field this class lets callers change.
 */
package com.velneto.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 最新活动
 */
public class ActivityDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String subject; // 标题
	/**
	 * The milliseconds are held as a String, so they must be parsed before any time arithmetic.
	 */
	private String start_time; // 开始时间（毫秒）
	private String end_time; // 结束时间（毫秒）
	private String image;
	private String publisher_organ; // 发布机构
	private String publisher_department; // 发布部门
	private String consumer_key;
	/**
	 * Holds several addresses, each tagged with an ActivityUrl type code.
	 */
	private List<ActivityUrl> urls;
	/**
	 * Defaults to false, so only entries explicitly given setEmpty(true) act as the placeholder.
	 */
	private boolean empty; // 空列表占位

	public String getSubject() {
		return subject;
	}
	public String getStart_time() {
		return start_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public String getImage() {
		return image;
	}
	public String getPublisher_organ() {
		return publisher_organ;
	}
	public String getPublisher_department() {
		return publisher_department;
	}
	public String getConsumer_key() {
		return consumer_key;
	}
	public List<ActivityUrl> getUrls() {
		return urls;
	}
	public boolean isEmpty() {
		return empty;
	}
	public void setEmpty(boolean empty) {
		this.empty = empty;
	}
}
