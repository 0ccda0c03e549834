/*
 * Tests NoticeFragment in the main screen's content_frame, and also holds static helpers imported
 * by the other fragment tests. rows unwraps the header adapter, choose picks an entry from the
 * filter popup, and pullToRefresh drags the list and waits for the header to stop loading. Before
 * each test setUp resets state, restarts the server seed data, logs in and builds main, and open()
 * then adds a fresh fragment and returns its list. The tests cover fetching and filtering by
 * IsSperiors, the empty message, cached notices shown before the request returns, and refresh
 * keeping the chosen type.
 */
package com.velneto.app.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.activity.MainDrawerLayoutActivity;
import com.velneto.app.activity.NoticeDetailActivity;
import com.velneto.app.bean.PlacardDto;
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
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppServer;

/** 公告列表：CallActivityPlugin 用 UILogic.OpenContentFragment 把它放进主界面的 content_frame */
@RunWith(RobolectricTestRunner.class)
public class NoticeFragmentTest {

	private MainDrawerLayoutActivity main;

	@Before
	public void setUp() {
		TestSupport.reset();
		AppServer.stop(); // 服务器的已读标记从种子数据重新开始
		TestSupport.login("zhangsan", "123456");
		main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
	}

	public static ListAdapter rows(ListView lv) {
		// XListView wraps its adapter for the header, so data positions here start at 0 while
		// callers of performItemClick pass position + 1.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** 在筛选下拉框中选第 index 项 */
	public static void choose(TextView spinner, int index) {
		spinner.performClick();
		// The popup is found as the application's latest PopupWindow, so the spinner click above
		// must have opened it; its list is pop_lv.
		ListView lv = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_lv);
		lv.performItemClick(lv.getAdapter().getView(index, null, lv), index, index);
		// Ten milliseconds of clock lets the chosen filter apply to the list.
		TestSupport.advance(10);
	}

	/** 下拉刷新，等请求结束、头部收起 */
	public static void pullToRefresh(XListView lv) {
		// A 400-pixel drag followed by release starts the refresh.
		TestSupport.drag(lv, 400);
		TestSupport.release(lv);
		TextView hint = lv.findViewById(R.id.xlistview_header_hint);
		String loading = lv.getContext().getString(R.string.xlistview_hint_loading);
		// Checked right after release, so a drag that fails to start loading fails here instead of
		// passing the wait below.
		assertEquals(loading, hint.getText().toString());
		// The loading text is read once; the wait ends when the hint no longer shows it.
		TestSupport.waitFor("refresh done", () -> !loading.contentEquals(hint.getText()));
	}

	private XListView open() {
		UILogic.getInstance().OpenContentFragment(NoticeFragment.newInstance());
		TestSupport.advance(10);
		// Looked up through main because each call puts a new fragment into content_frame.
		return main.findViewById(R.id.notice_lv);
	}

	@Test
	public void noticesFromServerAreSavedFilteredRefreshedAndOpened() {
		XListView lv = open();
		// 等服务器的公告显示（之前的测试留在后台的任务可能已在库中放了旧的）
		long newest = TestSupport.serverData("notices").get(2).getAsJsonObject().get("ModifiedTick").getAsLong();
		TestSupport.waitFor("notices", () -> rows(lv).getCount() == 3 && ((PlacardDto) rows(lv).getItem(0)).getModifiedTick() == newest);
		TestSupport.waitFor("unread count", () -> SPFHelper.getUnreadNotice() == 3);
		assertEquals(3, DBLogic.getPlacardList().size());
		// 新的在前；未读的有标记，有附件的有附件图标
		View row = rows(lv).getView(0, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.notice_item_iv_readflag).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.notice_item_iv_attachment).getVisibility());

		// 筛选：本单位 / 上级按公告的 IsSperiors 分开，全部回到三条
		TextView spinner = main.findViewById(R.id.custom_spinner);
		int filtered = 0;
		for (int i = 1; i <= 2; i++) {
			choose(spinner, i);
			SpinnerEnum en = SpinnerEnum.getNoticeList().get(i);
			for (int r = 0; r < rows(lv).getCount(); r++) {
				// A row must be a superior notice exactly when the chosen entry's value is "1".
				assertEquals("1".equals(en.getValue()), ((PlacardDto) rows(lv).getItem(r)).isIsSperiors());
			}
			filtered += rows(lv).getCount();
		}
		// The two filters add up to all 3 notices, so each notice falls under exactly one of them.
		assertEquals(3, filtered);
		choose(spinner, 0);
		assertEquals(3, rows(lv).getCount());

		// 下拉刷新只取比库中最新的还新的公告，没有就保持原样
		pullToRefresh(lv);
		assertEquals(3, rows(lv).getCount());

		// Row 1 is clicked at position 2 because of the header.
		lv.performItemClick(rows(lv).getView(1, null, lv), 2, 1);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(NoticeDetailActivity.class.getName(), next.getComponent().getClassName());
		// The extra is stored under NoticeDetailActivity's class name, not PlacardDto's.
		assertEquals("安全检查安排", ((PlacardDto) next.getSerializableExtra(NoticeDetailActivity.class.getName())).getTitle());
	}

	@Test
	public void emptyListShowsItsMessageAndCachedNoticesShowAtOnce() {
		JsonArray notices = TestSupport.serverData("notices");
		JsonArray seed = notices.deepCopy();
		try {
			// Empties the shared server array in place; the finally block puts the seed back so
			// the next part and later tests see the notices.
			while (notices.size() > 0) {
				notices.remove(0);
			}
			XListView lv = open();
			TestSupport.waitFor("empty tip", () -> lv.getEmptyView() instanceof TextView
					&& main.getString(R.string.empty_notice).contentEquals(((TextView) lv.getEmptyView()).getText()));
			assertEquals(View.VISIBLE, lv.getEmptyView().getVisibility());
		} finally {
			notices.addAll(seed);
		}

		// 库中已有的公告在请求返回之前就显示
		PlacardDto cached = new PlacardDto();
		cached.setId(9);
		cached.setTitle("缓存的公告");
		// Tick 1 is older than the server notices, so the request still adds the 3 of them and
		// makes 4 rows.
		cached.setModifiedTick(1);
		DBLogic.savePlacarDtoList(java.util.Collections.singletonList(cached));
		XListView again = open();
		// Asserted with no wait, so the cached notice must be listed before the request returns.
		assertEquals("缓存的公告", ((PlacardDto) rows(again).getItem(0)).getTitle());
		TestSupport.waitFor("newer notices", () -> rows(again).getCount() == 4);
	}

	@Test
	public void refreshKeepsTheChosenType() {
		XListView lv = open();
		TestSupport.waitFor("notices", () -> rows(lv).getCount() == 3);
		choose(main.findViewById(R.id.custom_spinner), 1); // 本单位
		int shown = rows(lv).getCount();
		// 服务器上来了一条不是本单位的新公告，下拉刷新后仍只列本单位的
		JsonArray notices = TestSupport.serverData("notices");
		JsonObject n = notices.get(0).getAsJsonObject().deepCopy();
		n.addProperty("Id", 99);
		n.addProperty("IsSperiors", false);
		// One tick above the newest server notice, so the refresh counts it as new; FileUrl is
		// removed so it has no attachment.
		n.addProperty("ModifiedTick", notices.get(2).getAsJsonObject().get("ModifiedTick").getAsLong() + 1);
		n.remove("FileUrl");
		notices.add(n);
		pullToRefresh(lv);
		TestSupport.waitAsyncTasks();
		TestSupport.advance(10);
		assertEquals(4, DBLogic.getPlacardList().size());
		// 4 notices are stored, but the list still shows only the rows of the chosen type.
		assertEquals(shown, rows(lv).getCount());
	}
}
