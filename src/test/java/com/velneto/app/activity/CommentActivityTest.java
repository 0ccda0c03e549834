/*
 * Tests the comment screen. Opened from a news detail, it rejects blank text locally and text with
 * markup on the server. A good comment finishes the screen with RESULT_OK, and delivering that
 * result to the detail adds the comment at the top. Other cases cover a failed submit that fetches
 * a fresh token, and the back key asking before dropping a draft.
 */
package com.velneto.app.activity;

import static com.velneto.app.activity.DynamicDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.bean.DynamicBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 写评论：从新闻详情打开，提交后回到详情 */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
	}

	/**
	 * setup runs create through resume, so the screen is fully shown before the test acts.
	 */
	private static CommentActivity start(Intent intent) {
		return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
	}

	private static void submit(CommentActivity c, String text) {
		((EditText) c.findViewById(R.id.comment_content)).setText(text);
		c.findViewById(R.id.submit_comment).performClick();
	}

	/**
	 * Reads the access token from the DynamicBody extra of the activity's intent; the retry test
	 * waits for this value to change.
	 */
	private static String token(CommentActivity c) {
		return ((DynamicBody) c.getIntent().getSerializableExtra(DynamicBody.class.getName())).getAccessToken();
	}

	@Test
	public void commentFromDetailShowsThereAfterSubmit() {
		DynamicDetailActivity d = DynamicDetailActivityTest.openNews(1);
		// The detail shows its comment list only after a 3000 ms delay, so the clock is moved past
		// it.
		TestSupport.advance(3000);
		ListView lv = (ListView) d.findViewById(R.id.dynamic_lv);
		TestSupport.waitFor("comments", () -> lv.getAdapter().getCount() >= 2);
		int before = lv.getAdapter().getCount();
		d.findViewById(R.id.submit_comment).performClick();
		// The result request is kept, so that its intent can both start the comment screen and
		// route the result back.
		ShadowActivity.IntentForResult request = shadowOf(d).getNextStartedActivityForResult();
		CommentActivity c = start(request.intent);
		assertEquals("张三", text(c.getWindow().getDecorView(), R.id.username));

		// Whitespace-only input is refused at once, with no request, so the toast is checked right
		// away.
		submit(c, "  ");
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		submit(c, "<b>赞</b>");
		// The counter counts every character: the eight in the markup string give 8/300.
		assertEquals("8/300", text(c.getWindow().getDecorView(), R.id.hint_tv));
		// The refusal comes from the server asynchronously, so the test waits for the toast.
		TestSupport.waitFor("refused", () -> "提交失败,含有特殊符号!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(c.isFinishing());

		submit(c, "办公楼很漂亮");
		TestSupport.waitFor("submitted", c::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// receiveResult hands the comment screen's result to the detail, whose comment count goes
		// up by one at once.
		shadowOf(d).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		assertEquals("评论 " + (before + 1), text(d.getWindow().getDecorView(), R.id.comment));
		TestSupport.waitFor("new comment listed", () -> lv.getAdapter().getCount() == before + 1);
		TestSupport.advance(20);
		// Newest comments come first, so the new one is the first child.
		assertEquals("办公楼很漂亮", text(lv.getChildAt(0), R.id.comment));
	}

	@Test
	public void failedSubmitFetchesFreshTokenForTheNextTry() {
		DynamicBody body = new DynamicBody();
		body.setContentId("1");
		// A token the server refuses, so the first submit fails.
		body.setAccessToken("expired");
		CommentActivity c = start(new Intent().putExtra(DynamicBody.class.getName(), body));
		submit(c, "再试一次");
		TestSupport.waitFor("error toast", () -> "提交失败,请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.waitFor("fresh token", () -> !"expired".equals(token(c)));
		c.findViewById(R.id.submit_comment).performClick();
		TestSupport.waitFor("submitted", c::isFinishing);
		// The result's COMMENT extra equals the token held after the retry, which is the refreshed
		// one.
		assertEquals(token(c), shadowOf(c).getResultIntent().getStringExtra(CommentActivity.COMMENT));
	}

	@Test
	public void backWithTextAsksToConfirm() {
		DynamicBody body = new DynamicBody();
		body.setContentId("1");
		CommentActivity c = start(new Intent().putExtra(DynamicBody.class.getName(), body));
		((EditText) c.findViewById(R.id.comment_content)).setText("写了一半");
		// A true return means the key was consumed to show the confirm dialog rather than
		// finishing.
		assertTrue(c.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否放弃评论？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// advance(0) runs anything the dialog click posted before the state is checked.
		TestSupport.advance(0);
		assertFalse(c.isFinishing());
		c.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.advance(0);
		assertTrue(c.isFinishing());

		// 没写内容时直接返回
		CommentActivity empty = start(new Intent().putExtra(DynamicBody.class.getName(), body));
		// With no text, the back button finishes without a dialog.
		empty.findViewById(R.id.dynamic_back).performClick();
		assertTrue(empty.isFinishing());
	}
}
