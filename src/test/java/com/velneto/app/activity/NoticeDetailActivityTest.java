/*
 * Drives the notice detail screen end to end under Robolectric against the stub app server. setUp
 * resets shared test state, stops the server so its read marks restart from seed data, and logs in
 * before each test. The helpers read the server's unread count, a TextView's text and a view's
 * click listener. The first test opens a notice from the list, then checks its fields, its read
 * mark in the local database, the preference counter and the server, and the previous, next,
 * attachment and back buttons. The second test starts the detail from a push message whose notice
 * is not yet stored locally.
 */
package com.velneto.app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.fragment.NoticeFragment;
import com.velneto.app.http.ExRMannger;
import com.velneto.app.logic.DBLogic;
import com.velneto.app.logic.UILogic;
import com.velneto.app.push.PushMessageBean;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeDetailActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		AppServer.stop(); // 服务器的已读标记从种子数据重新开始
		TestSupport.login("zhangsan", "123456");
	}

	/** 服务器上的未读数：公告或消息 */
	static int serverUnread(boolean notice) {
		UrlBean u = UrlBean.getInstance();
		// Fetches the unread id list for user 101 from the stub server as a JSON int array and
		// returns its length, so the count follows the server's read marks rather than the local
		// counter.
		return new Gson().fromJson(ExRMannger.getInstance().get(notice ? u.unreadNotice_GET(101) : u.unreadMsg_GET(101)), int[].class).length;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View.OnClickListener listener(Activity a, int id) {
		// Gives null when no listener is set, which the tests use to tell that a previous or next
		// arrow is inactive.
		return shadowOf((View) a.findViewById(id)).getOnClickListener();
	}

	@Test
	public void openedNoticeIsReadOnceAndNeighboursAndAttachmentsOpen() {
		MainDrawerLayoutActivity main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		UILogic.getInstance().OpenContentFragment(NoticeFragment.newInstance());
		// Runs the fragment's posted loading before the list is looked up.
		TestSupport.advance(10);
		XListView lv = main.findViewById(R.id.notice_lv);
		// Waits until all five seeded notices are listed and the stored unread counter reaches 3,
		// so the later decrements start from a known value.
		TestSupport.waitFor("notices", () -> lv.getAdapter().getCount() == 5 && SPFHelper.getUnreadNotice() == 3);
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);

		// The item click only records an intent on the main activity's shadow; the detail activity
		// is built from that intent.
		NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("年度总结会", text(detail, R.id.detail_notice_title));
		assertEquals("发布人：张三", text(detail, R.id.detail_notice_name));
		assertEquals("来源：维尔网通", text(detail, R.id.detail_notice_source));
		assertTrue(text(detail, R.id.detail_notice_time).startsWith("发布时间："));
		assertEquals("<p>请各部门准备总结材料。</p>", shadowOf((WebView) detail.findViewById(R.id.detail_notice_wv_content)).getLastLoadDataWithBaseURL().data);
		// 未读公告：库中标记已读、未读数减一、告诉服务器
		assertFalse(DBLogic.getPlacard(3).isIsRead());
		assertEquals(2, SPFHelper.getUnreadNotice());
		// The server update is asynchronous, so the test polls until the server's unread count
		// drops from 3 to 2.
		TestSupport.waitFor("server read mark", () -> serverUnread(true) == 2);

		// 最新的一篇没有上一篇；下一篇是更早的公告，也标记已读；回到已读的那篇不再减
		assertNull(listener(detail, R.id.notice_head_iv_pre));
		detail.findViewById(R.id.notice_head_iv_next).performClick();
		assertEquals("安全检查安排", text(detail, R.id.detail_notice_title));
		assertEquals(1, SPFHelper.getUnreadNotice());
		detail.findViewById(R.id.notice_head_iv_pre).performClick();
		assertEquals("年度总结会", text(detail, R.id.detail_notice_title));
		// Going back to an already read notice leaves the counter at 1, so each notice is counted
		// only once.
		assertEquals(1, SPFHelper.getUnreadNotice());

		// 附件在浏览器中打开
		ListView attachments = detail.findViewById(R.id.detail_notice_lv_attachment);
		assertEquals(1, attachments.getAdapter().getCount());
		attachments.performItemClick(attachments.getAdapter().getView(0, null, attachments), 0, 0);
		Intent browse = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		// The attachment opens as a view intent on the file's URL rather than inside the app.
		assertTrue(browse.getDataString().endsWith("/files/template.doc"));

		detail.findViewById(R.id.notice_head_btn_back).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void pushedNoticeMissingFromTheDatabaseIsFetched() {
		PushMessageBean push = new PushMessageBean();
		push.setObjectid("1");
		// The local table starts empty, so the detail screen must fetch the notice by its id from
		// the server.
		assertTrue(DBLogic.getPlacardList().isEmpty());
		NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class,
				new Intent().putExtra(PushMessageBean.class.getName(), push)).setup().get();
		TestSupport.waitFor("fetched notice", () -> "国庆放假通知".equals(text(detail, R.id.detail_notice_title)));
		// The fetch stores three notices in the local database, not only the one requested.
		assertEquals(3, DBLogic.getPlacardList().size());
		assertNull(listener(detail, R.id.notice_head_iv_next)); // 最早的一篇没有下一篇
		TestSupport.waitFor("server read mark", () -> serverUnread(true) == 2);
	}
}
