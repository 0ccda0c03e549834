/*
 * Builds the side menu: a list of menu entries, the user's name, an availability text, a round
 * avatar and a Cordova web view that loads a local page. A menu tap marks the row selected, swaps
 * the fragment in R.id.content_frame and then sends the showLeft flag to the main activity through
 * UILogic. onStart registers this fragment's handler with the UILogic singleton, so a later
 * FLAG_UI_LeftFragment_refresh message redraws the menu. onStart and onItemClick use menuAdapter,
 * which bindData creates, so bindData has to run first. The web view's resume, pause and destroy
 * calls follow the fragment's lifecycle.
 */
package com.velneto.app.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.adapter.MenuAdapter;
import com.velneto.app.bean.custom.MenuBean;
import com.velneto.app.logic.UILogic;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.util.AppUtil;
import com.velneto.app.util.ImageUtil;
import com.velneto.app.util.ImageloaderUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

public class LeftFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, ImageLoadingListener {
	private final String TAG = LeftFragment.class.getSimpleName();
	/**
	 * Compared with the tag handed to didFinishRemoteData to pick out that one response.
	 */
	private final String TAG_AppsOauth = "LoginActivity_AppsOauth";

	private ListView lv_menu;
	private MenuAdapter menuAdapter;
	private ImageView iv_photo;
	private TextView tv_name, tv_desc;
	private CordovaWebView webView;

	/**
	 * Takes no arguments and sets no argument bundle, so all state comes from the current user and
	 * SPFHelper in bindData.
	 */
	public static LeftFragment newInstance() {
		LeftFragment fragment = new LeftFragment();
		
		return fragment;
	}

	@Override
	protected View inflateView(LayoutInflater inflater) {
		// With a null parent the root's layout_* attributes are not applied by any container at
		// inflate time.
		return inflater.inflate(R.layout.main_menu, null);
	}

	@Override
	protected void findView() {
		lv_menu = (ListView) getView().findViewById(R.id.main_menu_lv);
		tv_desc = (TextView) getView().findViewById(R.id.tv_desc);
		tv_name = (TextView) getView().findViewById(R.id.tv_name);
		iv_photo = (ImageView) getView().findViewById(R.id.iv_photo);
		webView = (CordovaWebView) getView().findViewById(R.id.apps_webview);
	}

	@Override
	protected void bindData() {
		menuAdapter = new MenuAdapter();
		lv_menu.setAdapter(menuAdapter);
		// The entries depend on the user's isShowIndex value, so two users can see different
		// menus.
		List<MenuBean> listMenus = MenuBean.getList(getCurUser().getIsShowIndex());
		// The first row is selected before the data is pushed, so the first draw already
		// highlights it.
		menuAdapter.setSelected(0);
		menuAdapter.notifyDataSetChanged(listMenus);

		// The stored text is parsed as HTML, so markup in it is rendered rather than shown raw.
		tv_desc.setText(Html.fromHtml(SPFHelper.getAvailable()));
		tv_name.setText(getCurUser().getRealName());

		ImageloaderUtil loader = new ImageloaderUtil();
		// This fragment is the listener; the four loading callbacks at the end of the class decide
		// what iv_photo shows.
		loader.getImageLoader(getCurUser().getHeadImg(), iv_photo, this);

		Config.init(UILogic.getInstance().getMainActivity());
		
		// Hand the current user to the web page once it has loaded: a script queued earlier is
		// dropped when the page starts, and loginUser is defined only by the page.
		webView.setWebViewClient(new CordovaWebViewClient((CordovaInterface) getActivity(), webView) {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				try {
					// The current user goes to the page as a Gson JSON argument. Any exception is
					// only printed.
					webView.sendJavascript( "javascript:loginUser("+ new Gson().toJson(getCurUser())+")");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// onPageFinished in the client set above fires for this page, and that is when the user
		// JSON is sent.
		webView.loadUrl("file:///android_asset/www/init.html");
	}

	@Override
	protected void addEvent() {
		lv_menu.setOnItemClickListener(this);
	}

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts.
	 * Only the refresh flag does anything; the null check covers a message that arrives before
	 * bindData creates the adapter.
	 */
	private Handler UIHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UILogic.FLAG_UI_LeftFragment_refresh:
				if (menuAdapter != null) {
					menuAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onStart() {
		super.onStart();
		// UILogic keeps a single handler. Message and More fragments also register theirs in
		// onStart, so whichever fragment started last receives UILogic messages.
		UILogic.getInstance().setHandler(UIHandler);
		menuAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The Cordova web view is resumed, paused and destroyed in step with the fragment.
		webView.handleResume(true, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.handlePause(true);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The web view is torn down with the view, so a rebuilt view needs findView and bindData
		// again to get a working one.
		webView.handleDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped row is highlighted before the content changes, whatever entry it holds.
		menuAdapter.setSelected(position);
		menuAdapter.notifyDataSetChanged();
		// The adapter stores each row's MenuBean under R.id.tag_menu, and the switch works on that
		// enum rather than on the position.
		MenuBean menu = (MenuBean) view.getTag(R.id.tag_menu);
		switch (menu) {
		case Home:
			AppUtil.replace(getFragmentManager(), R.id.content_frame,
					WebViewFragment.newHomeInstance());
			break;
		case Apps:
			AppUtil.replace(getFragmentManager(), R.id.content_frame,
					AppsFragment.newInstance());
			break;
		case Message:
			AppUtil.replace(getFragmentManager(), R.id.content_frame,
					MessageFragment.newInstance());
			break;
		case Notice:
			AppUtil.replace(getFragmentManager(), R.id.content_frame,
					NoticeFragment.newInstance());
			break;
		case More:
			AppUtil.replace(getFragmentManager(), R.id.content_frame,
					MoreFragment.newInstance());
			break;
		default:
			break;
		}

		// Sent after every tap, including entries the switch ignores.
		UILogic.getInstance().refreshMain(UILogic.FLAG_UI_MainActivity_showLeft);
	}

	@Override
	protected void didFinishRemoteData(String tag, String content) {
		super.didFinishRemoteData(tag, content);
		if (TAG_AppsOauth.equals(tag)) {
			if (!TextUtils.isEmpty(content)) {

			}
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		// A placeholder cut to a circle from R.drawable.photo is shown while the head image loads.
		// The failed and cancelled callbacks show the same placeholder.
		Bitmap bmp = BitmapFactory.decodeResource(getActivity().getResources(),
				R.drawable.photo);
		iv_photo.setImageBitmap(ImageUtil.getCircle(bmp));
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		Bitmap bmp = BitmapFactory.decodeResource(getActivity().getResources(),
				R.drawable.photo);
		iv_photo.setImageBitmap(ImageUtil.getCircle(bmp));
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A completed load with no bitmap falls back to the placeholder, so iv_photo always ends
		// up showing a circle.
		if (loadedImage == null) {
			Bitmap bmp = BitmapFactory.decodeResource(getActivity()
					.getResources(), R.drawable.photo);
			iv_photo.setImageBitmap(ImageUtil.getCircle(bmp));
		} else {
			iv_photo.setImageBitmap(ImageUtil.getCircle(loadedImage));
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		Bitmap bmp = BitmapFactory.decodeResource(getActivity().getResources(),
				R.drawable.photo);
		iv_photo.setImageBitmap(ImageUtil.getCircle(bmp));
	}
}
