package com.velneto.app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velneto.app.TestSupport;
import com.velneto.app.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** 网页经 exec 调 ExtractZipFile 解压 */
@RunWith(RobolectricTestRunner.class)
public class ExtractZipFileTest {

	/**
	 * Writes one entry per name: a name ending in a slash becomes a directory entry with no data;
	 * any other holds "file " plus its name, so app/index.html holds "file app/index.html".
	 */
	private static File zip(File f, String... names) throws Exception {
		// Closing the stream in try-with-resources writes the zip's central directory, so the file
		// is complete before the plugin reads it.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			for (String name : names) {
				out.putNextEntry(new ZipEntry(name));
				if (!name.endsWith("/")) {
					out.write(("file " + name).getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		return f;
	}

	@Test
	public void unzipRefusesEntriesOutsideAndReportsUnreadableZip() throws Exception {
		TestSupport.reset();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("URL", "src/index.html");
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, it).setup().get();
		WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		File dir = activity.getFilesDir();

		File ok = zip(new File(dir, "ok.zip"), "app/", "app/index.html");
		TestSupport.pageCall(page, "cordovaNative", "exec", "ExtractZipFile", "unzip", "z1", "[\"file://" + ok + "\",\"file://" + dir + "/out\"]");
		// Success is a true callback with status 1 and an empty argument list.
		assertEquals("window.cordova&&cordova.callbackFromNative(\"z1\",true,1,[],false);\n", shadowOf(page).getLastEvaluatedJavascript());
		assertEquals("file app/index.html", new String(Files.readAllBytes(new File(dir, "out/app/index.html").toPath()), StandardCharsets.UTF_8));
		// 没有目录条目的嵌套文件：目录照样建出
		File nested = zip(new File(dir, "nested.zip"), "lib/js/app.js");
		TestSupport.pageCall(page, "cordovaNative", "exec", "ExtractZipFile", "unzip", "z4", "[\"" + nested + "\",\"" + dir + "/out4\"]");
		assertEquals("file lib/js/app.js", new String(Files.readAllBytes(new File(dir, "out4/lib/js/app.js").toPath()), StandardCharsets.UTF_8));

		// 条目跑出目标目录：报错，目标目录删掉，不写出文件
		File evil = zip(new File(dir, "evil.zip"), "../evil.txt");
		TestSupport.pageCall(page, "cordovaNative", "exec", "ExtractZipFile", "unzip", "z2", "[\"" + evil + "\",\"" + dir + "/out2\"]");
		// The entry name comes back in the error text, with its slash escaped as \/ by the JSON
		// encoding.
		assertEquals("window.cordova&&cordova.callbackFromNative(\"z2\",false,3,[\"Illegal entry: ..\\/evil.txt\"],false);\n", shadowOf(page).getLastEvaluatedJavascript());
		assertFalse(new File(dir, "out2").exists());
		assertFalse(new File(dir, "evil.txt").exists());

		// 压缩包读不了：IO 错误，目标目录删掉
		TestSupport.pageCall(page, "cordovaNative", "exec", "ExtractZipFile", "unzip", "z3", "[\"" + dir + "/none.zip\",\"" + dir + "/out3\"]");
		// Only the prefix up to status 2 is checked, since the message text of the read failure is
		// not fixed by this test.
		assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith("window.cordova&&cordova.callbackFromNative(\"z3\",false,2,"));
		assertFalse(new File(dir, "out3").exists());
	}
}
