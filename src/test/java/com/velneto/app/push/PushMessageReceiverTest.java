/*
 * Sends push message broadcasts to the app and checks the notification, the unread counters and
 * the tip shown on an open list. push broadcasts a raw payload and advances the clock a little,
 * and the two-argument form fills custom_content with a message type and an object id. notified
 * reads back the intent behind notification 1000 and the PushMessageBean it carries. show swaps a
 * list fragment into the main content area so its tip view can be read.
 */
package com.velneto.app.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.activity.MainDrawerLayoutActivity;
import com.velneto.app.activity.MessageDetailActivity;
import com.velneto.app.activity.NoticeDetailActivity;
import com.velneto.app.fragment.MessageFragment;
import com.velneto.app.fragment.NoticeFragment;
import com.velneto.app.fragment.NoticeFragmentTest;
import com.velneto.app.logic.DBLogic;
import com.velneto.app.logic.UILogic;
import com.velneto.app.spf.SPFHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 推送服务发来的消息广播：通知栏提醒、未读数加一、当前列表显示提示 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

	private NotificationManager nm;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
		nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static void push(String message) {
		// The payload is passed through unparsed, so invalid JSON can be sent as well.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", message));
		TestSupport.advance(10);
	}

	private static void push(String type, String id) {
		push("{\"title\":\"新的提醒\",\"description\":\"请查看\",\"custom_content\":{\"messagetype\":\"" + type + "\",\"objectid\":\"" + id + "\"}}");
	}

	/** 点通知打开的界面和它带的推送内容 */
	private PushMessageBean notified(Class<?> screen) {
		// Reads the intent saved in the pending intent of notification 1000, so each push is
		// checked through the same notification id.
		Intent open = shadowOf(shadowOf(nm).getNotification(1000).contentIntent).getSavedIntent();
		assertEquals(screen.getName(), open.getComponent().getClassName());
		// The bean travels as a serializable extra keyed by its class name.
		return (PushMessageBean) open.getSerializableExtra(PushMessageBean.class.getName());
	}

	private static Fragment show(Fragment list) {
		UILogic.getInstance().OpenContentFragment(list);
		TestSupport.advance(10);
		return list;
	}

	private static TextView tips(Fragment list) {
		return list.getView().findViewById(R.id.layout_pageTips);
	}

	@Test
	public void noticeAndMessagePushesNotifyCountAndTellTheOpenList() {
		Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup();
		Fragment notices = show(NoticeFragment.newInstance());
		SPFHelper.saveUnreadNotice(2);
		// Type "0" is a notice: the unread count goes from 2 to 3, and the notification opens the
		// notice detail for object "3".
		push("0", "3");
		assertEquals(3, SPFHelper.getUnreadNotice());
		assertEquals("3", notified(NoticeDetailActivity.class).getObjectid());
		assertEquals(notices.getString(R.string.notify_notice), tips(notices).getText().toString());
		assertEquals(View.VISIBLE, tips(notices).getVisibility());
		// The push also leaves three stored notices, checked with waitFor.
		TestSupport.waitFor("notices saved", () -> DBLogic.getPlacardList().size() == 3);

		Fragment messages = show(MessageFragment.newInstance());
		// The message list's own load must finish first, with five stored messages and five
		// unread, so the push below starts from 5.
		TestSupport.waitFor("messages saved", () -> DBLogic.getMessageList().size() == 5 && SPFHelper.getUnreadMsg() == 5);
		push("1", "5");
		// Type "1" is a message: 5 becomes 6, and the notification opens the message detail
		// carrying the push title.
		assertEquals(6, SPFHelper.getUnreadMsg());
		assertEquals("新的提醒", notified(MessageDetailActivity.class).getTitle());
		assertEquals(messages.getString(R.string.notify_message), tips(messages).getText().toString());
		// 下拉刷新后提示收起
		NoticeFragmentTest.pullToRefresh(messages.getView().findViewById(R.id.msg_lv));
		assertEquals(View.GONE, tips(messages).getVisibility());
	}

	@Test
	public void badPayloadIsIgnored() {
		// No main activity is built here; neither invalid JSON nor a payload without
		// custom_content may post a notification or change the unread notice count of 2.
		SPFHelper.saveUnreadNotice(2);
		push("不是JSON");
		push("{\"title\":\"缺少自定义内容\",\"description\":\"\"}");
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertEquals(2, SPFHelper.getUnreadNotice());
	}
}
