/*
 * Two Robolectric tests check the string helpers against literal inputs and expected outputs. The
 * first covers query parsing and prefix trimming. The second covers a known MD5 digest and the
 * tails of two UrlBean urls, which are matched by suffix so the host part of the url can vary.
 */
package com.velneto.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velneto.app.bean.custom.UrlBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** 链接参数、www 地址截取、MD5 签名，以及 UrlBean 填数字时不带千位分隔 */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

	@Test
	public void urlParametersAndTruncation() {
		// A key with nothing after its = maps to the empty string, and a url with no ? yields an
		// empty map.
		Map<String, String> params = StringUtil.URLRequest("eap://client?url=src/a.html&ID=5&empty=");
		assertEquals("src/a.html", params.get("url"));
		assertEquals("5", params.get("ID"));
		assertEquals("", params.get("empty"));
		assertTrue(StringUtil.URLRequest("src/a.html").isEmpty());

		assertEquals("src/a.html", StringUtil.GetTruncateUrl("file:///android_asset/www/src/a.html"));
		// A url outside the asset www folder comes back unchanged.
		assertEquals("http://host/a.html", StringUtil.GetTruncateUrl("http://host/a.html"));
		assertEquals("src/a.html", StringUtil.GetTruncateUrl2("../src/a.html"));
	}

	@Test
	public void md5SignAndUrlFormatting() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", SecurityUtil.getMD5("123456".getBytes()));
		String url = UrlBean.getInstance().msgList_GET(12345, 1420070400000L);
		// If the suffix check fails, the url passed as the message is printed; 2147483647 is
		// Integer.MAX_VALUE.
		assertTrue(url, url.endsWith("/api/msg/list?uid=12345&stamp=1420070400000&pageSize=2147483647"));
		assertTrue(UrlBean.getInstance().getApps_GET(101, 1).endsWith("uid=101&entId=1"));
	}
}
