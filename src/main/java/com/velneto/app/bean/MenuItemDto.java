/*
 * Mutable row model for the right-hand menu: label text, a drawable resource id and a red-dot
 * flag, each with a getter and a setter. icon stays 0 until set, and 0 is not a valid resource id.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * 右侧菜单项
 */
public class MenuItemDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String text;
	private int icon; // drawable资源id
	private boolean show; // 是否显示红点

	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public int getIcon() {
		return icon;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
	public boolean isShow() {
		return show;
	}
	public void setShow(boolean show) {
		this.show = show;
	}
}
