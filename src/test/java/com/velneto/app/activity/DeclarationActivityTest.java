/*
 * Builds the declaration screen twice, since the first instance is finishing. It checks that the
 * second child of the layout has text and that the close button finishes the screen, then that
 * tapping the layout itself finishes a fresh instance.
 */
package com.velneto.app.activity;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.velneto.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 声明页：显示声明文字，点关闭按钮或点页面任意处关闭 */
@RunWith(RobolectricTestRunner.class)
public class DeclarationActivityTest {

	@Test
	public void showsTextAndClosesOnButtonOrTap() {
		DeclarationActivity act = Robolectric.buildActivity(DeclarationActivity.class).setup().get();
		ViewGroup layout = act.findViewById(R.id.declaer_layout);
		assertTrue(((TextView) layout.getChildAt(1)).getText().length() > 0);
		act.findViewById(R.id.declare_btn_close).performClick();
		assertTrue(act.isFinishing());

		act = Robolectric.buildActivity(DeclarationActivity.class).setup().get();
		act.findViewById(R.id.declaer_layout).performClick();
		assertTrue(act.isFinishing());
	}
}
