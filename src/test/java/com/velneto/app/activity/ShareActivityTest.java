/*
 * Checks the share flow. ShareTransfer, with a logged-in user, finishes once its network check
 * returns and starts ShareActivity, which sends a fixed text through the system chooser and closes
 * on its back button or the back key. Without an access token ShareTransfer closes at once and
 * starts nothing.
 */
package com.velneto.app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.param.AppParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 分享：ShareTransfer 问过抽奖状态后打开分享页；分享页用系统选择器发出分享文字 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
	}

	@Test
	public void transferOpensShareWhichSendsText() {
		ShareTransfer transfer = Robolectric.buildActivity(ShareTransfer.class).setup().get();
		// ShareTransfer finishes only after its reply arrives, so the test polls for that.
		TestSupport.waitFor("lucky draw", transfer::isFinishing);
		Intent next = shadowOf(transfer).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());

		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
		share.findViewById(R.id.share_type_2_btn).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(share.getString(R.string.share_content), send.getStringExtra(Intent.EXTRA_TEXT));

		share.findViewById(R.id.share_back).performClick();
		assertTrue(share.isFinishing());
		share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		// onKeyDown returns true for back, so the activity consumes the key and finishes itself.
		assertTrue(share.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(share.isFinishing());
	}

	@Test
	public void transferWithoutTokenJustCloses() {
		AppParam.getInstance().setmAccessTokenDto(null);
		ShareTransfer transfer = Robolectric.buildActivity(ShareTransfer.class).setup().get();
		// Without a token it finishes during setup, with no wait needed.
		assertTrue(transfer.isFinishing());
		assertNull(shadowOf(transfer).getNextStartedActivity());
	}
}
