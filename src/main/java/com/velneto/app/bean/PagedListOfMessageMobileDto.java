/*
 * Read-only page of messages that keeps only the Content list, with no page number or total; the
 * list is null if never assigned.
 */
package com.velneto.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 消息分页
 */
public class PagedListOfMessageMobileDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<MessageMobileDto> Content;

	public List<MessageMobileDto> getContent() {
		return Content;
	}
}
