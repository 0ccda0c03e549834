/*
 * Holds one page of activities: the page number, the total count across all pages, and this page's
 * entries; total counts every entry, not just those in data.
 */
package com.velneto.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 最新活动分页
 */
public class ActivityPage implements Serializable {

	private static final long serialVersionUID = 1L;

	private int page; // 当前页，从1开始
	private int total; // 总条数
	private List<ActivityDto> data;

	public int getPage() {
		return page;
	}
	public int getTotal() {
		return total;
	}
	public List<ActivityDto> getData() {
		return data;
	}
}
