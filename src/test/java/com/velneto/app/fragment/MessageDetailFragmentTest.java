package com.velneto.app.fragment;

import static com.velneto.app.fragment.NoticeFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.activity.MessageDetailActivity;
import com.velneto.app.activity.MessageImgTextActivity;
import com.velneto.app.activity.WebViewTitleActivity;
import com.velneto.app.bean.MessageMobileDto;
import com.velneto.app.bean.MsgMenu;
import com.velneto.app.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppServer;

/** 消息详情页：MessageFrag 的菜单"1"打开 MessageDetailActivity，由它显示 */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailFragmentTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		AppServer.stop();
	}

	private static MessageDetailActivity openMenuOne() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class)
				.putExtra(MsgMenu.class.getName(), new Gson().fromJson("{\"menuId\":\"1\"}", MsgMenu.class));
		return Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
	}

	private static JsonObject serverMessage(int id) {
		for (int i = 0; i < TestSupport.serverData("messages").size(); i++) {
			JsonObject m = TestSupport.serverData("messages").get(i).getAsJsonObject();
			if (m.get("Id").getAsInt() == id) {
				return m;
			}
		}
		throw new AssertionError(id);
	}

	@Test
	public void lastThirtyDaysSplitIntoRowsNewestFirstAndImageTextOpens() {
		TestSupport.login("zhangsan", "123456");
		JsonObject old = serverMessage(1);
		long created = old.get("Created").getAsLong();
		old.addProperty("Created", System.currentTimeMillis() - 31L * 24 * 3600 * 1000); // 超过 30 天
		MessageDetailActivity host;
		XListView lv;
		try {
			host = openMenuOne();
			lv = host.findViewById(R.id.frag_msg_detail_xlv);
			TestSupport.waitFor("messages", () -> rows(lv).getCount() > 0);
		} finally {
			old.addProperty("Created", created);
		}
		// 多图文拆成每项一行，单图文一行；新的在前；30 天前的不显示
		assertEquals(3, rows(lv).getCount());
		String[] titles = {"植树活动", "读书会", "本周要闻"};
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], ((MessageMobileDto) rows(lv).getItem(i)).getTitle());
		}
		assertEquals("读书会", ((TextView) rows(lv).getView(1, null, lv).findViewById(R.id.message_item_multiple_item_tv_title)).getText().toString());

		// 点图文打开图文页，正文中的图片限宽
		lv.performItemClick(rows(lv).getView(0, null, lv), 1, 0);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(MessageImgTextActivity.class.getName(), open.getComponent().getClassName());
		MessageImgTextActivity page = Robolectric.buildActivity(MessageImgTextActivity.class, open).setup().get();
		assertEquals("植树活动", ((TextView) page.findViewById(R.id.imgtext_message_tv_title)).getText().toString());
		assertEquals("系统", ((TextView) page.findViewById(R.id.imgtext_message_tv_name)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.imgtext_messagemessage_tv_image).getVisibility());
		String html = shadowOf((WebView) page.findViewById(R.id.imgtext_message_tv_textcontent)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<img style='max-width:100%;' src="));

		host.findViewById(R.id.frag_message_head_btn_back).performClick();
		assertTrue(host.isFinishing());
	}

	@Test
	public void withoutShowableMessagesTheHistoryRowOpensOldNewsThroughOauth() {
		TestSupport.login("lisi", "654321");
		JsonObject only = serverMessage(6);
		only.addProperty("MsgType", "2"); // 没有图文项的图文消息，不成行
		MessageDetailActivity host;
		XListView lv;
		try {
			host = openMenuOne();
			lv = host.findViewById(R.id.frag_msg_detail_xlv);
			TestSupport.waitFor("history row", () -> rows(lv).getCount() == 1);
		} finally {
			only.addProperty("MsgType", "1");
		}
		assertTrue(((MessageMobileDto) rows(lv).getItem(0)).isEmpty());
		lv.performItemClick(rows(lv).getView(0, null, lv), 1, 0);
		TestSupport.waitFor("web page", () -> shadowOf(host).peekNextStartedActivity() != null);
		Intent web = shadowOf(host).getNextStartedActivity();
		assertEquals(WebViewTitleActivity.class.getName(), web.getComponent().getClassName());
		String url = web.getStringExtra("URL");
		assertTrue(url, url.matches(".*/page/oldnews\\?code=[^&]+&enterpriseid=1&departmentid=12"));
	}
}
