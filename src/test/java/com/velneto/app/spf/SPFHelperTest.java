/*
 * Checks SPFHelper's update decision against the installed version name, and its unread counters,
 * with stored values reset before each test. isUpdateVersion is true for a saved 1.1 against 1.0
 * and false for an equal version, a lower one or an empty server reply.
 */
package com.velneto.app.spf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.velneto.app.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 版本比较（当前版本为清单里的 1.0）与未读数 */
@RunWith(RobolectricTestRunner.class)
public class SPFHelperTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void newerServerVersionMeansUpdate() {
		SPFHelper.saveUpdateVersion("{\"version\":\"1.1\",\"fullurl\":\"http://x/app.apk\"}");
		assertTrue(SPFHelper.isUpdateVersion());
		// The full download address is read back from the same saved reply.
		assertEquals("http://x/app.apk", SPFHelper.getUpdateVersion().getFullurl());

		SPFHelper.saveUpdateVersion("{\"version\":\"1.0\"}");
		assertFalse(SPFHelper.isUpdateVersion());
		SPFHelper.saveUpdateVersion("{\"version\":\"0.9\"}");
		assertFalse(SPFHelper.isUpdateVersion());
		// 服务端没有新版本时回复为空
		SPFHelper.saveUpdateVersion("{\"version\":\"2.0\"}");
		// An empty reply replaces the saved 2.0, so that newer version no longer counts.
		SPFHelper.saveUpdateVersion("");
		assertFalse(SPFHelper.isUpdateVersion());
	}

	@Test
	public void versionPartsCompareAsNumbers() {
		Application app = RuntimeEnvironment.getApplication();
		// The installed version name is changed in place to 1.9, so the next comparison uses it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		// The parts compare as integers: 10 > 9, so 1.10 is newer than 1.9, although the string
		// "1.10" sorts before "1.9".
		SPFHelper.saveUpdateVersion("{\"version\":\"1.10\"}");
		assertTrue(SPFHelper.isUpdateVersion());
	}

	@Test
	public void unreadCountsNeverGoBelowZero() {
		assertEquals(0, SPFHelper.getUnreadNotice());
		SPFHelper.saveUnreadNotice(3);
		// A negative count reads back as 0, and saving one counter leaves the other one unchanged.
		SPFHelper.saveUnreadMsg(-1);
		assertEquals(3, SPFHelper.getUnreadNotice());
		assertEquals(0, SPFHelper.getUnreadMsg());
	}
}
