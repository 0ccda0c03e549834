/*
 * Tests DBLogic's local store directly, using rows built by the helpers at the bottom after setUp
 * resets state. Placards are overwritten by Id without duplicating attachments, listed newest
 * ModifiedTick first, and tested for neighbours and read marking. Messages are tested for their
 * maximum stamp, neighbours and the split into app and system lists by senderType. Login users are
 * kept one row per name, with the most recent save first.
 */
package com.velneto.app.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velneto.app.TestSupport;
import com.velneto.app.bean.MessageMobileDto;
import com.velneto.app.bean.NoticeAttachmentDto;
import com.velneto.app.bean.PlacardDto;
import com.velneto.app.bean.custom.LoginUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** 本地库的规则：公告与消息的覆盖写入、排序、上一条/下一条、已读标记，记住的登录用户 */
@RunWith(RobolectricTestRunner.class)
public class DBLogicTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void placardsAreUpsertedOrderedAndMarkedRead() {
		// Ticks 100, 300 and 200 give a newest-first order of 2, 3, 1.
		DBLogic.savePlacarDtoList(Arrays.asList(placard(1, 100, "一"), placard(2, 300, "二"), placard(3, 200, "三")));
		// 同一ID再次保存是覆盖，附件也不重复
		DBLogic.savePlacarDtoList(Collections.singletonList(placard(2, 300, "二改")));

		List<PlacardDto> list = DBLogic.getPlacardList();
		assertEquals(Arrays.asList(2, 3, 1), Arrays.asList(list.get(0).getId(), list.get(1).getId(), list.get(2).getId()));
		PlacardDto two = DBLogic.getPlacard(2);
		assertEquals("二改", two.getTitle());
		assertEquals(1, two.getFileUrl().size());
		// The maximum stamp is the largest ModifiedTick, 300 from placard 2.
		assertEquals(300, DBLogic.getPlacardMaxLastStamp());

		assertEquals(2, DBLogic.getNextPlacard(3).getId());
		assertEquals(3, DBLogic.getPrePlacard(1).getId());
		assertNull(DBLogic.getNextPlacard(1));

		// 服务端的IsRead为true表示待阅读，标记后变为false
		assertTrue(two.isIsRead());
		DBLogic.readNotice(2);
		assertFalse(DBLogic.getPlacard(2).isIsRead());
	}

	@Test
	public void messagesNeighboursStampAndTypedLists() {
		// Created values 500, 700 and 600 make message 6 the newest; the senderType values are
		// "3", null and "1".
		DBLogic.saveMessageList(Arrays.asList(message(5, 500, "3"), message(6, 700, null), message(7, 600, "1")));
		assertEquals(700, DBLogic.getMessageMaxLastStamp());
		assertEquals(6, DBLogic.getNextMessage(7).getId());
		assertEquals(7, DBLogic.getPreMessage(5).getId());
		// The three senderType values split into one app message and two system messages.
		assertEquals(1, DBLogic.getAppMessageList().size());
		assertEquals(2, DBLogic.getSystemMessageList().size());
		// getMessage takes the Id as a String.
		assertEquals(1, DBLogic.getMessage("6").getStatus());
	}

	@Test
	public void loginUserStoreKeepsOneRowPerNameNewestFirst() {
		DBLogic.saveLoginUser(user("zhangsan"));
		// The clock moves between saves so the rows get distinct times and newest-first order is
		// defined.
		TestSupport.advance(1000);
		DBLogic.saveLoginUser(user("lisi"));
		TestSupport.advance(1000);
		DBLogic.saveLoginUser(user("zhangsan"));

		List<LoginUser> users = DBLogic.getLoginUserList();
		// Saving zhangsan twice still leaves one row for that name, so two users in all.
		assertEquals(2, users.size());
		assertEquals("zhangsan", DBLogic.getLastLoginUser().getName());
		// Deleting the latest user makes the earlier save, lisi, the last login user.
		DBLogic.deleteLoginUser(DBLogic.getLastLoginUser());
		assertEquals("lisi", DBLogic.getLastLoginUser().getName());
	}

	private static PlacardDto placard(int id, long tick, String title) {
		PlacardDto dto = new PlacardDto();
		dto.setId(id);
		dto.setTitle(title);
		dto.setContent("<p>" + title + "</p>");
		dto.setModifiedTick(tick);
		// Saved as true, which per the note in the placard test means not yet read.
		dto.setIsRead(true);
		NoticeAttachmentDto file = new NoticeAttachmentDto();
		file.setId(id * 10);
		file.setAttachmentTitle(title + ".doc");
		// A single attachment per placard, so a repeat save that duplicated attachments would make
		// the count exceed 1.
		dto.setFileUrl(Collections.singletonList(file));
		return dto;
	}

	private static MessageMobileDto message(int id, long created, String senderType) {
		MessageMobileDto dto = new MessageMobileDto();
		dto.setId(id);
		dto.setTitle("消息" + id);
		dto.setCreated(created);
		dto.setSendTime(created);
		dto.setSenderType(senderType);
		// Status 1 is what getMessage("6") is expected to return after the round trip.
		dto.setStatus(1);
		return dto;
	}

	private static LoginUser user(String name) {
		LoginUser user = new LoginUser();
		user.setName(name);
		user.setPassword("pwd");
		return user;
	}
}
