package com.velneto.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.bean.MessageMobileDto;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.fragment.MessageFragment;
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
public class MessageDetailActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		AppServer.stop(); // 已读标记从种子数据重新开始
		TestSupport.login("zhangsan", "123456");
	}

	static int serverUnread() {
		return new Gson().fromJson(ExRMannger.getInstance().get(UrlBean.getInstance().unreadMsg_GET(101)), int[].class).length;
	}

	private static String text(MessageDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void openedMessageShowsItsLevelIsReadOnceAndWalksNeighbours() {
		MainDrawerLayoutActivity main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		UILogic.getInstance().OpenContentFragment(MessageFragment.newInstance());
		TestSupport.advance(10);
		XListView lv = main.findViewById(R.id.msg_lv);
		TestSupport.waitFor("messages", () -> lv.getAdapter().getCount() == 7 && SPFHelper.getUnreadMsg() == 5);
		lv.performItemClick(lv.getAdapter().getView(4, null, lv), 4, 3);
		Intent open = shadowOf(main).getNextStartedActivity();

		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
		assertEquals("本周要闻", text(detail, R.id.detail_message_title));
		TextView level = detail.findViewById(R.id.detail_message_level);
		assertEquals("高", level.getText().toString());
		assertEquals(detail.getResources().getColor(R.color.message_level_high), ((ColorDrawable) level.getBackground()).getColor());
		assertTrue(text(detail, R.id.detail_message_time).startsWith("时间："));
		assertEquals("本周要闻", shadowOf((WebView) detail.findViewById(R.id.detail_message_content)).getLastLoadDataWithBaseURL().data);
		// 未读消息：库中置为已读（0）、未读数减一、告诉服务器
		assertEquals(0, DBLogic.getMessage("2").getStatus());
		assertEquals(4, SPFHelper.getUnreadMsg());
		TestSupport.waitFor("server read mark", () -> serverUnread() == 4);

		// 下一条是更早的消息（也标记已读），再回到上一条不再减
		detail.findViewById(R.id.message_head_iv_next).performClick();
		assertEquals("会议提醒", text(detail, R.id.detail_message_title));
		assertEquals("中", ((TextView) detail.findViewById(R.id.detail_message_level)).getText().toString());
		assertNull(shadowOf((View) detail.findViewById(R.id.message_head_iv_next)).getOnClickListener());
		assertEquals(3, SPFHelper.getUnreadMsg());
		detail.findViewById(R.id.message_head_iv_pre).performClick();
		assertEquals("本周要闻", text(detail, R.id.detail_message_title));
		assertEquals(3, SPFHelper.getUnreadMsg());

		detail.findViewById(R.id.message_head_btn_back).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void pushedMessageMissingFromTheDatabaseIsFetched() {
		PushMessageBean push = new PushMessageBean();
		push.setMessagetype("1");
		push.setObjectid("5");
		assertTrue(DBLogic.getMessageList().isEmpty());
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
				new Intent().putExtra(PushMessageBean.class.getName(), push)).setup().get();
		TestSupport.waitFor("fetched message", () -> "新待办".equals(text(detail, R.id.detail_message_title)));
		assertEquals("低", text(detail, R.id.detail_message_level));
		assertEquals(5, DBLogic.getMessageList().size());
		assertNull(shadowOf((View) detail.findViewById(R.id.message_head_iv_pre)).getOnClickListener());
		TestSupport.waitFor("server read mark", () -> serverUnread() == 4);
	}
}
