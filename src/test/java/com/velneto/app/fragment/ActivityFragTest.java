/*
 * Tests the activity tab, the second page of the main screen, in Robolectric against the stub
 * server that TestSupport runs. Each test resets state, logs in, switches to the tab and waits for
 * page 1. The XListView adds a header row, so every adapter count is header plus items plus
 * footer, and the helpers map item index i to adapter position i + 1. The test that empties the
 * shared server data puts it back in a finally block, because later tests read the same arrays.
 */
package com.velneto.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.activity.MainDrawerLayoutActivity;
import com.velneto.app.activity.WebViewTitleActivity;
import com.velneto.app.http.ExRMannger;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.util.DateTimeUtil;
import com.velneto.app.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 活动标签页（主界面第二页）：分页、加载更多、空列表、点击经鉴权打开 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFragTest {

	private MainDrawerLayoutActivity main;
	private XListView lv;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
		main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1).performClick();
		lv = (XListView) main.findViewById(R.id.msg_xlv);
		// 头部 + 第 1 页 10 条 + 底部
		TestSupport.waitFor("page 1", () -> lv.getAdapter().getCount() == 12);
	}

	/**
	 * Builds a fresh row view through the adapter instead of reading a laid-out child, so the row
	 * does not need to be on screen.
	 */
	private View row(int i) {
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	/**
	 * Returns the resource ID that the corner-mark background was inflated from, so it can be
	 * compared with R.drawable constants.
	 */
	private int cornerMark(int i) {
		return shadowOf(row(i).findViewById(R.id.frag_activity_item_tv_croner_mark).getBackground()).getCreatedFromResId();
	}

	private void pullUp() {
		// Moves to the last rows and lets the layout settle so the upward drag pulls on the
		// footer. The hint check confirms that load-more is armed before the release.
		lv.setSelection(lv.getCount() - 2);
		TestSupport.advance(20);
		TestSupport.drag(lv, -300);
		assertEquals("松开载入更多", ((TextView) lv.findViewById(R.id.xlistview_footer_hint)).getText().toString());
		TestSupport.release(lv);
	}

	private String open(int i) {
		// Clicks item i at adapter position i + 1, waits for the started intent, checks that it
		// targets the titled web view and returns its URL extra.
		lv.performItemClick(null, i + 1, lv.getAdapter().getItemId(i + 1));
		TestSupport.waitFor("page opened", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewTitleActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("URL");
	}

	@Test
	public void pagesLoadMoreAndOpenThroughOauth() {
		assertEquals("植树节活动", ((TextView) row(0).findViewById(R.id.frag_activity_item_tv_title)).getText().toString());
		assertEquals("来源：维尔网通(综合部)", ((TextView) row(0).findViewById(R.id.frag_activity_item_tv_organ)).getText().toString());
		assertTrue(((TextView) row(0).findViewById(R.id.frag_activity_item_tv_time)).getText().toString().startsWith("活动时间："));
		// 角标：进行中、未开始、已结束
		assertEquals(R.drawable.corner_mark_going, cornerMark(0));
		assertEquals(R.drawable.corner_mark_begin, cornerMark(2));
		assertEquals(R.drawable.corner_mark_end, cornerMark(3));

		pullUp();
		// Fourteen is header, twelve items and footer, so page 2 added two rows.
		TestSupport.waitFor("page 2", () -> lv.getAdapter().getCount() == 14);
		// A further pull finds no next page: the count stays at 14 and the footer shows the
		// end-of-data hint.
		pullUp();
		assertEquals("没有更多数据了", ((TextView) lv.findViewById(R.id.xlistview_footer_hint)).getText().toString());
		assertEquals(14, lv.getAdapter().getCount());

		// 类型 1 经 activityDetail，类型 9 直接带鉴权码；服务器认这个码
		String detail = open(0);
		assertTrue(detail, detail.contains("/page/activity?code="));
		// Fetching the opened URL from the stub server shows that the server accepted the code for
		// the logged-in user.
		assertTrue(ExRMannger.getInstance().get(detail).contains("已登录：张三"));
		String direct = open(1);
		assertTrue(direct, direct.contains("/page/app/act2?code="));
		assertTrue(ExRMannger.getInstance().get(direct).contains("已登录：张三"));
	}

	@Test
	public void emptyListShowsOnePlaceholderRow() {
		JsonArray activities = TestSupport.serverData("activities");
		// The deep copy is taken before the array is emptied in place, because the server reads
		// this same array object.
		JsonArray saved = activities.deepCopy();
		while (activities.size() > 0) {
			activities.remove(0);
		}
		try {
			TestSupport.drag(lv, 300);
			TestSupport.release(lv);
			// Three is header, one placeholder row and footer.
			TestSupport.waitFor("empty page", () -> lv.getAdapter().getCount() == 3);
			assertEquals("暂无活动", ((TextView) row(0)).getText().toString());
			assertEquals(View.GONE, lv.findViewById(R.id.xlistview_footer_content).getVisibility());
			// 点空行：什么也不做
			TestSupport.advance(20);
			// After the 20 ms layout, child 1 is the first row below the header.
			View empty = lv.getChildAt(1);
			assertEquals("暂无活动", ((TextView) empty).getText().toString());
			long t = SystemClock.uptimeMillis();
			float y = (empty.getTop() + empty.getBottom()) / 2f;
			// A real down/up touch pair at the row's vertical centre goes through the list's own
			// click handling, which decides whether the placeholder reacts.
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
			TestSupport.advance(500);
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			activities.addAll(saved);
		}
	}

	@Test
	public void removedTabNoLongerUpdatesTheRefreshTime() {
		TextView time = lv.findViewById(R.id.xlistview_header_time);
		// Removes every ActivityFrag so that only its per-minute updater, if it were still
		// running, could change the header label captured above.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ActivityFrag) {
				main.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
			}
		}
		// Stores a refresh time ten minutes ago under the key the news tab test also uses, then
		// advances one minute. There, the same steps make the label show this time, so a different
		// label here means the removed tab stopped updating.
		long ago = System.currentTimeMillis() - 10 * 60 * 1000;
		SPFHelper.saveRefreTimestamp("RefreTimestmap_Msg", ago);
		TestSupport.advance(60 * 1000);
		assertNotEquals(DateTimeUtil.FormatDateForRefresh(ago), time.getText().toString());
	}
}
