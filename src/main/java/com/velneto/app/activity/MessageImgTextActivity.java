/*
 * Shows one message from a serialised MessageMobileDto extra: title, send time, name, an optional
 * picture, a link to its URL and an HTML body in a WebView. The body comes from the dto's
 * itemContent, else from content cached in the database under itemId, else from a server request.
 * didFinishRemoteData then shows that reply and caches it in the database. StrictMode thread and
 * VM policies that only log are installed before the layout is set. Back, by button or key, clears
 * the WebView and finishes.
 */
package com.velneto.app.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.StrictMode;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velneto.app.R;
import com.velneto.app.bean.MessageItem;
import com.velneto.app.bean.MessageMobileDto;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.logic.DBLogic;
import com.velneto.app.util.DateTimeUtil;
import com.velneto.app.util.ImageloaderUtil;
import com.velneto.app.util.LogUtil;
import com.velneto.app.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class MessageImgTextActivity extends BaseActivity implements
		View.OnClickListener {

	private final String TAG = MessageImgTextActivity.class.getName();
	private final String TAG_MsgItem = "MessageImgTextActivity_MsgItem";

	private Button btn_back;
	private TextView tv_url;
	private TextView tv_title;
	private TextView tv_head_title;
	private TextView tv_sendtime;
	private TextView tv_name;
	private WebView tv_textcontent;
	private ImageView tv_image;
	private ImageView iv_loading;

	/**
	 * The same default drawable is passed for all three constructor arguments.
	 */
	private ImageloaderUtil imageLoder = new ImageloaderUtil(R.drawable.app_type_default, R.drawable.app_type_default, R.drawable.app_type_default);
	
	private MessageMobileDto curDto = null;

	@Override
	protected void inflateView() {
		// 开启严苛模式
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		// A leaked SQLite object is only logged, like the thread policy's violations.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog()
				.build());
		
		setContentView(R.layout.frag_imgtext_message);
	}

	@SuppressLint("NewApi")
	@Override
	protected void findView() {
		btn_back = (Button) findViewById(R.id.imgtext_message_head_btn_back);
		tv_textcontent = (WebView) findViewById(R.id.imgtext_message_tv_textcontent);
		
		tv_textcontent.setWebChromeClient(new WebChromeClient());
		WebSettings setting = tv_textcontent.getSettings();
		// SINGLE_COLUMN makes the WebView fit the content to the screen width.
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On Lollipop and later, this lets the page load http resources even though its
			// content is loaded with a null base URL.
			setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		tv_url = (TextView) findViewById(R.id.imgtext_message_tv_url);
		tv_title = (TextView) findViewById(R.id.imgtext_message_tv_title);
		tv_head_title = (TextView) findViewById(R.id.imgtext_message_head_tv_title);
		tv_sendtime = (TextView) findViewById(R.id.imgtext_message_tv_sendtime);
		tv_name = (TextView) findViewById(R.id.imgtext_message_tv_name);
		tv_image = (ImageView) findViewById(R.id.imgtext_messagemessage_tv_image);
		iv_loading = (ImageView) findViewById(R.id.imgtext_messagemessage_iv_loading);
	}

	@Override
	protected void bindData() {
		curDto = (MessageMobileDto) getIntent().getSerializableExtra(
				MessageMobileDto.class.getName());
		if (curDto != null) {
			tv_head_title.setText(curDto.getTitle());
			tv_title.setText(curDto.getTitle());
			tv_sendtime.setText(DateTimeUtil.FormatDateForRefresh(curDto.getSendTime()));
			tv_name.setText(curDto.getName());
			if (curDto.isShowPic()) {
				tv_image.setVisibility(View.VISIBLE);
				imageLoder.getImageLoader(curDto.getPicUrl(), tv_image);
			}
			if (StringUtil.isNotBlank(curDto.getUrl())) {
				// LinkMovementMethod is needed for the anchor built by Html.fromHtml to respond to
				// taps.
				tv_url.setText(Html.fromHtml("<a href='" + curDto.getUrl()
						+ "'>阅读原文</a>"));
				tv_url.setMovementMethod(LinkMovementMethod.getInstance());
			}
			
			// 加载内容
			if (StringUtil.isBlank(curDto.getItemContent())) {
				// With a blank itemContent and a blank itemId, nothing is loaded into the WebView.
				if (StringUtil.isNotBlank(curDto.getItemId())) {
					String content = DBLogic.getMessageContent(curDto.getItemId());
					if (StringUtil.isBlank(content)) {
						getMsgContent(curDto.getItemId());
					} else {
						loadContent(content);
					}
				} 
			} else {
				loadContent(curDto.getItemContent());
			}
		}
	}
	
	/**
	 * 加载html内容
	 * @param itemContent
	 */
	private void loadContent(String itemContent) {
		if (StringUtil.isNotBlank(itemContent)) {
			// For example, "<img src='a.png'>" becomes "<img style='max-width:100%;'
			// src='a.png'>", capping images at the page width; only the lowercase tag is matched.
			String s = itemContent.replace("<img", "<img style='max-width:100%;'");
			tv_textcontent.loadDataWithBaseURL(null, s, "text/html", "utf-8",null);
		}
	}
	
	/**
	 * 从服务器获取消息内容
	 * @param itemId
	 */
	private void getMsgContent(String itemId) {
		// The loading image is hidden again in didFinishRemoteData.
		iv_loading.setVisibility(View.VISIBLE);
		String url = UrlBean.getInstance().msgItem_GET(itemId);
		getRemoteData(TAG_MsgItem, url);
	}

	/**
	 * 重载网络访问回调方法
	 */
	@Override
	protected void didFinishRemoteData(String tag, String content) {
		super.didFinishRemoteData(tag, content);
		LogUtil.i(TAG, tag + "==" + content);
		if (TAG_MsgItem.equals(tag)) {
			try {
				// Hiding it before parsing means the indicator goes away even when parsing throws.
				iv_loading.setVisibility(View.GONE);
				if (StringUtil.isNotBlank(content)) {
                    MessageItem item = JSONObject.parseObject(content,MessageItem.class);
					loadContent(item.getItemContent());
					// Caches the body under the itemId from the reply, so a later bindData for
					// that item reads it from the database.
					DBLogic.insertMessageContent(item.getItemId(), item.getItemContent());
				}
			} catch (Exception e) {
				Log.e(TAG, "处理消息内容接口数据发生异常" + e.getMessage());
			}
		}
	}

	/**
	 * Returns a drawable from imageMap, scaled by density and capped at 30/32 of the screen width.
	 * For example, on a 1080-pixel screen the cap is 1012; a 600x400 image at density 2 becomes
	 * 1200x800, and is then scaled down to 1012x674.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			try {
				
				DisplayMetrics dm = new DisplayMetrics();  
				getWindowManager().getDefaultDisplay().getMetrics(dm);  
				
				int width = dm.widthPixels*30/32;
				drawable = imageMap.get(source);
				if (drawable == null) {
					// Without an entry in imageMap, the loading drawable is returned with its
					// bounds left unchanged.
					drawable = getResources().getDrawable(R.drawable.loading);
				} else {
					float density = getResources().getDisplayMetrics().density;
					int imgWidth = (int)(drawable.getIntrinsicWidth() * density);
					int imgHeight = (int)(drawable.getIntrinsicHeight() * density);
					if(imgWidth>width)  
				     { 
				      imgHeight = imgHeight * width / imgWidth;  
				      imgWidth = width; 
				     } 
					
					drawable.setBounds(0, 0, imgWidth, imgHeight);
				}
			} catch (Exception e) {
				e.printStackTrace();
				drawable = null;
			}
			return drawable;
		}
	};

	/**
	 * Filled by reLoadContent and keyed by image source URL; imgGetter reads it.
	 */
	private Map<String, Drawable> imageMap = new HashMap<String, Drawable>();

	public void reLoadContent(String url, Drawable drawable) {
		imageMap.put(url, drawable);
	}

	@Override
	protected void addEvent() {
		btn_back.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgtext_message_head_btn_back:
			// Loads an empty anchor so the WebView drops the message body before the activity
			// finishes.
			tv_textcontent.loadData("<a></a>", "text/html", "utf-8");
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key does exactly what the back button does.
			tv_textcontent.loadData("<a></a>", "text/html", "utf-8");
			finish();
			return true;
		}
		return false;
	}

}
