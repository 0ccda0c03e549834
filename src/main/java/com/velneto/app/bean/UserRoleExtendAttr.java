/*
 * Holds one role attribute as a code and string value pair, each with a plain getter and setter.
 */
package com.velneto.app.bean;

/**
 * 用户角色扩展属性
 * 
 */
public class UserRoleExtendAttr {
	private String AttrCode;
	private String AttrValue;
	public String getAttrCode() {
		return AttrCode;
	}
	public void setAttrCode(String attrCode) {
		AttrCode = attrCode;
	}
	public String getAttrValue() {
		return AttrValue;
	}
	public void setAttrValue(String attrValue) {
		AttrValue = attrValue;
	}
}
