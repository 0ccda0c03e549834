/*
 * Opens the message list inside the main screen, clicks one unread message and builds
 * MessageDetailActivity from the intent that click started. It checks the title, the level badge
 * colour, the time and the web content, and that reading marks the message read locally, lowers
 * the stored unread count and reports to the stub server. The header's next and previous buttons
 * then walk to neighbouring messages. The text, listener and serverUnread helpers come from
 * NoticeDetailActivityTest.
 */
package com.velneto.app.activity;

import static com.velneto.app.activity.NoticeDetailActivityTest.listener;
import static com.velneto.app.activity.NoticeDetailActivityTest.serverUnread;
import static com.velneto.app.activity.NoticeDetailActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.fragment.MessageFragment;
import com.velneto.app.logic.DBLogic;
import com.velneto.app.logic.UILogic;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MessageDetailActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		AppServer.stop(); // 服务器的已读标记从种子数据重新开始
		TestSupport.login("zhangsan", "123456");
	}

	@Test
	public void openedMessageShowsItsLevelIsReadOnceAndWalksNeighbours() {
		MainDrawerLayoutActivity main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		UILogic.getInstance().OpenContentFragment(MessageFragment.newInstance());
		TestSupport.advance(10);
		XListView lv = main.findViewById(R.id.msg_lv);
		// Seven rows and five unread come from the seed data; waiting for both makes sure the list
		// and the count are loaded before the click.
		TestSupport.waitFor("messages", () -> lv.getAdapter().getCount() == 7 && SPFHelper.getUnreadMsg() == 5);
		// The click passes position 4 and id 3; the detail that opens is the message stored as
		// "2".
		lv.performItemClick(lv.getAdapter().getView(4, null, lv), 4, 3);

		// The detail activity is built from the intent the click recorded, because Robolectric
		// does not start it by itself.
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("本周要闻", text(detail, R.id.detail_message_title));
		TextView level = detail.findViewById(R.id.detail_message_level);
		assertEquals("高", level.getText().toString());
		// A high level is shown on a ColorDrawable background in the high-level colour.
		assertEquals(detail.getResources().getColor(R.color.message_level_high), ((ColorDrawable) level.getBackground()).getColor());
		assertTrue(text(detail, R.id.detail_message_time).startsWith("时间："));
		assertEquals("本周要闻", shadowOf((WebView) detail.findViewById(R.id.detail_message_content)).getLastLoadDataWithBaseURL().data);
		// 未读消息：库中置为已读（0）、未读数减一、告诉服务器
		assertEquals(0, DBLogic.getMessage("2").getStatus());
		assertEquals(4, SPFHelper.getUnreadMsg());
		TestSupport.waitFor("server read mark", () -> serverUnread(false) == 4);

		// 下一条是更早的消息（也标记已读），再回到上一条不再减
		detail.findViewById(R.id.message_head_iv_next).performClick();
		assertEquals("会议提醒", text(detail, R.id.detail_message_title));
		assertEquals("中", text(detail, R.id.detail_message_level));
		// At the oldest message the next button has no click listener.
		assertNull(listener(detail, R.id.message_head_iv_next));
		assertEquals(3, SPFHelper.getUnreadMsg());
		detail.findViewById(R.id.message_head_iv_pre).performClick();
		assertEquals("本周要闻", text(detail, R.id.detail_message_title));
		// Returning to a message that is already read leaves the count at 3.
		assertEquals(3, SPFHelper.getUnreadMsg());

		detail.findViewById(R.id.message_head_btn_back).performClick();
		assertTrue(detail.isFinishing());
		// The second read mark reaches the server asynchronously, possibly after the activity has
		// finished.
		TestSupport.waitFor("server read mark", () -> serverUnread(false) == 3);
	}
}
