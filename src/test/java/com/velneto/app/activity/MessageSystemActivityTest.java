/*
 * Starts the system-notice and app-message list activities directly from intents and checks them
 * against the stub server. setUp restarts the server, logs in, saves the app list and strips the
 * image-text items from the first seed message so that it renders as plain text. The system list
 * starts with one placeholder row, loads on pull-to-refresh, reports unread messages and updates
 * its refresh label every minute. The app list, opened with a push bean, fetches at once and opens
 * the message link with an auth code and app id. The hardware back key finishes either activity
 * and stops its minute ticker.
 */
package com.velneto.app.activity;

import static com.velneto.app.activity.NoticeDetailActivityTest.serverUnread;
import static com.velneto.app.activity.NoticeDetailActivityTest.text;
import static com.velneto.app.fragment.NoticeFragmentTest.pullToRefresh;
import static com.velneto.app.fragment.NoticeFragmentTest.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.bean.MessageMobileDto;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.http.ExRMannger;
import com.velneto.app.logic.DBLogic;
import com.velneto.app.push.PushMessageBean;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.util.DateTimeUtil;
import com.velneto.app.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;

/** 系统通知 / 活动消息：库中的分类消息，下拉取菜单"1"的消息，点击经鉴权打开（树中没有界面打开它们，用 Intent 启动） */
@RunWith(RobolectricTestRunner.class)
public class MessageSystemActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		AppServer.stop(); // 服务器的已读标记从种子数据重新开始
		TestSupport.login("zhangsan", "123456");
		SPFHelper.saveApps(ExRMannger.getInstance().get(UrlBean.getInstance().getApps_GET(101, 1))); // 登录时保存的应用
		TestSupport.serverData("messages").get(0).getAsJsonObject().remove("Items"); // 文本消息不带图文项
	}

	private static MessageMobileDto item(XListView lv, int i) {
		// Casts the adapter row to the message DTO; isEmpty marks the placeholder row.
		return (MessageMobileDto) rows(lv).getItem(i);
	}

	@Test
	public void systemListRefreshesReportsUnreadAndKeepsItsRefreshTime() {
		MessageSystemActivity system = Robolectric.buildActivity(MessageSystemActivity.class).setup().get();
		assertEquals("系统通知", text(system, R.id.frag_message_head_tv_title));
		XListView lv = system.findViewById(R.id.frag_msg_detail_xlv);
		// Before any refresh the list holds only the placeholder row.
		assertTrue(rows(lv).getCount() == 1 && item(lv, 0).isEmpty()); // 库中没有消息："查看历史消息"一行

		pullToRefresh(lv);
		// Three messages are stored by the refresh, and a non-empty first row shows the list was
		// rebuilt.
		TestSupport.waitFor("list", () -> DBLogic.getMessageList().size() == 3 && !item(lv, 0).isEmpty());
		// 文本消息照原样显示，多图文不显示，应用消息在另一个列表
		assertEquals(1, rows(lv).getCount());
		assertEquals("下午三点开会", ((TextView) rows(lv).getView(0, null, lv).findViewById(R.id.message_item_text_tv_chatcontent)).getText().toString());
		// 未读的系统消息报告已读后，库中的状态改为已读
		TestSupport.waitFor("server read", () -> serverUnread(false) == 3);
		// Status 0 means read, as in the detail test.
		TestSupport.waitFor("stored read", () -> DBLogic.getMessage("1").getStatus() == 0);

		// 刷新时间每分钟更新为最后一次刷新的时间
		TextView time = lv.findViewById(R.id.xlistview_header_time);
		// Right after the refresh the header shows the just-now label; one simulated minute later
		// the ticker rewrites it from the saved refresh timestamp.
		assertEquals("刚刚", time.getText().toString());
		TestSupport.advance(60 * 1000);
		assertEquals(DateTimeUtil.FormatDateForRefresh(SPFHelper.getRefreTimestamp("RefreTimestmap_Msg")), time.getText().toString());

		lv.performItemClick(rows(lv).getView(0, null, lv), 1, 0); // 没有链接：不打开
		// Clicking the text message starts nothing, since it has no link.
		assertNull(shadowOf(system).getNextStartedActivity());
	}

	@Test
	public void hardwareBackStopsTheMinuteTicker() {
		// Both list activities are expected to behave the same, so each goes through the same
		// steps.
		for (BaseActivity act : new BaseActivity[] {Robolectric.buildActivity(MessageSystemActivity.class).setup().get(),
				Robolectric.buildActivity(MessageApplActivity.class).setup().get()}) {
			TextView time = act.findViewById(R.id.xlistview_header_time);
			assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertTrue(act.isFinishing());
			// The label is blanked before a minute passes; if it stays blank, no tick ran after
			// finishing.
			time.setText("");
			TestSupport.advance(60 * 1000);
			assertEquals("", time.getText().toString());
		}
	}

	@Test
	public void appListFromPushOpensItsUrlWithCodeAndAppIdAndReturnsItsResult() {
		// The PushMessageBean extra marks a launch from a notification, which makes the activity
		// fetch messages at once instead of waiting for a pull.
		MessageApplActivity appl = Robolectric.buildActivity(MessageApplActivity.class,
				new Intent().putExtra(PushMessageBean.class.getName(), new PushMessageBean())).setup().get();
		assertEquals("活动", text(appl, R.id.frag_message_head_tv_title));
		XListView lv = appl.findViewById(R.id.frag_msg_detail_xlv);
		// 推送打开时先取消息；应用消息（单图文）显示标题、内容和链接
		TestSupport.waitFor("app message", () -> rows(lv).getCount() == 1 && !item(lv, 0).isEmpty());
		View row = rows(lv).getView(0, null, lv);
		assertEquals("本周要闻", ((TextView) row.findViewById(R.id.message_item_app_tv_title)).getText().toString());
		assertEquals("公司新闻正文", ((TextView) row.findViewById(R.id.message_item_app_tv_content)).getText().toString().trim());
		assertEquals(View.VISIBLE, row.findViewById(R.id.message_item_app_link).getVisibility());

		lv.performItemClick(row, 1, 0);
		TestSupport.waitFor("web page", () -> shadowOf(appl).peekNextStartedActivity() != null);
		Intent web = shadowOf(appl).getNextStartedActivity();
		assertEquals(WebViewTitleActivity.class.getName(), web.getComponent().getClassName());
		// The URL must end with the app path, a non-empty code and appid 1.
		assertTrue(web.getStringExtra("URL"), web.getStringExtra("URL").matches(".*/page/app/N0001\\?code=[^&]+&appid=1"));
		// TARGET 6 is the same value the register link passes.
		assertEquals(6, web.getIntExtra("TARGET", 0));

		appl.findViewById(R.id.frag_message_head_btn_back).performClick();
		assertTrue(appl.isFinishing());
		// Leaving through the header button sets result code 2 and a result extra of ok.
		assertEquals(2, shadowOf((Activity) appl).getResultCode());
		assertEquals("ok", shadowOf((Activity) appl).getResultIntent().getStringExtra("result"));
		// Opening the app message also marks it read in the local store.
		TestSupport.waitFor("stored read", () -> DBLogic.getMessage("2").getStatus() == 0);
	}
}
