/*
 * Mutable model for one message in a paged message list. Every field except Items has a setter,
 * and MessageId has a setter but no getter. Besides the message's own data (sender, receiver,
 * times, type, read status, text), it carries fields named like MessageItem's and flags for its
 * place in a list: SingImgText, ImgTextNum and Empty.
 */
package com.velneto.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 消息
 */
public class MessageMobileDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Id, UserMessageId and MessageId are separate ints, and this class never derives one from
	 * another.
	 */
	private int Id;
	private String Title;
	/**
	 * Created and SendTime are long milliseconds while Modified is a String, so only the first two
	 * can be compared or formatted directly.
	 */
	private long Created; // 毫秒
	private String Modified;
	private int Sender;
	private int Receiver;
	private String Content;
	/**
	 * MessageType is an int whereas MsgType below is a String code; they are separate fields and
	 * neither is set from the other here.
	 */
	private int MessageType;
	private String AppCode;
	private String AppLogo;
	private String AppIcon;
	private String TemplateCode;
	private int MessageLevel;
	/**
	 * A new instance holds 0 until setStatus runs, so it counts as read by default.
	 */
	private int Status; // 1=未读，0=已读
	private String Desc;
	private int UserMessageId; // 标记已读用
	private String MsgType; // "1"=文本，"2"=图文
	private String SenderType;
	private String Name; // 发送者名称
	private String Icon; // 发送者头像
	private long SendTime; // 毫秒
	private String TextContent;
	private String Deleted;
	/**
	 * Has no setter, so the list is only read as given and stays null if nothing assigned it.
	 */
	private List<MessageItem> Items;
	/**
	 * Text kept apart from the Items list; this class does not convert between the two.
	 */
	private String ItemJson;
	/**
	 * ItemId, Url, PicUrl, ShowPic, Summary and ItemContent share names with MessageItem's fields,
	 * so one item's values can be held here one-to-one.
	 */
	private String ItemId;
	private int MessageId;
	private String Url;
	private String PicUrl;
	private boolean ShowPic;
	private String Summary;
	private String ItemContent;
	/**
	 * SingImgText and ImgTextNum default to false and 0, so a message never marked reads as
	 * neither single nor numbered.
	 */
	private boolean SingImgText; // 单图文
	private int ImgTextNum; // 多图文中的序号
	/**
	 * Defaults to false, and only setEmpty(true) turns an instance into the placeholder row.
	 */
	private boolean Empty; // 空列表占位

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
	public long getCreated() {
		return Created;
	}
	public void setCreated(long created) {
		Created = created;
	}
	public String getModified() {
		return Modified;
	}
	public void setModified(String modified) {
		Modified = modified;
	}
	public int getSender() {
		return Sender;
	}
	public void setSender(int sender) {
		Sender = sender;
	}
	public int getReceiver() {
		return Receiver;
	}
	public void setReceiver(int receiver) {
		Receiver = receiver;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public int getMessageType() {
		return MessageType;
	}
	public void setMessageType(int messageType) {
		MessageType = messageType;
	}
	public String getAppCode() {
		return AppCode;
	}
	public void setAppCode(String appCode) {
		AppCode = appCode;
	}
	public String getAppLogo() {
		return AppLogo;
	}
	public void setAppLogo(String appLogo) {
		AppLogo = appLogo;
	}
	public String getAppIcon() {
		return AppIcon;
	}
	public void setAppIcon(String appIcon) {
		AppIcon = appIcon;
	}
	public String getTemplateCode() {
		return TemplateCode;
	}
	public void setTemplateCode(String templateCode) {
		TemplateCode = templateCode;
	}
	public int getMessageLevel() {
		return MessageLevel;
	}
	public void setMessageLevel(int messageLevel) {
		MessageLevel = messageLevel;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public String getDesc() {
		return Desc;
	}
	public void setDesc(String desc) {
		Desc = desc;
	}
	public int getUserMessageId() {
		return UserMessageId;
	}
	public void setUserMessageId(int userMessageId) {
		UserMessageId = userMessageId;
	}
	public String getMsgType() {
		return MsgType;
	}
	public void setMsgType(String msgType) {
		MsgType = msgType;
	}
	public String getSenderType() {
		return SenderType;
	}
	public void setSenderType(String senderType) {
		SenderType = senderType;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getIcon() {
		return Icon;
	}
	public void setIcon(String icon) {
		Icon = icon;
	}
	public long getSendTime() {
		return SendTime;
	}
	public void setSendTime(long sendTime) {
		SendTime = sendTime;
	}
	public String getTextContent() {
		return TextContent;
	}
	public void setTextContent(String textContent) {
		TextContent = textContent;
	}
	public String getDeleted() {
		return Deleted;
	}
	public void setDeleted(String deleted) {
		Deleted = deleted;
	}
	/**
	 * Returns the stored list reference itself, so changes made through it affect the list this
	 * object holds.
	 */
	public List<MessageItem> getItems() {
		return Items;
	}
	public String getItemJson() {
		return ItemJson;
	}
	public void setItemJson(String itemJson) {
		ItemJson = itemJson;
	}
	public String getItemId() {
		return ItemId;
	}
	public void setItemId(String itemId) {
		ItemId = itemId;
	}
	/**
	 * Write-only: nothing in this class reads MessageId back.
	 */
	public void setMessageId(int messageId) {
		MessageId = messageId;
	}
	public String getUrl() {
		return Url;
	}
	public void setUrl(String url) {
		Url = url;
	}
	public String getPicUrl() {
		return PicUrl;
	}
	public void setPicUrl(String picUrl) {
		PicUrl = picUrl;
	}
	public boolean isShowPic() {
		return ShowPic;
	}
	public void setShowPic(boolean showPic) {
		ShowPic = showPic;
	}
	public String getSummary() {
		return Summary;
	}
	public void setSummary(String summary) {
		Summary = summary;
	}
	public String getItemContent() {
		return ItemContent;
	}
	public void setItemContent(String itemContent) {
		ItemContent = itemContent;
	}
	public boolean isSingImgText() {
		return SingImgText;
	}
	public void setSingImgText(boolean singImgText) {
		SingImgText = singImgText;
	}
	public int getImgTextNum() {
		return ImgTextNum;
	}
	public void setImgTextNum(int imgTextNum) {
		ImgTextNum = imgTextNum;
	}
	public boolean isEmpty() {
		return Empty;
	}
	public void setEmpty(boolean empty) {
		Empty = empty;
	}
}
