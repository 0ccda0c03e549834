/*
 * Read-only current-user record: ids, real name, enterprise, department, avatar and the show-home
 * flag.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * 当前用户
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private int Id;
	private String RealName;
	private int EnterpriseId;
	private String EnterpriseName;
	private int DepartmentId;
	private String HeadImg;
	private boolean IsShowIndex; // 是否显示首页

	public int getId() {
		return Id;
	}
	public String getRealName() {
		return RealName;
	}
	/**
	 * getRealname, getEnterpriseid and getHeadimg are lower-cased second getters over the same
	 * fields, so both spellings always agree; the department id has only getDepartmentid.
	 */
	public String getRealname() {
		return RealName;
	}
	public int getEnterpriseId() {
		return EnterpriseId;
	}
	public int getEnterpriseid() {
		return EnterpriseId;
	}
	public String getEnterpriseName() {
		return EnterpriseName;
	}
	public int getDepartmentid() {
		return DepartmentId;
	}
	public String getHeadImg() {
		return HeadImg;
	}
	public String getHeadimg() {
		return HeadImg;
	}
	/**
	 * Named getIsShowIndex rather than isShowIndex, so JavaBeans introspection sees a property
	 * called isShowIndex.
	 */
	public boolean getIsShowIndex() {
		return IsShowIndex;
	}
}
