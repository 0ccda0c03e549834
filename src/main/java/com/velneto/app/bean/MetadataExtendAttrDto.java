/*
 * Serializable holder for one extended attribute of a metadata record: its id, name, value, meta
 * type, type code, owning metadata id and privacy value, each reached through a plain getter and
 * setter.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * (元数据)扩展属性
 * 
 */
public class MetadataExtendAttrDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Fields use capitalized names, so the setters can assign without this and still not be
	 * shadowed by their lowercase parameters.
	 */
	private int Id;
	private String AttrName;
	private String AttrValue;// 属性值
	private int MetaType;
	private String AttrTypeCode;
	private int Metadata;// 元数据Id
	private int Privacy;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getAttrName() {
		return AttrName;
	}

	public void setAttrName(String attrName) {
		AttrName = attrName;
	}

	public String getAttrValue() {
		return AttrValue;
	}

	public void setAttrValue(String attrValue) {
		AttrValue = attrValue;
	}

	public int getMetaType() {
		return MetaType;
	}

	public void setMetaType(int metaType) {
		MetaType = metaType;
	}

	public String getAttrTypeCode() {
		return AttrTypeCode;
	}

	public void setAttrTypeCode(String attrTypeCode) {
		AttrTypeCode = attrTypeCode;
	}

	public int getMetadata() {
		return Metadata;
	}

	public void setMetadata(int metadata) {
		Metadata = metadata;
	}

	public int getPrivacy() {
		return Privacy;
	}

	public void setPrivacy(int privacy) {
		Privacy = privacy;
	}

}
