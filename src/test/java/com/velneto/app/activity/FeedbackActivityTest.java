/*
 * Tests the feedback screen with a logged-in user. It covers the remaining-characters counter, the
 * local empty-content toast, server refusal of blank text, a non-JSON reply handled as a failure,
 * and a saved submission with the content, QQ and user id. It also checks that leaving with text
 * asks to confirm, while leaving with no text finishes directly.
 */
package com.velneto.app.activity;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velneto.app.R;
import com.velneto.app.TestSupport;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

/** 意见反馈：剩余字数、空内容提示、提交到服务器、有内容时离开要确认 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
	private FeedbackActivity act;
	private EditText content;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
		act = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		content = act.findViewById(R.id.feedback_et_content);
	}

	@SuppressWarnings("unchecked")
	private static List<JsonObject> feedbacks() throws Exception {
		// Reads the stub server's stored feedback list by reflection.
		Field f = AppServer.class.getDeclaredField("feedbacks");
		f.setAccessible(true);
		return (List<JsonObject>) f.get(null);
	}

	private void submitAndWait() {
		String before = ShadowToast.getTextOfLatestToast();
		act.findViewById(R.id.feedback_submit).performClick();
		// The comparison is by reference: it waits until the latest toast text is a different
		// object from the one captured before the click.
		TestSupport.waitFor("submit", () -> ShadowToast.getTextOfLatestToast() != before);
	}

	@Test
	public void counterCheckSubmit() throws Exception {
		TextView left = act.findViewById(R.id.feedback_input_num);
		// The counter starts at 500 and drops by one per character, spaces included.
		assertEquals("还可以输入500字", left.getText().toString().trim());
		act.findViewById(R.id.feedback_submit).performClick();
		assertEquals(act.getString(R.string.feedback_content_tag), ShadowToast.getTextOfLatestToast());

		// 只有空格：服务器不收，提示失败，留在本页
		content.setText("   ");
		// Three spaces leave 497.
		assertEquals("还可以输入497字", left.getText().toString().trim());
		submitAndWait();
		assertEquals(act.getString(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		// 服务器回了不是 JSON 的错误页：同样提示失败
		ShadowToast.reset();
		// Calls the response callback directly with the request tag and a non-JSON body; it must
		// show the failure toast.
		act.didRequestRemoteData("FeedbackActivity_FeedbackSubmit", "<html>Bad Gateway</html>");
		assertEquals(act.getString(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());

		content.setText("希望增加夜间模式");
		((EditText) act.findViewById(R.id.feedback_et_qq)).setText("12345");
		submitAndWait();
		assertEquals(act.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		assertTrue(act.isFinishing());
		JsonObject saved = feedbacks().get(feedbacks().size() - 1);
		assertEquals("希望增加夜间模式", saved.get("Content").getAsString());
		assertEquals("12345", saved.get("UserQQ").getAsString());
		// 101 is the user id of the seeded user that setUp logged in.
		assertEquals(101, saved.get("UserId").getAsInt());
	}

	@Test
	public void backWithTextAsksFirst() {
		content.setText("草稿");
		act.findViewById(R.id.feedback_back).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// “否”留下，“是”离开
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.advance(0);
		assertFalse(dialog.isShowing());
		assertFalse(act.isFinishing());
		// onKeyDown is called with a null event, so only the key code is used.
		act.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.advance(0);
		assertTrue(act.isFinishing());

		// 没写内容直接离开
		act = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// A fresh screen with no text finishes on the back button without a dialog.
		act.findViewById(R.id.feedback_back).performClick();
		assertTrue(act.isFinishing());
	}
}
