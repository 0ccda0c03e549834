/*
 * Tests the news tab, the first page of the main screen. A loading dialog covers a chain of
 * requests: auth code, then news token, then the list. The list puts pinned items first and hides
 * deleted items and items with no publish time. Pull-to-refresh runs the chain again, and the
 * header label tracks the last refresh time stored through SPFHelper. Adapter positions here
 * include the XListView header, so position 1 is the first news item. clickRow returns the
 * DynamicBody that the detail screen is started with.
 */
package com.velneto.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.activity.DynamicDetailActivity;
import com.velneto.app.activity.MainDrawerLayoutActivity;
import com.velneto.app.bean.DynamicBody;
import com.velneto.app.bean.DynamicBroadCastEntity;
import com.velneto.app.dialog.LuckyDrawDialog;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.util.DateTimeUtil;
import com.velneto.app.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

/** 新闻标签页（主界面第一页）：鉴权码、新闻 token、列表、下拉刷新 */
@RunWith(RobolectricTestRunner.class)
public class DynamicFragTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
	}

	private static String title(ListAdapter a, int position) {
		// The position is an adapter position; position 0 is the header and holds no news item.
		return ((DynamicBroadCastEntity.ListBean) a.getItem(position)).getTitle();
	}

	private static DynamicBody clickRow(MainDrawerLayoutActivity main, XListView lv, int position) {
		// Clicks the laid-out child at that position, so the list must be laid out. It then
		// consumes the started intent and returns the DynamicBody extra it carries.
		lv.performItemClick(lv.getChildAt(position), position, lv.getAdapter().getItemId(position));
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(DynamicDetailActivity.class.getName(), detail.getComponent().getClassName());
		return (DynamicBody) detail.getSerializableExtra(DynamicBody.class.getName());
	}

	@Test
	public void newsTabLoadsPinnedFirstRefreshesAndOpensDetail() {
		// 一条没有发布时间的稿件（服务器数据里临时加入）不进列表
		JsonArray news = TestSupport.serverData("news");
		// Copies a real entry so its other fields stay valid. Id 99, the new title and the pinned
		// flag would otherwise put it first, so only the missing publish time can keep it out.
		JsonObject draft = news.get(0).getAsJsonObject().deepCopy();
		draft.addProperty("id", 99);
		draft.addProperty("title", "草稿");
		draft.addProperty("isTop", true);
		draft.remove("publishedTimeText");
		news.add(draft);
		try {
			MainDrawerLayoutActivity main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
			XListView lv = (XListView) main.findViewById(R.id.dynamic_lv);
			// The first dialog shown is the loading dialog, not a lucky-draw dialog.
			Dialog loading = ShadowDialog.getShownDialogs().get(0);
			assertFalse(loading instanceof LuckyDrawDialog);
			// Four is header, two items and footer, so both the draft and the deleted item stay
			// hidden.
			TestSupport.waitFor("news list", () -> lv.getAdapter().getCount() == 4);
			assertFalse(loading.isShowing());
			// 置顶的在前，已删除的与无发布时间的不显示（头部、两条、底部）
			assertEquals("新办公楼启用", title(lv.getAdapter(), 1));
			assertEquals("公司获评优秀企业", title(lv.getAdapter(), 2));
			// Lets the list lay out so getChildAt returns rows.
			TestSupport.advance(20);
			// The pinned row uses the large layout; the next row uses the small one with a date.
			assertNotNull(lv.getChildAt(1).findViewById(R.id.dynamic_itemlarge_tv_title));
			TextView date = lv.getChildAt(2).findViewById(R.id.dynamic_itemsmall_tv_time);
			assertTrue(date.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d"));
			// Row 2 is the unpinned item, with content id 1.
			DynamicBody first = clickRow(main, lv, 2);
			assertEquals("1", first.getContentId());

			// 下拉刷新：松开后重走鉴权码、token、列表
			TextView hint = lv.findViewById(R.id.xlistview_header_hint);
			TestSupport.drag(lv, 300);
			assertEquals("松开刷新数据", hint.getText().toString());
			TestSupport.release(lv);
			assertEquals("正在加载…", hint.getText().toString());
			TestSupport.waitFor("refresh", () -> hint.getText().toString().equals("下拉刷新"));
			assertEquals("刚刚", ((TextView) lv.findViewById(R.id.xlistview_header_time)).getText().toString());
			// Clicks row 1 on each poll until its token differs; each poll consumes its own
			// intent.
			TestSupport.waitFor("new token", () -> !first.getAccessToken().equals(clickRow(main, lv, 1).getAccessToken()));
			assertEquals("2", clickRow(main, lv, 1).getContentId());
		} finally {
			// Removes the draft from the shared server data even if an assertion fails.
			news.remove(draft);
		}
	}

	@Test
	public void refreshLabelFollowsLastRefreshAndFailureStopsRefresh() {
		MainDrawerLayoutActivity main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		XListView lv = (XListView) main.findViewById(R.id.dynamic_lv);
		TextView time = lv.findViewById(R.id.xlistview_header_time);
		TextView hint = lv.findViewById(R.id.xlistview_header_hint);
		TestSupport.waitFor("news list", () -> lv.getAdapter().getCount() == 4);
		// 十分钟前打开：每分钟的更新显示距那次刷新的时间
		long opened = System.currentTimeMillis() - 10 * 60 * 1000;
		SPFHelper.saveRefreTimestamp("RefreTimestmap_Msg", opened);
		// A minute of clock runs the per-minute label update.
		TestSupport.advance(60 * 1000);
		assertEquals(DateTimeUtil.FormatDateForRefresh(opened), time.getText().toString());
		TestSupport.drag(lv, 300);
		TestSupport.release(lv);
		TestSupport.waitFor("refresh", () -> hint.getText().toString().equals("下拉刷新"));
		// The refresh stored a new timestamp, so the next update shows the just-now label.
		TestSupport.advance(60 * 1000);
		assertEquals("刚刚", time.getText().toString());

		// 网络不通：提示并停止刷新
		AppServer.stop();
		try {
			TestSupport.drag(lv, 300);
			TestSupport.release(lv);
			TestSupport.waitFor("error toast", () -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
			// The header returns to idle and the list already loaded stays.
			assertEquals("下拉刷新", hint.getText().toString());
			assertNotEquals(0, lv.getAdapter().getCount());
		} finally {
			// Restarts the server even if an assertion fails.
			TestSupport.startServer();
		}
	}

	@Test
	public void recreatedViewShowsTheLoadedNewsAtOnce() {
		MainDrawerLayoutActivity main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		XListView lv = (XListView) main.findViewById(R.id.dynamic_lv);
		TestSupport.waitFor("news list", () -> lv.getAdapter().getCount() == 4);
		// 视图重建（如翻页适配器拆下再装上）：新列表立刻带着已取到的两条
		FragmentManager fm = main.getSupportFragmentManager();
		for (Fragment f : fm.getFragments()) {
			if (f instanceof DynamicFrag) {
				// Detaching destroys the view and attaching creates a new one. commitNow makes the
				// new view exist at once, so the count is read from the rebuilt list.
				fm.beginTransaction().detach(f).commitNow();
				fm.beginTransaction().attach(f).commitNow();
				assertEquals(4, ((XListView) f.getView().findViewById(R.id.dynamic_lv)).getAdapter().getCount());
			}
		}
		// Lets pending work finish before the next test.
		TestSupport.settle();
	}

	@Test
	public void loadingClosesWhenNoCodeOrNoTokenComesBack() throws Exception {
		// 鉴权码接口的回复里没有 code；新闻 token 接口回的是没有 {} 的网页
		String[][] cases = {{"appOauth", "/api/version"}, {"oauthDynamic", "/page/authorSuccess.html"}};
		for (String[] c : cases) {
			// setUrl returns the previous URL, which is restored in finally.
			String old = TestSupport.setUrl(c[0], c[1]);
			try {
				Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup();
				// The exact class match counts only plain Dialog instances, so subclasses such as
				// LuckyDrawDialog do not keep the wait open.
				TestSupport.waitFor("loading closed", () -> ShadowDialog.getShownDialogs().stream()
						.noneMatch(d -> d.getClass() == Dialog.class && d.isShowing()));
				TestSupport.settle();
			} finally {
				TestSupport.setUrl(c[0], old);
			}
		}
	}
}
