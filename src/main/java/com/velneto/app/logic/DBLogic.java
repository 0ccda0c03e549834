/*
 * Static facade over the message, placard, attachment and login-user database helpers, each
 * reached through its singleton with AppContext.getContext(). Most list getters turn a null result
 * into an empty list. getAppMessageList, getSystemMessageList and getMessageSenderList return the
 * helper's result as it is.
 */
package com.velneto.app.logic;

import com.velneto.app.bean.MessageMobileDto;
import com.velneto.app.bean.NoticeAttachmentDto;
import com.velneto.app.bean.PlacardDto;
import com.velneto.app.bean.custom.LoginUser;
import com.velneto.app.db.LoginUserDBHelper;
import com.velneto.app.db.MessageDBHelper;
import com.velneto.app.db.NoticeAttachmentDBHelper;
import com.velneto.app.db.PlacardDBHelper;
import com.velneto.app.param.AppContext;

import java.util.ArrayList;
import java.util.List;

public class DBLogic 
{
	/**
	 * Login users are kept; only messages, placards and attachments are cleared.
	 */
	public static void cleanDBData()
	{
		MessageDBHelper.getInstance(AppContext.getContext()).clear();
		PlacardDBHelper.getInstance(AppContext.getContext()).clear();
		NoticeAttachmentDBHelper.getInstance(AppContext.getContext()).clear();
	}
	
	public static long getPlacardMaxLastStamp()
	{
		PlacardDto dto = PlacardDBHelper.getInstance(AppContext.getContext()).getMaxTimePlacard();
		// Returns 0 when no placard is stored, otherwise the modified tick of the newest one.
		return dto == null ? 0 : dto.getModifiedTick();
	}
	
	public static long getMessageMaxLastStamp()
	{
		MessageMobileDto dto = MessageDBHelper.getInstance(AppContext.getContext()).getMaxTimeMessage();
		// Uses the creation time, unlike placards, which use a modified tick.
		return dto == null ? 0 : dto.getCreated();
	}
	
	public static PlacardDto getNextPlacard(int noticeId)
	{
		return PlacardDBHelper.getInstance(AppContext.getContext()).getNextPlacard(noticeId);
	}
	
	public static PlacardDto getPrePlacard(int noticeId)
	{
		return PlacardDBHelper.getInstance(AppContext.getContext()).getPrePlacard(noticeId);
	}
	
	public static PlacardDto getPlacard(int noticeId)
	{
		PlacardDto dto = PlacardDBHelper.getInstance(AppContext.getContext()).getDetail(noticeId);
		if(dto != null)
		{
			// Attachments are looked up by the loaded placard's id, not by the noticeId argument,
			// and are attached to the returned dto.
			List<NoticeAttachmentDto> list = NoticeAttachmentDBHelper.getInstance(AppContext.getContext()).getList(dto.getId());
			dto.setFileUrl(list);
		}
		return dto;
	}
	
	public static MessageMobileDto getPreMessage(int msgId)
	{
		return MessageDBHelper.getInstance(AppContext.getContext()).getPreMessage(msgId);
	}
	
	public static MessageMobileDto getNextMessage(int msgId)
	{
		return MessageDBHelper.getInstance(AppContext.getContext()).getNextMessage(msgId);
	}
	
	public static MessageMobileDto getMessage(String messageId)
	{
		return MessageDBHelper.getInstance(AppContext.getContext()).getDetail(messageId);
	}
	
	/**
	 * 最后一个登录的用户信息
	 */
	public static LoginUser getLastLoginUser()
	{
		List<LoginUser> list = LoginUserDBHelper.getInstance(AppContext.getContext()).getList();
		// Treats the first row of getList as the latest user, so it depends on the order getList
		// returns; null when there are none.
		return (list == null || list.size() == 0) ? null : list.get(0);
	}
	
	public static List<LoginUser> getLoginUserList()
	{
		List<LoginUser> list = LoginUserDBHelper.getInstance(AppContext.getContext()).getList();
		if(list == null)
		{
			list = new ArrayList<LoginUser>();
		}
		return list;
	}
	
	public static void saveLoginUser(LoginUser user)
	{
		if(user != null)
		{
			LoginUserDBHelper dbHelper = LoginUserDBHelper.getInstance(AppContext.getContext());
			// Matched by name only. If a user already exists, only that stored record's update
			// time is refreshed, and the other values carried by user are not written.
			LoginUser tempUser = dbHelper.getLoginUser(user.getName());
			if(tempUser == null)
			{
				user.setUpdateTime(System.currentTimeMillis());
				dbHelper.insert(user);
			}else
			{
				tempUser.setUpdateTime(System.currentTimeMillis());
				dbHelper.update(tempUser);
			}
		}
	}
	
	public static void deleteLoginUser(LoginUser user)
	{
		// user is passed on without a null check.
		LoginUserDBHelper.getInstance(AppContext.getContext()).delete(user);
	}
	
	public static List<PlacardDto> getPlacardList()
	{
		List<PlacardDto> list = PlacardDBHelper.getInstance(AppContext.getContext()).getList();
		if(list == null)
		{
			list = new ArrayList<PlacardDto>();
		}
		return list;
	}
	
	public static List<MessageMobileDto> getMessageList()
	{
		List<MessageMobileDto> list = MessageDBHelper.getInstance(AppContext.getContext()).getList();
		if(list == null)
		{
			list = new ArrayList<MessageMobileDto>();
		}
		return list;
	}
	
	public static void savePlacarDtoList(List<PlacardDto> list)
	{
		PlacardDBHelper.getInstance(AppContext.getContext()).insert(list);
	}
	
	public static void saveMessageList(List<MessageMobileDto> list)
	{
		MessageDBHelper.getInstance(AppContext.getContext()).insert(list);
	}
	
	public static List<PlacardDto> getPlacardList(int isSuperiors)
	{
		// Returns only placards whose isSuperiors value equals the argument, or an empty list.
		List<PlacardDto> list = PlacardDBHelper.getInstance(AppContext.getContext()).getListByIsSuperiors(isSuperiors);
		if(list == null)
		{
			list = new ArrayList<PlacardDto>();
		}
		return list;
	}
	
	public static List<MessageMobileDto> getMessageList(int importance)
	{
		// Filters by the given importance level and returns an empty list when nothing matches.
		List<MessageMobileDto> list = MessageDBHelper.getInstance(AppContext.getContext()).getListByLevel(importance);
		if(list == null)
		{
			list = new ArrayList<MessageMobileDto>();
		}
		return list;
	}
	
	public static void readNotice(int id)
	{
		PlacardDBHelper.getInstance(AppContext.getContext()).ReadNotice(id);
	}
	
	/**
	 * 应用消息
	 */
	public static List<MessageMobileDto> getAppMessageList()
	{
		// true selects application messages and false selects system messages, as in
		// getSystemMessageList below.
		return MessageDBHelper.getInstance(AppContext.getContext()).getListBySenderType(true);
	}
	
	/**
	 * 系统消息
	 */
	public static List<MessageMobileDto> getSystemMessageList()
	{
		return MessageDBHelper.getInstance(AppContext.getContext()).getListBySenderType(false);
	}
	
	/**
	 * 各发送者最新的一条消息
	 */
	public static List<MessageMobileDto> getMessageSenderList()
	{
		return MessageDBHelper.getInstance(AppContext.getContext()).getSenderList();
	}
	
	/**
	 * 未读消息(status 1)全部置为已读(status 0)
	 */
	public static void updateMessageStatus()
	{
		MessageDBHelper.getInstance(AppContext.getContext()).readAll();
	}
	
	public static String getMessageContent(String itemId)
	{
		return MessageDBHelper.getInstance(AppContext.getContext()).getContent(itemId);
	}
	
	public static void insertMessageContent(String itemId, String content)
	{
		// Stores content under itemId; getMessageContent reads it back by the same id.
		MessageDBHelper.getInstance(AppContext.getContext()).insertContent(itemId, content);
	}
	
	public static void readMsg(int id)
	{
		MessageDBHelper.getInstance(AppContext.getContext()).ReadMsg(id);
	}
}
