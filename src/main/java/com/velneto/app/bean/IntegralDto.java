/*
 * Read-only title, amount and unit for display; the amount is a String, so any arithmetic needs
 * parsing first.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * 可用电量（积分）
 */
public class IntegralDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Title;
	private String Integral;
	private String Unit;

	public String getTitle() {
		return Title;
	}
	public String getIntegral() {
		return Integral;
	}
	public String getUnit() {
		return Unit;
	}
}
