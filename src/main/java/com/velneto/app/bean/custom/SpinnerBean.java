/*
 * Immutable option pair: the constructor sets key and value, and there are no setters.
 * LoginTypeAdapter shows getKey() as the row text.
 */
package com.velneto.app.bean.custom;

import java.io.Serializable;

/**
 * 下拉选项：显示文字与取值
 */
public class SpinnerBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public SpinnerBean(String key, String value) {
		this.key = key;
		this.value = value;
	}

	private String key;
	private String value;

	public String getKey() {
		return key;
	}
	public String getValue() {
		return value;
	}
}
