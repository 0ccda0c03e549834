package com.velneto.app.plugin.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velneto.app.R;
import com.velneto.app.TestSupport;
import com.velneto.app.activity.WebViewActivity;
import com.velneto.app.util.ImageUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

/** 网页经 exec 调 PicturePlugin：拍照后裁切成要的大小，结果以 Base64 交给页面；取消不回 */
@RunWith(RobolectricTestRunner.class)
public class PicturePluginTest {
	private WebViewActivity activity;
	private WebView page;

	@Before
	public void setUp() {
		TestSupport.reset();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("URL", "src/index.html");
		activity = Robolectric.buildActivity(WebViewActivity.class, it).setup().get();
		page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void cameraPhotoCroppedToAskedSize() throws Exception {
		TestSupport.pageCall(page, "cordovaNative", "exec", "PicturePlugin", "getPicture", "p1",
				"[{\"source\":0,\"crop\":\"true\",\"width\":\"120\",\"height\":\"90\",\"compress\":\"0.8\"}]");
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(Uri.fromFile(ImageUtil.getTakePhotoTempFile()), photo);
		// 相机把照片写进给它的文件
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// 裁切界面拿到照片和要的宽、高、质量
		ShadowActivity.IntentForResult cropping = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ImageCropActivity.class.getName(), cropping.intent.getComponent().getClassName());
		assertEquals(photo, cropping.intent.getData());
		assertEquals(120, cropping.intent.getIntExtra(PicturePlugin.TAG_WIDTH, 0));
		assertEquals(90, cropping.intent.getIntExtra(PicturePlugin.TAG_HEIGHT, 0));
		assertEquals(80, cropping.intent.getIntExtra(PicturePlugin.TAG_COMPRESS, 0));
		ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropping.intent).setup().get();
		CropOverlayView overlay = (CropOverlayView) crop.findViewById(R.id.iv_overlay);
		overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));
		crop.findViewById(R.id.btn_yes).performClick();
		assertTrue(crop.isFinishing());
		Intent cropped = shadowOf(crop).getResultIntent();
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(cropped.getStringExtra("data"), size);
		assertEquals(120, size.outWidth);
		assertEquals(90, size.outHeight);

		// 裁好的图交给页面
		shadowOf(activity).receiveResult(cropping.intent, Activity.RESULT_OK, cropped);
		TestSupport.advance(0);
		String js = shadowOf(page).getLastEvaluatedJavascript();
		assertTrue(js, js.startsWith("window.cordova&&cordova.callbackFromNative(\"p1\",true,1,[{"));
		JSONObject image = new JSONObject(js.substring(js.indexOf("[{") + 1, js.lastIndexOf("}]") + 1));
		assertEquals(cropped.getStringExtra("data"), image.getString("source"));
		assertEquals(120, image.getInt("width"));
		assertEquals(90, image.getInt("height"));
		assertEquals("image/jpg", image.getString("mime"));
		assertTrue(image.getString("data").startsWith("/9j/"));
	}

	@Test
	public void cancelledPickSendsNothing() {
		TestSupport.pageCall(page, "cordovaNative", "exec", "PicturePlugin", "getPicture", "p2",
				"[{\"source\":1,\"crop\":\"true\",\"width\":\"\",\"height\":\"\",\"compress\":\"\"}]");
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		TestSupport.advance(0);
		assertNull(shadowOf(page).getLastEvaluatedJavascript());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
