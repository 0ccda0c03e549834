package com.velneto.app.activity;

import static com.velneto.app.fragment.NoticeFragmentTest.pullToRefresh;
import static com.velneto.app.fragment.NoticeFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.android.controller.ActivityController;

import stubs.server.AppServer;

/** 系统通知 / 活动消息：库中的分类消息，下拉取菜单"1"的消息，点击经鉴权打开 */
@RunWith(RobolectricTestRunner.class)
public class MessageSystemActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		AppServer.stop(); // 已读标记从种子数据重新开始
		TestSupport.login("zhangsan", "123456");
		SPFHelper.saveApps(ExRMannger.getInstance().get(UrlBean.getInstance().getApps_GET(101, 1))); // 登录时保存的应用
	}

	@Test
	public void systemListRefreshesReportsUnreadAndKeepsItsRefreshTime() {
		MessageSystemActivity system = Robolectric.buildActivity(MessageSystemActivity.class).setup().get();
		assertEquals("系统通知", ((TextView) system.findViewById(R.id.frag_message_head_tv_title)).getText().toString());
		XListView lv = system.findViewById(R.id.frag_msg_detail_xlv);
		// 库中没有消息：一行"查看历史消息"
		assertEquals(1, rows(lv).getCount());
		assertTrue(((MessageMobileDto) rows(lv).getItem(0)).isEmpty());

		pullToRefresh(lv);
		TestSupport.waitFor("saved", () -> DBLogic.getMessageList().size() == 3);
		TestSupport.waitFor("list", () -> rows(lv).getCount() == 1 && !((MessageMobileDto) rows(lv).getItem(0)).isEmpty());
		// 文本消息照原样显示，多图文不显示
		assertEquals("会议提醒", ((MessageMobileDto) rows(lv).getItem(0)).getTitle());
		assertEquals("下午三点开会", ((TextView) rows(lv).getView(0, null, lv).findViewById(R.id.message_item_text_tv_chatcontent)).getText().toString());
		// 未读的系统消息报告已读后，库中的状态改为已读
		TestSupport.waitFor("server read", () -> MessageDetailActivityTest.serverUnread() == 3);
		TestSupport.waitFor("stored read", () -> DBLogic.getMessage("1").getStatus() == 0);

		// 刷新时间每分钟更新为最后一次刷新的时间
		TextView time = lv.findViewById(R.id.xlistview_header_time);
		assertEquals("刚刚", time.getText().toString());
		TestSupport.advance(60 * 1000);
		assertEquals(DateTimeUtil.FormatDateForRefresh(SPFHelper.getRefreTimestamp("RefreTimestmap_Msg")), time.getText().toString());

		// 没有链接的消息点了不打开
		lv.performItemClick(rows(lv).getView(0, null, lv), 1, 0);
		assertEquals(null, shadowOf(system).getNextStartedActivity());
	}

	@Test
	public void appListFromPushOpensItsUrlWithCodeAndAppIdAndReturnsItsResult() {
		PushMessageBean push = new PushMessageBean();
		push.setMessagetype("1");
		ActivityController<MessageApplActivity> c = Robolectric.buildActivity(MessageApplActivity.class,
				new Intent().putExtra(PushMessageBean.class.getName(), push)).setup();
		MessageApplActivity appl = c.get();
		assertEquals("活动", ((TextView) appl.findViewById(R.id.frag_message_head_tv_title)).getText().toString());
		XListView lv = appl.findViewById(R.id.frag_msg_detail_xlv);
		// 推送打开时先取消息；应用消息（单图文）显示标题、内容和链接
		TestSupport.waitFor("app message", () -> rows(lv).getCount() == 1 && !((MessageMobileDto) rows(lv).getItem(0)).isEmpty());
		View row = rows(lv).getView(0, null, lv);
		assertEquals("本周要闻", ((TextView) row.findViewById(R.id.message_item_app_tv_title)).getText().toString());
		assertEquals("公司新闻正文", ((TextView) row.findViewById(R.id.message_item_app_tv_content)).getText().toString().trim());
		assertEquals(View.VISIBLE, row.findViewById(R.id.message_item_app_link).getVisibility());

		lv.performItemClick(row, 1, 0);
		TestSupport.waitFor("web page", () -> shadowOf(appl).peekNextStartedActivity() != null);
		Intent web = shadowOf(appl).getNextStartedActivity();
		assertEquals(WebViewTitleActivity.class.getName(), web.getComponent().getClassName());
		String url = web.getStringExtra("URL");
		assertTrue(url, url.matches(".*/page/app/N0001\\?code=[^&]+&appid=1"));
		assertEquals(6, web.getIntExtra("TARGET", 0));

		appl.findViewById(R.id.frag_message_head_btn_back).performClick();
		assertTrue(appl.isFinishing());
		assertEquals(2, shadowOf((Activity) appl).getResultCode());
		assertEquals("ok", shadowOf((Activity) appl).getResultIntent().getStringExtra("result"));
	}
}
