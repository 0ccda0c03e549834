/*
 * Holds one notice as a serializable bean and defines the local database table it is stored in.
 * The column-name constants feed CREATE_SQL, so renaming a constant renames its column. The table
 * has one column per scalar field but none for the attachment list. NoticeAttachmentDto's own
 * table has a notice id column that can link attachment rows back to a notice. IF NOT EXISTS means
 * schema edits made here do not alter a table that already exists.
 */
package com.velneto.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 公告
 * 
 */
public class PlacardDto implements Serializable {

	/**
	 * Changing it makes notices serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	public static final String TABLE_NAME 				= "DB_Placard";
	public static final String ID 						= "C_ID";
	public static final String TITLE 					= "C_TITLE";
	public static final String CONTENT 					= "C_CONTENT";
	public static final String CREADTED 				= "C_CREADTED";
	public static final String MODIFIED 				= "C_MODIFIED";
	public static final String MODIFIED_TICK 			= "C_MODIFIED_TICK";
	public static final String USER					= "C_USER";
	public static final String USERNAME				= "C_USERNAME";
	public static final String ENTERPRISE				= "C_ENTERPRISE";
	public static final String ENTERPRISE_NAME			= "C_ENTERPRISE_NAME";
	public static final String IS_SPERIORS				= "C_IS_SPERIORS";
	public static final String IS_RELEASE				= "C_IS_RELEASE";
	public static final String IS_READ					= "C_IS_READ";
	public static final String READERS					= "C_READERS";
	public static final String TOTAL_COUNT				= "C_TOTAL_COUNT";
	public static final String DESC						= "C_DESC";
	
	/**
	 * Lists the scalar fields in declaration order, so ModifiedTick becomes C_MODIFIED_TICK LONG
	 * and the three flags become BOOLEAN columns.
	 */
	public static final String CREATE_SQL = "CREATE"
			+ " TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ ID + " INTEGER,"
			+ TITLE + " VARCHAR,"
			+ CONTENT + " VARCHAR,"
			+ CREADTED + " VARCHAR,"
			+ MODIFIED + " VARCHAR,"
			+ MODIFIED_TICK + " LONG,"
			+ USER + " INTEGER,"
			+ USERNAME + " VARCHAR,"
			+ ENTERPRISE + " INTEGER,"
			+ ENTERPRISE_NAME + " VARCHAR,"
			+ IS_SPERIORS + " BOOLEAN,"
			+ IS_RELEASE + " BOOLEAN,"
			+ IS_READ + " BOOLEAN,"
			+ READERS + " VARCHAR,"
			+ TOTAL_COUNT + " INTEGER,"
			+ DESC + " VARCHAR"					
			+ ")";
	
	
	private int Id;
	private String Title;
	private String Content;
	private String Created;
	private String Modified;
	/**
	 * Numeric form of the modification time, kept beside the Modified string; the setters do not
	 * keep the two in sync.
	 */
	private long ModifiedTick;
	private int User;// 用户创建者id
	private String UserName;// 用户名称
	private int Enterprise;// 企业id
	private String EnterpriseName;// 企业名称
	private boolean IsSperiors;// 是否上级
	private boolean IsRelease;// 是否发布
	private boolean IsRead;// 是否已读
	private String Readers;
	/**
	 * The only field without a column in CREATE_SQL; it stays null until setFileUrl is called.
	 */
	private List<NoticeAttachmentDto> FileUrl; // 附件
	private int TotalCount;
	private String Desc;
	
	
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getCreated() {
		return Created;
	}
	public void setCreated(String created) {
		Created = created;
	}
	public String getModified() {
		return Modified;
	}
	public void setModified(String modified) {
		Modified = modified;
	}
	public long getModifiedTick() {
		return ModifiedTick;
	}
	public void setModifiedTick(long modifiedTick) {
		ModifiedTick = modifiedTick;
	}
	public int getUser() {
		return User;
	}
	public void setUser(int user) {
		User = user;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public int getEnterprise() {
		return Enterprise;
	}
	public void setEnterprise(int enterprise) {
		Enterprise = enterprise;
	}
	public String getEnterpriseName() {
		return EnterpriseName;
	}
	public void setEnterpriseName(String enterpriseName) {
		EnterpriseName = enterpriseName;
	}
	/**
	 * The doubled is prefix comes from the field name IsSperiors; bean introspection reads this
	 * getter as a property named isSperiors.
	 */
	public boolean isIsSperiors() {
		return IsSperiors;
	}
	public void setIsSperiors(boolean isSperiors) {
		IsSperiors = isSperiors;
	}
	public boolean isIsRelease() {
		return IsRelease;
	}
	public void setIsRelease(boolean isRelease) {
		IsRelease = isRelease;
	}
	public boolean isIsRead() {
		return IsRead;
	}
	public void setIsRead(boolean isRead) {
		IsRead = isRead;
	}
	public String getReaders() {
		return Readers;
	}
	public void setReaders(String readers) {
		Readers = readers;
	}
	public List<NoticeAttachmentDto> getFileUrl() {
		return FileUrl;
	}
	/**
	 * Keeps the caller's list reference, so later changes to that list show through this notice.
	 */
	public void setFileUrl(List<NoticeAttachmentDto> fileUrl) {
		FileUrl = fileUrl;
	}
	public int getTotalCount() {
		return TotalCount;
	}
	public void setTotalCount(int totalCount) {
		TotalCount = totalCount;
	}
	public String getDesc() {
		return Desc;
	}
	public void setDesc(String desc) {
		Desc = desc;
	}

}
