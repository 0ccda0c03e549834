/*
 * Follows a PicturePlugin getPicture call from the page through the camera and crop activities and
 * back to the page's callback. A cancelled gallery pick must produce neither a callback nor any
 * further activity. On the camera path the test writes a 640x480 JPEG into the output file the
 * plugin named, returns the camera result, runs ImageCropActivity on the crop intent and feeds its
 * result back. The JSON in the final callback is then checked against the cropped file.
 * MediaStoreProvider is registered under the MediaStore authority before the activity starts, so
 * media store calls made during the flow are answered by it.
 */
package com.velneto.app.plugin.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.activity.WebViewActivity;
import com.velneto.app.util.ImageUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** 网页经 exec 调 PicturePlugin：取消不回；拍照后裁成要的大小，Base64 交给页面 */
@RunWith(RobolectricTestRunner.class)
public class PicturePluginTest {

	/** 手机的媒体库：系统把交给相机的 file:// 输出文件登记一下，这里原样交回 */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		/**
		 * The remaining provider methods do nothing and return true, null or zero.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void cancelledPickAndCroppedPhoto() throws Exception {
		TestSupport.reset();
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("URL", "src/index.html");
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, it).setup().get();
		WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

		TestSupport.pageCall(page, "cordovaNative", "exec", "PicturePlugin", "getPicture", "p1",
				"[{\"source\":1,\"crop\":\"true\",\"width\":\"\",\"height\":\"\",\"compress\":\"\"}]");
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		TestSupport.advance(0);
		// Cancelling ends the request silently: no callback JavaScript and no crop screen started.
		assertNull(shadowOf(page).getLastEvaluatedJavascript());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		TestSupport.pageCall(page, "cordovaNative", "exec", "PicturePlugin", "getPicture", "p2",
				"[{\"source\":0,\"crop\":\"true\",\"width\":\"120\",\"height\":\"90\",\"compress\":\"0.8\"}]");
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera must write to the plugin's temporary photo file, given as a file URI in
		// EXTRA_OUTPUT.
		assertEquals(Uri.fromFile(ImageUtil.getTakePhotoTempFile()), photo);
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			// Writes a 640x480 JPEG to that file, giving the crop step a real image larger than
			// the requested 120x90.
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// 裁切界面拿到照片和要的宽、高、质量，裁出这么大的图
		ShadowActivity.IntentForResult cropping = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(photo, cropping.intent.getData());
		// The compress fraction "0.8" reaches the crop screen as an integer percentage, 80.
		assertEquals(80, cropping.intent.getIntExtra(PicturePlugin.TAG_COMPRESS, 0));
		ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropping.intent).setup().get();
		CropOverlayView overlay = (CropOverlayView) crop.findViewById(R.id.iv_overlay);
		overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));
		crop.findViewById(R.id.btn_yes).performClick();
		assertTrue(crop.isFinishing());
		// The crop screen returns the saved file's path in the data extra; only its bounds are
		// decoded to check the size.
		String path = shadowOf(crop).getResultIntent().getStringExtra("data");
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, size);
		// 120x90 matches the width and height strings sent in the request, not the 640x480 source.
		assertEquals("120x90", size.outWidth + "x" + size.outHeight);

		// The crop screen's own result intent is handed back to the web activity, which completes
		// the plugin call.
		shadowOf(activity).receiveResult(cropping.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		TestSupport.advance(0);
		String js = shadowOf(page).getLastEvaluatedJavascript();
		assertTrue(js, js.startsWith("window.cordova&&cordova.callbackFromNative(\"p2\",true,1,[{"));
		// The first object in the callback's argument array is cut out between "[{" and "}]" and
		// parsed as JSON.
		JSONObject image = new JSONObject(js.substring(js.indexOf("[{") + 1, js.lastIndexOf("}]") + 1));
		assertEquals(path, image.getString("source"));
		assertEquals("120x90 image/jpg", image.getInt("width") + "x" + image.getInt("height") + " " + image.getString("mime"));
		// Base64 of a JPEG begins with /9j/, because every JPEG starts with the bytes FF D8 FF.
		assertTrue(image.getString("data").startsWith("/9j/"));
	}
}
