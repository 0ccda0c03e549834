/*
 * Tests MessageFragment in the main screen's content_frame after setUp has reset state, restarted
 * the server seed data and logged in as zhangsan. The first test waits for five messages, checks
 * that they were stored in DBLogic and counted as unread in SPFHelper, and checks row order, the
 * unread flag and the level label with its colour. It then filters by each level through the
 * custom spinner and opens a message. The second test adds a new low-level message to the server
 * and shows that refreshing keeps the chosen level.
 */
package com.velneto.app.fragment;

import static com.velneto.app.fragment.NoticeFragmentTest.choose;
import static com.velneto.app.fragment.NoticeFragmentTest.pullToRefresh;
import static com.velneto.app.fragment.NoticeFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.activity.MainDrawerLayoutActivity;
import com.velneto.app.activity.MessageDetailActivity;
import com.velneto.app.bean.MessageMobileDto;
import com.velneto.app.bean.custom.SpinnerEnum;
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

/** 消息列表：CallActivityPlugin 用 UILogic.OpenContentFragment 把它放进主界面的 content_frame */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		AppServer.stop(); // 已读标记从种子数据重新开始
		TestSupport.login("zhangsan", "123456");
	}

	@Test
	public void messagesFromServerAreSavedFilteredByLevelAndOpened() {
		MainDrawerLayoutActivity main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		UILogic.getInstance().OpenContentFragment(MessageFragment.newInstance());
		TestSupport.advance(10);
		// Found through main because the fragment's view sits inside content_frame.
		XListView lv = main.findViewById(R.id.msg_lv);
		TestSupport.waitFor("messages", () -> rows(lv).getCount() == 5);
		// The unread count is saved separately from the rows, so it gets its own wait.
		TestSupport.waitFor("unread count", () -> SPFHelper.getUnreadMsg() == 5);
		assertEquals(5, DBLogic.getMessageList().size());
		// 新的在前，未读有标记，紧急度显示为高 / 中 / 低及其颜色
		assertEquals("新待办", ((MessageMobileDto) rows(lv).getItem(0)).getTitle());
		View row = rows(lv).getView(0, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.message_item_iv_readflag).getVisibility());
		TextView level = row.findViewById(R.id.message_item_level);
		assertEquals("低", level.getText().toString());
		// The level label's background is a ColorDrawable whose colour must equal the low-level
		// resource colour.
		assertEquals(main.getResources().getColor(R.color.message_level_low), ((ColorDrawable) level.getBackground()).getColor());
		assertEquals("高", ((TextView) rows(lv).getView(1, null, lv).findViewById(R.id.message_item_level)).getText().toString());

		// 按紧急度筛选
		TextView spinner = main.findViewById(R.id.custom_spinner);
		int filtered = 0;
		// Spinner entries 1 to 3 are the single levels, and entry 0 lists all.
		for (int i = 1; i <= 3; i++) {
			choose(spinner, i);
			SpinnerEnum en = SpinnerEnum.getMessageList().get(i);
			assertEquals(en.getKey(), spinner.getText().toString());
			assertTrue(rows(lv).getCount() > 0);
			for (int r = 0; r < rows(lv).getCount(); r++) {
				// Every shown row's MessageLevel must equal the integer value of the chosen entry.
				assertEquals(Integer.parseInt(en.getValue()), ((MessageMobileDto) rows(lv).getItem(r)).getMessageLevel());
			}
			filtered += rows(lv).getCount();
		}
		// The three filters add up to the 5 messages, so each message appears under exactly one
		// level.
		assertEquals(5, filtered);
		choose(spinner, 0);
		// After returning to "all", a refresh must leave the same 5 rows with no duplicates.
		pullToRefresh(lv);
		assertEquals(5, rows(lv).getCount());

		// Row 3 is clicked at position 4 because of the header, and it must be the message with Id
		// 2.
		lv.performItemClick(rows(lv).getView(3, null, lv), 4, 3);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, ((MessageMobileDto) next.getSerializableExtra(MessageMobileDto.class.getName())).getId());
	}

	@Test
	public void refreshKeepsTheChosenLevel() {
		MainDrawerLayoutActivity main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		UILogic.getInstance().OpenContentFragment(MessageFragment.newInstance());
		TestSupport.advance(10);
		XListView lv = main.findViewById(R.id.msg_lv);
		TestSupport.waitFor("messages", () -> rows(lv).getCount() == 5);
		choose(main.findViewById(R.id.custom_spinner), 1); // 紧急度高
		int high = rows(lv).getCount();
		// 服务器上来了一条新的低紧急度消息，下拉刷新后仍只列紧急度高的
		JsonObject m = TestSupport.serverData("messages").get(0).getAsJsonObject().deepCopy();
		m.addProperty("Id", 99);
		m.addProperty("MessageLevel", 0);
		// Created is set to now, so the new message is newer than everything already stored.
		m.addProperty("Created", System.currentTimeMillis());
		TestSupport.serverData("messages").add(m);
		pullToRefresh(lv);
		// Waiting for async tasks and then advancing the clock lets saving and the list rebuild
		// finish before counting.
		TestSupport.waitAsyncTasks();
		TestSupport.advance(10);
		assertEquals(6, DBLogic.getMessageList().size());
		// The store grew to 6, yet the list still shows only the high-level rows counted before.
		assertEquals(high, rows(lv).getCount());
	}
}
