/*
 * Holds one notice attachment both as a serializable bean and as the schema of a local database
 * table. The column-name constants are reused to build CREATE_SQL, so renaming a constant renames
 * its column. The table holds a user id and a notice id as integers, while the bean holds a nested
 * user object and an extra formatted time string. IF NOT EXISTS leaves a table that already exists
 * untouched, so columns added here do not reach existing databases.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * 公告附件
 * 
 */
public class NoticeAttachmentDto implements Serializable {

	/**
	 * Changing it makes attachments serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	public static final String TABLE_NAME 				= "DB_NoticeAttachment";	
	public static final String ID 						= "C_ID";
	public static final String USER_ID 					= "C_USER_ID";
	public static final String PLACARD_ID 				= "C_PLACARD_ID";
	public static final String CREATE_TIME 				= "C_CREATE_TIME";
	public static final String URL 						= "C_URL";
	public static final String TITLE 					= "C_TITLE";
	public static final String FILE_SIZE 				= "C_FILE_SIZE";
	public static final String FILE_SIZE_STR 			= "C_FILE_SIZE_STR";
	/**
	 * Built by concatenation, so the id part renders as C_ID INTEGER. The last column has no
	 * trailing comma, which lets the statement end with C_FILE_SIZE_STR VARCHAR).
	 */
	public static final String CREATE_SQL 				= "CREATE"
									+ " TABLE IF NOT EXISTS " + TABLE_NAME + " ("
									+ ID + " INTEGER,"
									+ USER_ID + " INTEGER,"
									+ PLACARD_ID + " INTEGER,"
									+ CREATE_TIME + " VARCHAR,"
									+ URL + " VARCHAR,"
									+ TITLE + " VARCHAR,"
									+ FILE_SIZE + " LONG,"
									+ FILE_SIZE_STR + " VARCHAR"									
									+ ")";
	
	
	private int Id;
	private String AttachmentTitle;
	private String AttachmentUrl;
	private UserDto CreateUser;
	private String CreateTimeStr;
	/**
	 * Stored independently of CreateTimeStr; neither setter derives one time field from the other.
	 */
	private String CreateTime;
	/**
	 * Numeric size kept beside its preformatted text in AttachmentFileSizeStr; the setters do not
	 * keep the two in sync.
	 */
	private long AttachmentFileSize;
	private String AttachmentFileSizeStr;
	
	/**
	 * 公告Id
	 */
	private int PlacardId;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getAttachmentTitle() {
		return AttachmentTitle;
	}

	public void setAttachmentTitle(String attachmentTitle) {
		AttachmentTitle = attachmentTitle;
	}

	public String getAttachmentUrl() {
		return AttachmentUrl;
	}

	public void setAttachmentUrl(String attachmentUrl) {
		AttachmentUrl = attachmentUrl;
	}

	public UserDto getCreateUser() {
		return CreateUser;
	}

	public void setCreateUser(UserDto createUser) {
		CreateUser = createUser;
	}

	public String getCreateTimeStr() {
		return CreateTimeStr;
	}

	public void setCreateTimeStr(String createTimeStr) {
		CreateTimeStr = createTimeStr;
	}

	public long getAttachmentFileSize() {
		return AttachmentFileSize;
	}

	public void setAttachmentFileSize(long attachmentFileSize) {
		AttachmentFileSize = attachmentFileSize;
	}

	public String getAttachmentFileSizeStr() {
		return AttachmentFileSizeStr;
	}

	public void setAttachmentFileSizeStr(String attachmentFileSizeStr) {
		AttachmentFileSizeStr = attachmentFileSizeStr;
	}

	public int getPlacardId() {
		return PlacardId;
	}

	public void setPlacardId(int placardId) {
		PlacardId = placardId;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	
	

}
