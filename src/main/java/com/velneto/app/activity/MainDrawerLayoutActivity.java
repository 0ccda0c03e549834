/*
 * Hosts the home screen: a drawer layout whose right-hand panel holds a user header and a menu
 * list, plus a header bar, a top banner fragment and a tab strip bound to a ViewPager of
 * fragments. onCreate registers this instance and its handler with UILogic, starts an asynchronous
 * lucky-draw query, then either shows a fullscreen advert dialog and builds the layout a second
 * later, or builds it at once. The drawer menu is filled two seconds after layout and reads the
 * lucky-draw result that the query stored. Tapping the latest-activities item posts for an
 * authorisation code; the reply handler appends that code to the menu URL and opens a web view.
 * The activity also acts as a Cordova host and routes activity results to a registered plugin.
 */
package com.velneto.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.adapter.HomeViewPageAdapter;
import com.velneto.app.adapter.RightViewAdpt;
import com.velneto.app.bean.AccessTokenDto;
import com.velneto.app.bean.AdvertisemenDto;
import com.velneto.app.bean.CreateAuthorisationCodeDto;
import com.velneto.app.bean.LuckyDrawIntegral;
import com.velneto.app.bean.MenuItemDto;
import com.velneto.app.bean.Oauth2CodeDto;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.fragment.ActivityFrag;
import com.velneto.app.fragment.AdsFrag;
import com.velneto.app.fragment.AdvertiseDialogFragment2;
import com.velneto.app.fragment.AppsFragment;
import com.velneto.app.fragment.DynamicFrag;
import com.velneto.app.fragment.MessageFrag;
import com.velneto.app.logic.UILogic;
import com.velneto.app.param.AppConstant;
import com.velneto.app.param.AppParam;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.util.AppUtil;
import com.velneto.app.util.DateTimeUtil;
import com.velneto.app.util.ImageUtil;
import com.velneto.app.util.ImageloaderUtil;
import com.velneto.app.util.SecurityUtil;
import com.velneto.app.util.ToastUtil;
import com.velneto.app.widget.MainHead;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import okhttp3.Call;

public class MainDrawerLayoutActivity extends BaseActivity
		implements AdapterView.OnItemClickListener, MainHead.IMainHead, ImageLoadingListener, MessageFrag.ShowUnreadMsgListener, View.OnClickListener, CordovaInterface {

	private static final String TAG = MainDrawerLayoutActivity.class.getSimpleName();
	/**
	 * Passed as the request tag to postRemoteData. didFinishRemoteData parses the tag back with
	 * Integer.parseInt, so this "1" has to stay equal to TAG_APPSOAUTH_INT for the reply to reach
	 * its case.
	 */
	private final String TAG_AppsOauth = "1";
	private final int TAG_APPSOAUTH_INT = 1;
	private final String TAG_ADS_FRAGMENT= "TAG_ADS_FRAGMENT";

	private MainHead mMainHead;
	private DrawerLayout mLoDrawer;
	private ImageView mIvPersonl;
	private LinearLayout mLoRight;
	private ListView mListView;
	private String[] mLeftItems;
	private View mRightHeadView;
	private LinearLayout mLoAds;
	private TextView mTvUserName,mTvIntegral,mCallPhone;
	private int mScreenW = 0;

	SlidingTabLayout mTab;
	private ViewPager mHomeViewPage;
	private FragmentPagerAdapter mHomePageAdapter;
	private ArrayList<Fragment> mFragments = new ArrayList<>();
	private String[] mTitles = {"新闻","活动","应用"};
	private RightViewAdpt mAdapter;
	/**
	 * Indexed by menu row, not by list position. The header view takes list position 0, so row i
	 * sits at position i+1.
	 */
	private String[] mMenuUrls;//侧边栏内容点击跳转的指定地址
	private String mCurrentUrl = "";
	private int[] mIcons = new int[]{R.drawable.ic_right_usercenter, R.drawable.ic_right_share, R.drawable.ic_right_setting};

	private ArrayList<MenuItemDto> mMenus = new ArrayList<>();
	/**
	 * Static handle set in onCreate and read by getInstance and close, so other code can reach or
	 * finish the live home screen.
	 */
	private static MainDrawerLayoutActivity instance = null;
    /**
     * Stays null until the lucky-draw reply parses with a non-null data part. initRight and
     * onItemClick treat null as no active draw.
     */
    private LuckyDrawIntegral mLuckyDrawIntegral;
	private float mBottomLineW;
	boolean disableClick = false;
	private final String invite_integral = "invite_integral";
	private long clickTime = 0L;
	private AdsFrag mAdsFrag;
	/**
	 * When true, loadMainLayout builds a single apps tab with the indicator hidden instead of the
	 * three-tab pager.
	 */
	public static final Boolean singleTab = false;

	public static MainDrawerLayoutActivity getInstance(){
		return instance;
	}
	
	private float mCurrentX;

    @Override
    protected void inflateView() {
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			// Any exception from the base onCreate is logged and swallowed, so the registration
			// and layout steps below still run.
			super.onCreate(savedInstanceState);
		}catch(Exception e){
			Log.e(TAG, "onCreate发生异常");
			e.printStackTrace();
		}
		instance = this;
		UILogic.getInstance().setMainActivity(this);
		// UILogic can post open or close drawer messages to mainHandler before the layout exists,
		// because layout may be delayed by the fullscreen advert.
		UILogic.getInstance().setMainHandler(mainHandler);
		getDrawIntegral();
		// The advert list for slot 1 decides whether the fullscreen dialog is shown first; in
		// either case initFullscreenAds ends by calling loadMainLayout.
		initFullscreenAds(SPFHelper.getAdvertiseList(getCurUser().getEnterpriseid(),1));
	}

    /**
     * Must run after setContentView can be called and before anything touches the drawer views;
     * initPageTopAds depends on mLoAds being found here first.
     */
    public void loadMainLayout() {
		setContentView(R.layout.act_maildrawerlayout);

        mLoDrawer = (DrawerLayout) findViewById(R.id.loDrawer);
        mMainHead = (MainHead) findViewById(R.id.loHeadBar);
        mTab = (SlidingTabLayout) findViewById(R.id.tab);
        mLoRight = (LinearLayout) findViewById(R.id.loContent);
        mHomeViewPage = (ViewPager) findViewById(R.id.homeViewPager);

        mRightHeadView = LayoutInflater.from(this).inflate(
                R.layout.inflat_righthead, null);
        mIvPersonl = (ImageView) mRightHeadView.findViewById(R.id.ivPersonalIcon);
        mTvUserName = (TextView) mRightHeadView.findViewById(R.id.tvUserName);
		mTvIntegral = (TextView)mRightHeadView.findViewById(R.id.tvIntegral);

        mListView = (ListView) findViewById(R.id.listView);
        mLoAds = (LinearLayout) findViewById(R.id.loAds);
        mCallPhone = (TextView) findViewById(R.id.call_phone);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screen_w = dm.widthPixels;

		//动态修改广告
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, screen_w/2-30);
        mLoAds.setLayoutParams(scrollParams);

		initPageTopAds(SPFHelper.getAdvertiseList(getCurUser().getEnterpriseid(),2));

		// A scrim colour of 0 is fully transparent, so the content is not dimmed while the drawer
		// is open.
		mLoDrawer.setScrimColor(0);

		// Cleared so a second call to loadMainLayout does not stack a duplicate set of fragments
		// onto the adapter.
		mFragments.clear();

		if(singleTab) {
			mTitles = new String[]{"应用"};
			mFragments.add(new AppsFragment());
			mTab.setIndicatorHeight(0);
		}else {
			mFragments.add(new DynamicFrag());
			mFragments.add(new ActivityFrag());
			mFragments.add(new AppsFragment());
		}

		mHomePageAdapter = new HomeViewPageAdapter(getSupportFragmentManager(), mFragments, mTitles);
		mHomeViewPage.setAdapter(mHomePageAdapter);

		//TabLayout and viewpager相关联
		mTab.setViewPager(mHomeViewPage);
		// A limit of 2 on three pages keeps every page alive, so switching tabs does not recreate
		// fragments.
		mHomeViewPage.setOffscreenPageLimit(2);
		// The menu is built two seconds later so the lucky-draw reply started in onCreate has time
		// to set mLuckyDrawIntegral. If the reply comes after that, the menu is built without the
		// badge, because nothing rebuilds it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initRight();
			}
		}, 2000);

		mListView.setOnItemClickListener(this);
		mMainHead.setOnRightItemClick(this);
		mCallPhone.setOnClickListener(this);
	}

	private void getDrawIntegral(){
		AccessTokenDto accessTokenDto = AppParam.getInstance().getmAccessTokenDto();
		// Without an access token there is nothing to sign the request with, so the activity
		// finishes instead of querying.
		if(accessTokenDto == null){
			finish();
		}else {
			int uid = accessTokenDto.getUid();
			String timestamp = DateTimeUtil.getCurrentTime();
			// The signed text uses the raw timestamp. It is built before the timestamp is
			// URL-encoded below, so the signature covers the unencoded value while the URL carries
			// the encoded one.
			String plainText=MessageFormat.format("client_id={0}client_key={1}timestamp={2}","1","1001",timestamp);
			try {
				timestamp = URLEncoder.encode(timestamp,"UTF-8");//url由于时间中有特殊字符，需要将数据编码再提交
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String sign= SecurityUtil.getMD5(plainText.getBytes());
			String url = UrlBean.getInstance().getLuckyDraw2(accessTokenDto.getAccess_token(),timestamp,sign,String.valueOf(uid),invite_integral,"1");

			// Tagged with this activity so OkHttpUtils can match the call to it. Errors are
			// ignored, which leaves mLuckyDrawIntegral null.
			OkHttpUtils.get().url(url).tag(this).build().execute(new StringCallback() {

				@Override
				public void onError(Call call, Exception e, int id) {
				}

				@Override
				public void onResponse(String response, int id) {

					if(response != null){
						Gson gson = new Gson();
						LuckyDrawIntegral integral = null;
						try {
							integral = gson.fromJson(response,LuckyDrawIntegral.class);
						} catch (JsonSyntaxException e) {
						}
						// 不是 JSON 或没有 data 的回复（如出错信息）不显示抽奖入口
						if (integral != null && integral.getData() != null) {
							mLuckyDrawIntegral = integral;
						}
					}
				}
			});
		}
	}

    @Override
    protected void findView() {
	}

    @Override
    protected void addEvent() {

    }

    @Override
    protected void bindData() {

    }

	private void initRight() {
		// The header becomes list position 0, which shifts every menu row by one in onItemClick.
		mListView.addHeaderView(mRightHeadView);
		new ImageloaderUtil().getImageLoader(getCurUser().getHeadimg(), mIvPersonl, this);
		mTvUserName.setText(getCurUser().getRealname() );
		String integral = String.format(getString(R.string.availableIntegral),SPFHelper.getAvailableIntegral());
		// The string resource is formatted with the stored integral and rendered as HTML, so the
		// resource may carry markup.
		mTvIntegral.setText(Html.fromHtml(integral));

		mMenus.clear();

		mLeftItems = getResources().getStringArray(R.array.end_items);
		mMenuUrls = getResources().getStringArray(R.array.end_url);

		// mIcons has three entries and is indexed by the same i, so end_items must not have more
		// rows than that.
		for(int i =0;i<mLeftItems.length;i++) {
			MenuItemDto menu = new MenuItemDto();
			menu.setText(mLeftItems[i]);
            menu.setIcon(mIcons[i]);
            // Only row 1 gets the badge, and only while the draw data says the activity is not
            // over.
            if(mLuckyDrawIntegral != null && i == 1 && !mLuckyDrawIntegral.getData().isActOver()) {
                menu.setShow(true);
            }
			mMenus.add(menu);
		}
		mAdapter = new RightViewAdpt(getApplicationContext(), mMenus);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
    }

	/**
	 * 全屏广告图片,如果有图片加载完成之前先不显示页面.
	 * @param adsList
	 */
	private void initFullscreenAds(List<AdvertisemenDto> adsList){
        // With adverts, the dialog covers the screen and the main layout is built one second later
        // behind it. With a null or empty list, the layout is built immediately.
        if(adsList!=null && adsList.size()>0){
			AdvertiseDialogFragment2 dialogFragment = new AdvertiseDialogFragment2();
			dialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
			dialogFragment.show(getSupportFragmentManager(),AdvertiseDialogFragment2.TAG);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadMainLayout();
				}
			}, 1000);
        }else{
			loadMainLayout();
		}
	}

	/**
	 * 主页banner
	 * @param adsList
	 */
	private void initPageTopAds(List<AdvertisemenDto> adsList){
		// The transaction is committed in both branches. With no ads it only removes an earlier
		// banner fragment, and on the first run mAdsFrag is still null, so nothing is removed.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if(adsList!=null && adsList.size()>0){
			mLoAds.setVisibility(View.VISIBLE);
			mAdsFrag = new AdsFrag(adsList);
			ft.replace(R.id.loAds,mAdsFrag, TAG_ADS_FRAGMENT);
        }else{
			mLoAds.setVisibility(View.GONE);
			if(null!=mAdsFrag)ft.remove(mAdsFrag);
		}

		ft.commit();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
		Intent intent = new Intent(getApplicationContext(), SelectImageAct.class);
		switch (position) {
			case 0:// 个人信息
				startActivityForResult(intent, 1);
				break;
			case 1:// 最新活动
				mCurrentUrl = mMenuUrls[position-1];
				// The drawer stays open here; the web view opens only after the authorisation code
				// returns in didFinishRemoteData.
				getAppsOauth();
				break;
			case 2 :// 我的分享
				if(mLuckyDrawIntegral != null && !mLuckyDrawIntegral.getData().isActOver()) {
                    AppUtil.startActivity(this, ShareActivity.class);
                }else {
					AppUtil.startActivity(this, ShareActivity.class);
				}
				mLoDrawer.closeDrawer(mLoRight);
				break;
			case 3:// 系统设置
				AppUtil.startActivity(this, SystemSetActivity.class);
				mLoDrawer.closeDrawer(mLoRight);
				break;
			default:
				break;
		}
	}

	@Override
	public void onRightItemClick() {
		// Toggles the right-hand drawer from the header bar's right button.
		if (!mLoDrawer.isDrawerOpen(mLoRight)) {// 如果侧边栏关闭状态
			mLoDrawer.openDrawer(mLoRight);
		} else {
			mLoDrawer.closeDrawer(mLoRight);
		}
	}

	/**
	 * The four image-loader callbacks share one fallback: the bundled photo drawable, cropped to a
	 * circle, whenever there is no loaded bitmap to show.
	 */
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		Bitmap bitmap = BitmapFactory.decodeResource(
				getApplicationContext().getResources(),
				R.drawable.photo);
		mIvPersonl.setImageBitmap(ImageUtil.getCircle(bitmap));
	}
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		Bitmap bitmap = BitmapFactory.decodeResource(
				getApplicationContext().getResources(),
				R.drawable.photo);
		mIvPersonl.setImageBitmap(ImageUtil.getCircle(bitmap));
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.photo);
			mIvPersonl.setImageBitmap(ImageUtil.getCircle(bitmap));
		} else {
			mIvPersonl.setImageBitmap(ImageUtil.getCircle(loadedImage));
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		Bitmap bitmap = BitmapFactory.decodeResource(
				getApplicationContext().getResources(), R.drawable.photo);
		mIvPersonl.setImageBitmap(ImageUtil.getCircle(bitmap));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
		// A plugin callback takes priority and is cleared after one use, so the next result falls
		// through to this activity's own handling. Request code 1 is the header's image pick.
		if (activityResultCallback != null) {
			activityResultCallback.onActivityResult(requestCode, resultCode, data);
			activityResultCallback = null;
		} else if (requestCode == 1){
			if(resultCode == RESULT_OK){
				// On RESULT_OK the code reads the photoPath extra, so it expects a non-null
				// intent.
				String path = data.getStringExtra("photoPath");
				mIvPersonl.setImageBitmap(ImageUtil.path2Bitmap(path));
			}else if(data!=null){
				ToastUtil.show(getApplicationContext(), "图片上传失败");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void didFinishRemoteData(String tag, String content) {
		// The tag comes from postRemoteData as a string and is parsed to pick the case, so tags
		// sent from this class have to be numeric.
		int key = Integer.parseInt(tag);
		switch (key){
			case TAG_APPSOAUTH_INT:
				try{
					if (TextUtils.isEmpty(content)) {
						ToastUtil.showCenter(this.getApplicationContext(), "获取鉴权码失败");

					} else {


						Gson gson = new Gson();
						Oauth2CodeDto oauth = gson.fromJson(content, Oauth2CodeDto.class);
						String code = oauth.getCode();

						// Adds the code with & when the URL already has a query string and with ?
						// otherwise; for example "a?x=1" becomes "a?x=1&code=C".
						if (mCurrentUrl.contains("?")) {
							mCurrentUrl = mCurrentUrl + "&code=" + code;
						} else {
							mCurrentUrl = mCurrentUrl + "?code=" + code;
						}

						openApp(mCurrentUrl);
					}
				} catch (Exception e) {
					Log.e(TAG, "最新活动鉴权处理失败"+e.getMessage());
				} finally {
					// Runs on success, empty reply and exception alike, so a failed reply still
					// re-enables getAppsOauth.
					disableClick = false;
				}
				break;
			default:
				break;
		}
		super.didFinishRemoteData(tag, content);
	}

	/**
	 * Two guards stop duplicate requests. Taps within 1000 ms of the last accepted tap return at
	 * once; for example taps at 0 and 600 ms send one request. A later tap also sends nothing
	 * while disableClick is still true from a pending request, though clickTime still moves
	 * forward.
	 */
	private synchronized void getAppsOauth(){
		long thisTime = System.currentTimeMillis();
		if (thisTime < clickTime+1000) {
			return;
		} else {
			clickTime = thisTime;
			if (!disableClick) {
				try {
					disableClick = true;

					CreateAuthorisationCodeDto oauthDto = new CreateAuthorisationCodeDto();

					oauthDto.setConsumerkey("1");
					oauthDto.setUid(getCurUser().getId());
					oauthDto.setRedirecturl(mCurrentUrl);
					oauthDto.setScopes("");
					oauthDto.setBusinessdomain("1");
					String postEntity = new Gson().toJson(oauthDto);
					String url = UrlBean.getInstance().appOauth_POST();

					postRemoteData(TAG_AppsOauth, url, postEntity);
				} catch (Exception e) {
					// If building or posting the request throws, the flag is cleared here, since
					// no reply will arrive to clear it.
					disableClick = false;
				}
			}
		}
	}

	private void openApp(String url){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), WebViewTitleActivity.class);
		// NEW_TASK is set because the start goes through the application context rather than this
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("URL", url);
		intent.putExtra("TARGET", AppConstant.AppTargetMode.HTML5_NoTitle);
		AppUtil.startActivity(getApplicationContext(), intent);
	}
	
	// 1011 打开侧边栏，1012 关闭侧边栏
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive before loadMainLayout has run, when the drawer is still null,
			// and those messages are dropped.
			if (mLoDrawer == null) return;
			if (msg.what == UILogic.FLAG_UI_MainActivity_showLeft) {
				mLoDrawer.openDrawer(mLoRight);
			} else if (msg.what == UILogic.FLAG_UI_MainActivity_showContent) {
				mLoDrawer.closeDrawer(mLoRight);
			}
		}
	};

	private CordovaPlugin activityResultCallback;
	/**
	 * A cached pool creates threads on demand and is handed to Cordova plugins through
	 * getThreadPool.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		activityResultCallback = command;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		activityResultCallback = plugin;
	}

	@Override
	public android.app.Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	public static void close(){
		if( instance != null) instance.finish();
	}
	
	private long lastBackPressTime;
	@Override
	public void onBackPressed() {
		if(mLoDrawer.isDrawerOpen(mLoRight)){
			mLoDrawer.closeDrawer(mLoRight);
        }else{
            long currentTime = System.currentTimeMillis();
            // Exit needs two presses within 2000 ms. A press at 0 shows the toast and a press at
            // 1500 exits, but a press at 2500 shows the toast again and restarts the window. An
            // open drawer is closed first and does not count.
            if(currentTime-lastBackPressTime > 2000){
                ToastUtil.show(this, "再按一次退出应用");
                this.lastBackPressTime = currentTime;
			}else{
               super.onBackPressed();
            }
        }
	}

	@Override
	public void showMsg(int msgCount) {
		if(msgCount>0) {
			// The unread badge always goes on tab 0, with fixed margins, and is hidden when the
			// count is zero or negative.
			mTab.showMsg(0, msgCount);
			mTab.setMsgMargin(0, 20, 10);
		}else {
			mTab.hideMsg(0);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()){

			case R.id.call_phone:
				// ACTION_DIAL only opens the dialer with the number filled in, so no call
				// permission is needed.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:00000000000");
				intent.setData(data);
				startActivity(intent);
				break;


		}

	}
}
