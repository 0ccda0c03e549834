/*
 * Tests the news detail screen, opened by tapping a row of the main screen's news list. It checks
 * the title, subtitle, source, time and read count, and that the thumbnail comes before the body
 * HTML. After the 3000 ms delay it checks the comment list, the count label, the empty view, and
 * that the comment button starts CommentActivity for the right content id. openNews and text are
 * shared with CommentActivityTest.
 */
package com.velneto.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.bean.DynamicBody;
import com.velneto.app.view.CircleImageView;
import com.velneto.app.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** 新闻详情：从新闻标签页点开；正文、评论数、评论列表、写评论 */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetailActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
	}

	/** 主界面新闻标签页点第 row 条（0 为置顶的“新办公楼启用”，1 为“公司获评优秀企业”），打开详情 */
	static DynamicDetailActivity openNews(int row) {
		MainDrawerLayoutActivity main = Robolectric.buildActivity(MainDrawerLayoutActivity.class).setup().get();
		XListView lv = (XListView) main.findViewById(R.id.dynamic_lv);
		// The adapter count includes the header and footer, so a count above 2 means at least one
		// news row.
		TestSupport.waitFor("news list", () -> lv.getAdapter().getCount() > 2);
		// Row n sits at list position n + 1, because XListView's header takes position 0.
		lv.performItemClick(null, row + 1, lv.getAdapter().getItemId(row + 1));
		DynamicDetailActivity d = Robolectric.buildActivity(DynamicDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The comment button being shown marks that the detail has loaded.
		TestSupport.waitFor("news detail", () -> d.findViewById(R.id.submit_comment).isShown());
		return d;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsNewsCommentsAndOpensComment() {
		DynamicDetailActivity d = openNews(1);
		assertEquals("公司获评优秀企业", text(d.getWindow().getDecorView(), R.id.dynamic_title));
		assertEquals("年度表彰", text(d.getWindow().getDecorView(), R.id.dynamic_subtitle));
		assertEquals("办公室", text(d.getWindow().getDecorView(), R.id.dynamicsource_tv));
		assertTrue(text(d.getWindow().getDecorView(), R.id.dynamictime_tv).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertTrue(text(d.getWindow().getDecorView(), R.id.clickCount).matches("阅读 \\d+"));
		// 显示缩略图的稿件：图片在正文前
		String html = shadowOf((WebView) d.findViewById(R.id.dynamic_wb)).getLastLoadDataWithBaseURL().data;
		// The regex requires the thumbnail img tag to appear before the body paragraph.
		assertTrue(html, html.matches("<img src=\".*/img/news1.png\".*<p>我公司获评年度优秀企业。</p>"));

		// 3 秒后显示评论区与评论列表（新的在前），评论数与行数一致
		TestSupport.advance(3000);
		ListView lv = (ListView) d.findViewById(R.id.dynamic_lv);
		TestSupport.waitFor("comments", () -> lv.getAdapter().getCount() >= 2);
		// Runs main-thread tasks due within 20 ms before the rows are counted and read.
		TestSupport.advance(20);
		int n = lv.getAdapter().getCount();
		TestSupport.waitFor("comment count " + n, () -> ("评论 " + n).equals(text(d.getWindow().getDecorView(), R.id.comment)));
		// Newest comments come first, so the last child is the oldest seeded comment.
		View row = lv.getChildAt(n - 1);
		assertEquals("李四", text(row, R.id.username));
		assertEquals("维尔网通 技术部", text(row, R.id.departname));
		assertEquals("祝贺！", text(row, R.id.comment));
		assertTrue(text(row, R.id.submit_time).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertTrue(row.findViewById(R.id.head_img) instanceof CircleImageView);
		// When rows exist, the empty view stays GONE.
		assertEquals(View.GONE, lv.getEmptyView().getVisibility());

		d.findViewById(R.id.submit_comment).performClick();
		ShadowActivity.IntentForResult next = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(CommentActivity.class.getName(), next.intent.getComponent().getClassName());
		// Row 1 of the list is content id 1.
		assertEquals("1", ((DynamicBody) next.intent.getSerializableExtra(DynamicBody.class.getName())).getContentId());
	}

	@Test
	public void newsWithoutCommentsShowsEmptyView() {
		DynamicDetailActivity d = openNews(0);
		assertEquals("新办公楼启用", text(d.getWindow().getDecorView(), R.id.dynamic_title));
		// With no comments, the count label reads zero even before the delayed list area appears.
		TestSupport.waitFor("comment count", () -> text(d.getWindow().getDecorView(), R.id.comment).equals("评论 0"));
		TestSupport.advance(3000);
		ListView lv = (ListView) d.findViewById(R.id.dynamic_lv);
		assertEquals(0, lv.getAdapter().getCount());
		assertTrue(lv.getEmptyView().isShown());
	}
}
