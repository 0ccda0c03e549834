/*
 * Robolectric tests for the message detail screen opened with a MsgMenu whose menuId is "1", and
 * for the image-text page it launches. setUp resets TestSupport and stops AppServer so every test
 * starts from the seed data, and tearDown resets again. openMenuOne patches one server message for
 * as long as it takes to build MessageDetailActivity and wait for the expected row count, then
 * restores the field in a finally block. The tests cover splitting and ordering of rows, the
 * history row that opens the old-news page with an authorisation code, and image-text content that
 * is fetched once and then read from DBLogic's cache.
 */
package com.velneto.app.fragment;

import static com.velneto.app.fragment.NoticeFragmentTest.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.activity.MessageDetailActivity;
import com.velneto.app.activity.MessageImgTextActivity;
import com.velneto.app.activity.WebViewTitleActivity;
import com.velneto.app.bean.MessageMobileDto;
import com.velneto.app.bean.MsgMenu;
import com.velneto.app.logic.DBLogic;
import com.velneto.app.xlistview.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppServer;

/** 消息详情页：MessageFrag 的菜单"1"打开 MessageDetailActivity（带 MsgMenu），由它显示 */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailFragmentTest {

	/**
	 * Kept as a field so tests can read the intents it started and press its back button after
	 * openMenuOne returns.
	 */
	private MessageDetailActivity host;
	private XListView lv;

	@Before
	public void setUp() {
		TestSupport.reset();
		AppServer.stop();
	}

	@After
	public void tearDown() {
		TestSupport.reset(); // 关掉本测试的库并取消图文页设置的 StrictMode 策略，不影响后面的测试
	}

	/** 临时改服务器上的一条消息，打开菜单"1"的详情页，等列表有 rows 行后复原 */
	private void openMenuOne(int id, String field, long value, int rowCount) {
		// The loop keeps the last message whose Id matches, so an unknown id leaves m null and the
		// next line throws NullPointerException.
		JsonObject m = null;
		for (JsonElement e : TestSupport.serverData("messages")) {
			if (e.getAsJsonObject().get("Id").getAsInt() == id) {
				m = e.getAsJsonObject();
			}
		}
		// The old value is saved first so the finally block can put it back even when the wait
		// below times out.
		JsonElement old = m.get(field);
		m.addProperty(field, value);
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class)
					.putExtra(MsgMenu.class.getName(), new Gson().fromJson("{\"menuId\":\"1\"}", MsgMenu.class));
			host = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
			lv = host.findViewById(R.id.frag_msg_detail_xlv);
			// The list fills only after the server request returns, so the server change must stay
			// in place until this wait ends, and only then is the field restored.
			TestSupport.waitFor("messages", () -> rows(lv).getCount() == rowCount);
		} finally {
			m.add(field, old);
		}
	}

	@Test
	public void lastThirtyDaysSplitIntoRowsNewestFirstAndImageTextOpens() {
		TestSupport.login("zhangsan", "123456");
		openMenuOne(1, "Created", System.currentTimeMillis() - 31L * 24 * 3600 * 1000, 3); // 31 天前的不显示
		// 多图文拆成每项一行，单图文一行，新的在前
		String[] titles = {"植树活动", "读书会", "本周要闻"};
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], ((MessageMobileDto) rows(lv).getItem(i)).getTitle());
		}
		assertEquals("读书会", ((TextView) rows(lv).getView(1, null, lv).findViewById(R.id.message_item_multiple_item_tv_title)).getText().toString());

		// 点图文打开图文页，正文中的图片限宽
		lv.performItemClick(rows(lv).getView(0, null, lv), 1, 0);
		Intent open = shadowOf(host).getNextStartedActivity();
		MessageImgTextActivity page = Robolectric.buildActivity(MessageImgTextActivity.class, open).setup().get();
		// 别处未关闭的库对象只记日志，不终止整个进程
		assertEquals(0, Integer.parseInt(android.os.StrictMode.getVmPolicy().toString().replaceAll("\\D", "")) & android.os.StrictMode.PENALTY_DEATH);
		assertEquals("植树活动", ((TextView) page.findViewById(R.id.imgtext_message_tv_title)).getText().toString());
		assertEquals("系统", ((TextView) page.findViewById(R.id.imgtext_message_tv_name)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.imgtext_messagemessage_tv_image).getVisibility());
		// getLastLoadDataWithBaseURL holds the HTML the page handed to its WebView, including the
		// inline style added to img tags.
		String html = shadowOf((WebView) page.findViewById(R.id.imgtext_message_tv_textcontent)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<img style='max-width:100%;' src="));

		// The back button is in the detail activity's own header, so its click must finish host
		// itself.
		host.findViewById(R.id.frag_message_head_btn_back).performClick();
		assertTrue(host.isFinishing());
	}

	@Test
	public void withoutShowableMessagesTheHistoryRowOpensOldNewsThroughOauth() {
		TestSupport.login("lisi", "654321");
		openMenuOne(6, "MsgType", 2, 1); // 李四唯一的消息变成没有图文项的图文消息，不成行
		// The message still yields one row, and that row is an empty DTO, which is the history
		// entry clicked next.
		assertTrue(((MessageMobileDto) rows(lv).getItem(0)).isEmpty());
		lv.performItemClick(rows(lv).getView(0, null, lv), 1, 0);
		// The web page starts only after an authorisation code is fetched, so the test waits for
		// the intent instead of reading it at once.
		TestSupport.waitFor("web page", () -> shadowOf(host).peekNextStartedActivity() != null);
		Intent web = shadowOf(host).getNextStartedActivity();
		assertEquals(WebViewTitleActivity.class.getName(), web.getComponent().getClassName());
		// The code parameter must be non-empty and free of '&', and enterpriseid=1 with
		// departmentid=12 must come from lisi's login.
		assertTrue(web.getStringExtra("URL"), web.getStringExtra("URL").matches(".*/page/oldnews\\?code=[^&]+&enterpriseid=1&departmentid=12"));
	}

	/**
	 * The DTO carries only an item id and no content, so the page has to fetch its body; the
	 * content WebView is returned for inspection.
	 */
	private static WebView imageText(String itemId) {
		MessageMobileDto dto = new MessageMobileDto();
		dto.setItemId(itemId);
		return Robolectric.buildActivity(MessageImgTextActivity.class, new Intent().putExtra(MessageMobileDto.class.getName(), dto))
				.setup().get().findViewById(R.id.imgtext_message_tv_textcontent);
	}

	@Test
	public void imageTextWithoutContentIsFetchedOnceThenReadFromTheCache() {
		TestSupport.login("zhangsan", "123456");
		WebView first = imageText("302");
		// On the first open the body arrives over the network, so the test waits for the WebView
		// load.
		TestSupport.waitFor("item content", () -> shadowOf(first).getLastLoadDataWithBaseURL() != null);
		assertEquals("<p>本月共读一本书</p>", shadowOf(first).getLastLoadDataWithBaseURL().data);
		assertEquals("<p>本月共读一本书</p>", DBLogic.getMessageContent("302"));
		// The second open is asserted with no wait, so the body must come from the local cache
		// during setup.
		assertEquals("<p>本月共读一本书</p>", shadowOf(imageText("302")).getLastLoadDataWithBaseURL().data); // 再次打开：读缓存
	}
}
