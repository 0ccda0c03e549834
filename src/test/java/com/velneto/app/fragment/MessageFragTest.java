/*
 * Hosts MessageFrag in the main screen's content_frame with the main activity as its unread
 * listener, and walks one flow through it. The flow starts at the empty placeholder, pulls to
 * refresh to fetch three menus, then clicks each menu branch in turn: the detail screen for a
 * result, an authorised web page with TARGET 4, and a notification page. Along the way per-menu
 * unread counts drop to zero and the tab-0 badge goes from 5 to 2 to hidden. Last, the fragment is
 * removed and the per-minute refresh-time timer must leave the old list alone. The helpers read
 * rows through NoticeFragmentTest.rows, which unwraps the header adapter.
 */
package com.velneto.app.fragment;

import static com.velneto.app.fragment.NoticeFragmentTest.pullToRefresh;
import static com.velneto.app.fragment.NoticeFragmentTest.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.activity.MainDrawerLayoutActivity;
import com.velneto.app.activity.MessageDetailActivity;
import com.velneto.app.activity.WebViewTitleActivity;
import com.velneto.app.bean.MsgMenu;
import com.velneto.app.logic.UILogic;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.util.DateTimeUtil;
import com.velneto.app.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.AppServer;

/**
 * 消息菜单。主界面实现它的未读数监听（标签 0 的角标），但树中没有别处放它：
 * 这里像旧的消息列表一样放进主界面的 content_frame，监听器是主界面
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFragTest {

	/**
	 * Set once the fragment has a view, and every helper below reads it.
	 */
	private XListView lv;

	private int unread(int row) {
		// A null unread count is treated as 0 so the asserts can compare plain ints.
		Integer n = ((MsgMenu) rows(lv).getItem(row)).getUnreadCount();
		return n == null ? 0 : n;
	}

	private String title(int row) {
		return ((TextView) rows(lv).getView(row, null, lv).findViewById(R.id.message_item_tv_title)).getText().toString();
	}

	private Intent clickAndWaitForWeb(ShadowActivity main, int row) {
		// Position row + 1 skips the list header, and row is passed as the id.
		lv.performItemClick(rows(lv).getView(row, null, lv), row + 1, row);
		// peekNextStartedActivity does not consume the intent, so the wait leaves it in the queue
		// for getNextStartedActivity to return.
		TestSupport.waitFor("web page", () -> main.peekNextStartedActivity() != null);
		return main.getNextStartedActivity();
	}

	@Test
	public void menusFromServerAreSavedCountedAndOpenedByTheirBranches() {
		// This class has no @Before, so the test resets state itself.
		TestSupport.reset();
		AppServer.stop(); // 服务器的已读标记从种子数据重新开始
		TestSupport.login("zhangsan", "123456");
		MainDrawerLayoutActivity main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		MessageFrag frag = new MessageFrag();
		// Without the main activity as listener the tab badge would never change.
		frag.setShowUnreadMsgListenerr(main);
		UILogic.getInstance().OpenContentFragment(frag);
		// Ten milliseconds of clock lets the fragment transaction and its first local load run.
		TestSupport.advance(10);
		lv = frag.getView().findViewById(R.id.msg_xlv); // 活动标签页也用这个 id

		// 没有保存过菜单："暂无消息"一行，点不了
		assertEquals(1, rows(lv).getCount());
		assertEquals(main.getString(R.string.empty_message), title(0));
		// Position 1 of the header-wrapped adapter is the placeholder row, and it is disabled so a
		// click does nothing.
		assertFalse(lv.getAdapter().isEnabled(1));

		// 下拉刷新取菜单，保存并显示，未读总数给主界面的角标
		pullToRefresh(lv);
		assertEquals(3, SPFHelper.getMsgMenu().size());
		assertEquals(3, rows(lv).getCount());
		assertEquals("消息", title(0));
		assertEquals(3, unread(0));
		TextView badge = ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(0).findViewById(android.R.id.text2);
		// The badge shows the total across all menus (5), while row 0 alone has 3.
		assertEquals("5", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		// 菜单"1"：打开消息详情页（等结果），把这个菜单的消息标为已读，再取菜单；详情页返回后也再取
		lv.performItemClick(rows(lv).getView(0, null, lv), 1, 0);
		ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
		// startActivityForResult is also recorded in the plain started-activity queue, so this
		// drains that copy and later peeks see only the web intents.
		shadowOf(main).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals("1", ((MsgMenu) detail.intent.getSerializableExtra(MsgMenu.class.getName())).getMenuId());
		TestSupport.waitFor("menu read", () -> unread(0) == 0);
		// 2 is the total of 5 minus the 3 messages of the menu just marked read.
		assertEquals("2", badge.getText().toString());
		// Delivers result code 2 with no data, as if the detail screen had returned, which makes
		// the fragment fetch the menus again.
		shadowOf(main).receiveResult(detail.intent, 2, null);
		TestSupport.advance(10);

		// notification 为"1"的菜单：鉴权后打开它的地址，并标记已读
		Intent web = clickAndWaitForWeb(shadowOf(main), 2);
		assertEquals(WebViewTitleActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("URL"), web.getStringExtra("URL").matches(".*/page/app/N0002\\?code=[^&]+&enterpriseid=1&departmentid=11"));
		assertEquals(4, web.getIntExtra("TARGET", 0));
		TestSupport.waitFor("todo read", () -> unread(2) == 0);

		// 菜单"0"（通知）：有地址就鉴权打开，按它的 notificationId 标记已读
		web = clickAndWaitForWeb(shadowOf(main), 1);
		assertTrue(web.getStringExtra("URL").contains("/page/app/N0001?code="));
		TestSupport.waitFor("badge hidden", () -> unread(1) == 0 && badge.getVisibility() == View.GONE);

		// 移除后，每分钟的刷新时间不再写到旧列表上
		TextView time = lv.findViewById(R.id.xlistview_header_time);
		main.getSupportFragmentManager().beginTransaction().remove(frag).commitNow();
		// A stamp ten minutes old formats differently from "just now", so a write of it would be
		// visible.
		long ago = System.currentTimeMillis() - 10 * 60 * 1000;
		SPFHelper.saveRefreTimestamp("RefreTimestmap_Msg", ago);
		// One minute of clock is enough for the per-minute timer to fire if it were still running.
		TestSupport.advance(60 * 1000);
		assertNotEquals(DateTimeUtil.FormatDateForRefresh(ago), time.getText().toString());
	}
}
