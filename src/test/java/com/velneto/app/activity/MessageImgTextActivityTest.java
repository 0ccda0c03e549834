package com.velneto.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.bean.MessageMobileDto;
import com.velneto.app.logic.DBLogic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageImgTextActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("zhangsan", "123456");
	}

	private static MessageImgTextActivity open() {
		MessageMobileDto dto = new MessageMobileDto();
		dto.setItemId("302");
		dto.setTitle("读书会");
		return Robolectric.buildActivity(MessageImgTextActivity.class,
				new Intent().putExtra(MessageMobileDto.class.getName(), dto)).setup().get();
	}

	private static WebView content(MessageImgTextActivity a) {
		return a.findViewById(R.id.imgtext_message_tv_textcontent);
	}

	@Test
	public void itemWithoutContentIsFetchedOnceThenReadFromTheCache() {
		MessageImgTextActivity first = open();
		TestSupport.waitFor("item content", () -> shadowOf(content(first)).getLastLoadDataWithBaseURL() != null);
		assertEquals("<p>本月共读一本书</p>", shadowOf(content(first)).getLastLoadDataWithBaseURL().data);
		assertEquals(View.GONE, first.findViewById(R.id.imgtext_messagemessage_iv_loading).getVisibility());
		assertNotNull(DBLogic.getMessageContent("302"));

		// 再次打开同一项：从本地缓存加载，不发请求
		MessageImgTextActivity again = open();
		assertEquals("<p>本月共读一本书</p>", shadowOf(content(again)).getLastLoadDataWithBaseURL().data);
		assertEquals(View.GONE, again.findViewById(R.id.imgtext_messagemessage_iv_loading).getVisibility());
	}
}
