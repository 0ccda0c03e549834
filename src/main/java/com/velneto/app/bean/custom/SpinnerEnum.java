/*
 * Supplies the filter choices for the notice and message dropdowns, each pairing a text label as
 * key with a string code as value. getNoticeList and getMessageList build fresh lists of their
 * group in order, and getMsgEnum maps a numeric urgency code back to a message constant.
 */
package com.velneto.app.bean.custom;

import java.util.ArrayList;
import java.util.List;

public enum SpinnerEnum {
	/**
	 * 全部
	 */
	Notice_All("全部","-1"), 
	/**
	 *  本单位
	 */
	Notice_CurUnit("本单位","1"), 
	/**
	 * 上级
	 */
	Notice_Superiors("上级","0"), 
	/**
	 * 全部
	 */
	Msg_All("全部","-1"), 
	/**
	 * 紧急度高
	 */
	Msg_High("紧急度高","2"), 
	/**
	 * 紧急度中
	 */
	Msg_Middle("紧急度中","1"), 
	/**
	 * 紧急度低
	 */
	Msg_Low("紧急度低","0");   
	
	
	private String key;
	private String value;

	private SpinnerEnum(String key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key
	 *            the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	
	/**
	 * 根据Id获取枚举对象
	 */
	public static SpinnerEnum getMsgEnum(int id){
		SpinnerEnum en = null;
		switch (id) {
		case -1:
			en = Msg_All;
			break;
		case 2:
			en = Msg_High;
			break;
		case 1:
			en = Msg_Middle;
			break;			
		case 0:
			en = Msg_Low;
			break;			
		}
		return en;
	}

	
	/**
	 * Builds a new list on each call, so a caller may change it without affecting other callers.
	 */
	public static List<SpinnerEnum> getNoticeList(){
		List<SpinnerEnum> list = new ArrayList<SpinnerEnum>();
		list.add(Notice_All);
		list.add(Notice_CurUnit);
		list.add(Notice_Superiors);
		return list;
	}

	public static List<SpinnerEnum> getMessageList(){
		List<SpinnerEnum> list = new ArrayList<SpinnerEnum>();
		list.add(Msg_All);
		list.add(Msg_High);
		list.add(Msg_Middle);
		list.add(Msg_Low);
		return list;
	}
}
