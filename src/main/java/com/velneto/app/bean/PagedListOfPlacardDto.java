/*
 * Read-only page of PlacardDto notices that keeps only the Content list, which is null when never
 * assigned.
 */
package com.velneto.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 公告分页
 */
public class PagedListOfPlacardDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PlacardDto> Content;

	public List<PlacardDto> getContent() {
		return Content;
	}
}
