/*
 * Holds a single flag reporting whether a feedback submission succeeded; it is read-only here.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * 反馈提交结果
 */
public class CreateFeedbackResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean Result;

	public boolean isResult() {
		return Result;
	}
}
