/*
 * Adds the legacy side menu to the main activity and checks its header, its rows and the fragment
 * each row puts into the content frame. It then checks the More page's new-version marker, the
 * screens it opens and logout. Rows are built through the adapter so they need no layout, and each
 * menu click is followed by a short clock advance so the replacement is committed. The number of
 * rows depends on the logged-in user's isShowIndex flag.
 */
package com.velneto.app.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.activity.*;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.http.ExRMannger;
import com.velneto.app.logic.DBLogic;
import com.velneto.app.param.AppParam;
import com.velneto.app.spf.SPFHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 旧的侧边菜单与它的"更多"。树中没有界面放侧边菜单，这里放进主界面的右侧抽屉 */
@RunWith(RobolectricTestRunner.class)
public class LeftFragmentTest {

	private MainDrawerLayoutActivity main;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
		main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
	}

	private ListView addMenu() {
		LeftFragment left = LeftFragment.newInstance();
		// commitNow creates the fragment's view at once, so the list can be looked up right away.
		main.getSupportFragmentManager().beginTransaction().add(R.id.loContent, left).commitNow();
		return left.getView().findViewById(R.id.main_menu_lv);
	}

	private static String row(ListView menu, int i, int id) {
		// Builds a fresh row view and returns the text of the view with the given id.
		return ((TextView) menu.getAdapter().getView(i, null, menu).findViewById(id)).getText().toString();
	}

	private Fragment click(ListView menu, int i) {
		// Passes the position as the id. The 10 ms advance lets the row's replacement commit, and
		// the fragment then in the content frame is returned.
		menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
		TestSupport.advance(10);
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void menuFollowsIsShowIndexAndEachRowReplacesTheContentFrame() {
		// The unread counts are stored before the menu is built, so the badges show 4 and 2.
		SPFHelper.saveUnreadMsg(4);
		SPFHelper.saveUnreadNotice(2);
		ListView menu = addMenu();
		View left = (View) menu.getParent();
		assertEquals("张三", ((TextView) left.findViewById(R.id.tv_name)).getText().toString());
		// The description is the stored available text after HTML rendering.
		assertEquals(Html.fromHtml(SPFHelper.getAvailable()).toString(), ((TextView) left.findViewById(R.id.tv_desc)).getText().toString());
		assertNotNull(((ImageView) left.findViewById(R.id.iv_photo)).getDrawable());
		// 显示首页的用户有五项，消息与公告带未读数
		assertEquals(5, menu.getAdapter().getCount());
		assertEquals("首页", row(menu, 0, R.id.menu_item_name));
		assertEquals("4", row(menu, 2, R.id.menu_item_point));
		assertEquals("2", row(menu, 3, R.id.menu_item_point));

		// Rows are clicked out of order, so each fragment type is checked against its own row.
		assertTrue(click(menu, 3) instanceof NoticeFragment);
		assertTrue(click(menu, 2) instanceof MessageFragment);
		assertTrue(click(menu, 1) instanceof AppsFragment);
		assertTrue(click(menu, 4) instanceof MoreFragment);
		// 被替换的列表的请求仍会完成（列表已不在界面上）
		TestSupport.waitFor("lists saved", () -> DBLogic.getPlacardList().size() == 3 && DBLogic.getMessageList().size() == 5);

		TestSupport.login("lisi", "654321"); // isShowIndex 为 false：没有首页
		ListView other = addMenu();
		// Without a home row the list has four rows, starting with apps.
		assertEquals(4, other.getAdapter().getCount());
		assertEquals("应用", row(other, 0, R.id.menu_item_name));
	}

	private View more() {
		MoreFragment more = MoreFragment.newInstance();
		// Replaces the content frame with a new MoreFragment and commits at once, so its view can
		// be returned.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, more).commitNow();
		return more.getView();
	}

	@Test
	public void moreMarksANewVersionOpensItsScreensAndLogsOut() {
		// Stores the server's update reply for the current version, so More sees a newer version.
		SPFHelper.saveUpdateVersion(ExRMannger.getInstance().get(UrlBean.getInstance().checkVersionUpdate_GET(AppParam.getInstance().getVersionName())));
		View more = more();
		TextView update = more.findViewById(R.id.more_tv_update);
		assertEquals("当前版本：" + AppParam.getInstance().getVersionName(), update.getText().toString());
		// The marker is the second child of the update label's parent.
		assertEquals("new", ((TextView) ((ViewGroup) update.getParent()).getChildAt(1)).getText().toString());
		update.performClick();
		// Lets the upgrade dialog fragment be added before the lookup.
		TestSupport.advance(10);
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("UpgradeDialog"));
		more.findViewById(R.id.more_tv_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		more.findViewById(R.id.more_tv_share).performClick();
		assertEquals(ShareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		SPFHelper.saveUpdateVersion(null); // 已是最新版本
		// Rebuilds More so it reads the cleared update.
		more = more();
		more.findViewById(R.id.more_tv_update).performClick();
		assertEquals("当前版本已是最新版本！", ShadowToast.getTextOfLatestToast());

		more.findViewById(R.id.more_btn_loginout).performClick();
		// Logout starts the login screen with both exit flags set and finishes the main activity.
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("ACTION_USER_EXIT", false) && login.getBooleanExtra("KEY_LOGIN_OUT", false));
		assertTrue(main.isFinishing());
	}
}
