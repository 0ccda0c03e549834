/*
 * Enumerates the areas an advertisement can come from, each tagged with a numeric id.
 */
package com.velneto.app.bean;

/**
 * 广告来源区域
 *
 */
public enum AdvertisemenType {
	Fullscreen(1), 
	/**
	 * 列表置顶
	 */
	AppListPageTop(2);

	@SuppressWarnings("unused")
	private int id;

	AdvertisemenType(int id) {
		this.id = id;
	}	
}
