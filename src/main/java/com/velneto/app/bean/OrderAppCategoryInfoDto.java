/*
 * Read-only app category: name, image, description and the list of OrderAppInfoDto apps it groups.
 * The app list is returned as the stored reference and is null if never assigned.
 */
package com.velneto.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 应用分类
 */
public class OrderAppCategoryInfoDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String CategoryName;
	private String CategoryImg;
	private String Description;
	private List<OrderAppInfoDto> OrderAppInfoDtos;

	public String getCategoryName() {
		return CategoryName;
	}
	public String getCategoryImg() {
		return CategoryImg;
	}
	public String getDescription() {
		return Description;
	}
	public List<OrderAppInfoDto> getOrderAppInfoDtos() {
		return OrderAppInfoDtos;
	}
}
