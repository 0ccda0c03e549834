/*
 * Cordova plugin that lets the web layer take a photo with the camera or pick one from the
 * gallery, optionally sends it through the in-app square crop screen, and answers with the image
 * as Base64 plus its path. execute parses the options into fields, starts the matching activity
 * and leaves the callback open. onActivityResult later reads those same fields and the stored
 * callback to decide between cropping and replying. Camera shots are read from a temp file from
 * ImageUtil, gallery picks from the returned Uri, and crops from the path the crop screen saved.
 */
package com.velneto.app.plugin.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.velneto.app.util.ImageUtil;
import com.velneto.app.util.UriUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicturePlugin extends CordovaPlugin {
    /**
     * Log tag
     */
    private final String TAG = PicturePlugin.class.getName();
    /**
     * Intent extra keys and defaults shared with ImageCropActivity for the output size and JPEG
     * quality.
     */
    public static final String TAG_HEIGHT = "HEIGHT";
    public static final String TAG_WIDTH = "WIDTH";
    public static final String TAG_COMPRESS = "TAG_COMPRESS";
    public static final int NORMAL_HEIGHT = 600;
    public static final int NORMAL_WIDTH = 800;
    public static final int NOTMAL_COMPRESS = 100;

    /**
     * Request codes that tell onActivityResult which launched activity is answering.
     */
    private final int FLAG_CAMERA = 0;
    private final int FLAG_PHOTO = 1;
    private final int FLAG_IMAGE_CAPTURE_CROP = 2;

    /**
     * Options from the last execute call, read again when the activity result arrives, so execute
     * must run first.
     */
    private boolean isCrop = false;
    private int source;
    private int width;
    private int height;
    private int compress = NOTMAL_COMPRESS;
    /**
     * Kept so the asynchronous result can be delivered after execute has returned.
     */
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
	this.callbackContext = callbackContext;
	Log.i(TAG, "args ==" + args);

	// Empty width or height means 0 and empty compress means 100; compress is a fraction, so "0.8"
	// gives quality 80. A missing or malformed field ends the call with an error.
	try {
	    // Only the first element of args is read; getString throws JSONException when a key is
	    // absent, which lands in the error branch below.
	    JSONObject obj = args.getJSONObject(0);
	    source = obj.getInt("source");
	    isCrop = Boolean.valueOf(obj.getString("crop"));
	    width = TextUtils.isEmpty(obj.getString("width")) ? 0 : Integer.valueOf(obj.getString("width"));
	    height = TextUtils.isEmpty(obj.getString("height")) ? 0 : Integer.valueOf(obj.getString("height"));
	    compress = TextUtils.isEmpty(obj.getString("compress")) ? NOTMAL_COMPRESS : (int) (Float.valueOf(obj.getString("compress")) * 100);
	} catch (NumberFormatException e) {
	    e.printStackTrace();
	    callbackContext.error("图片获取失败！");
	    return true;
	} catch (JSONException e) {
	    e.printStackTrace();
	    callbackContext.error("图片获取失败！");
	    return true;
	}
	// Any other source starts nothing and ends the call with an error.
	if (source == 1) {
	    doSelectImageFromLoacal(FLAG_PHOTO);
	} else if (source == 0) {
	    doTakePhoto(FLAG_CAMERA);
	} else {
	    callbackContext.error("图片获取失败！");
	    return true;
	}
	// NO_RESULT with keep-callback leaves the JavaScript callback pending so success or error can
	// be sent later from onActivityResult.
	PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
	pluginResult.setKeepCallback(true);
	callbackContext.sendPluginResult(pluginResult);
	return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Results other than RESULT_OK, such as a cancelled camera or picker, send nothing to the
	// callback.
	if (resultCode == Activity.RESULT_OK) {
	    switch (requestCode) {
	    case FLAG_CAMERA:
		// The image is read from ImageUtil.getTakePhotoTempFile, the same call doTakePhoto used
		// for EXTRA_OUTPUT, rather than from the result intent.
		Uri takePhotoUri = Uri.fromFile(ImageUtil.getTakePhotoTempFile());
		if (isCrop) {
		    cropImageUri(takePhotoUri);
		} else {
		    ImageCallback(takePhotoUri);
		}
		break;
	    case FLAG_PHOTO:
		Uri photoUri = data.getData();
		if (isCrop) {
		    cropImageUri(photoUri);
		} else {
		    ImageCallback(photoUri);
		}
		break;
	    case FLAG_IMAGE_CAPTURE_CROP:
		try {
		    // The crop screen returns the saved file path, not image data, under the "data" extra;
		    // an open or read failure is only logged and no reply is sent.
		    String path = data.getStringExtra("data");
		    FileInputStream fis = new FileInputStream(path);
		    Bitmap bitmap = BitmapFactory.decodeStream(fis);
		    ImageCallback(bitmap, path);
		    fis.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
		break;

	    }
	}

    }

    private void doTakePhoto(int requestCode){
	// Launch camera to take photo
	Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	Uri photoUri = Uri.fromFile(ImageUtil.getTakePhotoTempFile());
	imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
	cordova.startActivityForResult(this, imageCaptureIntent, requestCode);
    }

    private void doSelectImageFromLoacal(int requestCode){
	Intent localIntent = new Intent();
	localIntent.setType("image/*");
	localIntent.setAction("android.intent.action.GET_CONTENT");
	// Wraps the GET_CONTENT request for any image type in a chooser titled for picking a picture.
	Intent loadIntent = Intent.createChooser(localIntent, "选择图片");
	cordova.startActivityForResult(this, loadIntent, requestCode);
    }

    private void cropImageUri(Uri uri){
	// Hands the picked Uri and the requested size and quality to the crop screen; its answer
	// returns under FLAG_IMAGE_CAPTURE_CROP.
	Intent intent = new Intent(cordova.getActivity(), ImageCropActivity.class);
	intent.setData(uri);
	intent.putExtra(TAG_HEIGHT, height);
	intent.putExtra(TAG_WIDTH, width);
	intent.putExtra(TAG_COMPRESS, compress);
	cordova.startActivityForResult(this, intent, FLAG_IMAGE_CAPTURE_CROP);
    }

    private void ImageCallback(Uri uri) {
	Bitmap bitmap = null;
	try {
	    // A load failure leaves bitmap null, which the overload below turns into an error reply.
	    bitmap = MediaStore.Images.Media.getBitmap(cordova.getActivity().getContentResolver(), uri);
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}
	String path = UriUtil.getPath(cordova.getActivity(), uri);
	ImageCallback(bitmap, path);
    }

    private void ImageCallback(Bitmap bitmap, String newPath) {
	if (bitmap == null) {
	    callbackContext.error("图片获取失败！");
	} else {
	    CallbackBean imageChooseBean = new CallbackBean();
	    imageChooseBean.setData(ImageUtil.FileToBase64(bitmap));
	    // Width and height echo the requested values, not the bitmap's own dimensions.
	    imageChooseBean.setHeight(height);
	    imageChooseBean.setWidth(width);
	    imageChooseBean.setSource(newPath);
	    callbackContext.success(toJsonObject(imageChooseBean));
	}
	if (bitmap != null) {
	    bitmap.recycle();
	}
	System.gc();
    }

    private JSONObject toJsonObject(CallbackBean imageChooseBean){
	JSONObject backdata = new JSONObject();
	try {
	    // JSONObject.put drops a key whose value is null, so "size", never set here, and a null
	    // source are left out of the reply.
	    backdata.put("source", imageChooseBean.getSource());
	    backdata.put("width", imageChooseBean.getWidth());
	    backdata.put("height", imageChooseBean.getHeight());
	    backdata.put("size", imageChooseBean.getSize());
	    backdata.put("mime", imageChooseBean.getMime());
	    backdata.put("data", imageChooseBean.getData());
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return backdata;
    }

    class CallbackBean {
	private String source;
	private int width;
	private int height;
	private String size;
	private String mime = "image/jpg";
	private String data;

	public String getSource(){
	    return source;
	}

	public void setSource(String source){
	    this.source = source;
	}

	public int getWidth(){
	    return width;
	}

	public void setWidth(int width){
	    this.width = width;
	}

	public int getHeight(){
	    return height;
	}

	public void setHeight(int height){
	    this.height = height;
	}

	public String getSize(){
	    return size;
	}

	public void setSize(String size){
	    this.size = size;
	}

	public String getMime(){
	    return mime;
	}

	public void setMime(String mime){
	    this.mime = mime;
	}

	public String getData(){
	    return data;
	}

	public void setData(String data){
	    this.data = data;
	}

    }

}
