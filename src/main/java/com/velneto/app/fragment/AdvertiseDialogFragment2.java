/*
 * Shows the current enterprise's cached full-screen ads as ViewPager pages inside a dialog that
 * ignores the back key, with one dot per page when there is more than one ad. Tapping an ad image
 * records a click, works out its target URL and matches it against the cached application list. It
 * then either offers an install dialog or requests an authorisation code, and the reply to that
 * request opens a native app or a web page and closes the dialog. The fields ad, mAdUrl, appType
 * and appDto carry one click's state from goOther to didRequestRemoteData, and disableClick holds
 * off further taps while the code request is pending. The dialog also closes from each page's
 * close text, or when the user swipes past the last page.
 */
package com.velneto.app.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.activity.WebViewTitleActivity;
import com.velneto.app.bean.AdvertisemenDto;
import com.velneto.app.bean.CreateAuthorisationCodeDto;
import com.velneto.app.bean.Oauth2CodeDto;
import com.velneto.app.bean.OrderAppInfoDto;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.http.GetRemoteData;
import com.velneto.app.http.IRemoteDataListener;
import com.velneto.app.http.PostRemoteData;
import com.velneto.app.logic.BusLogic;
import com.velneto.app.param.AppConstant;
import com.velneto.app.param.AppParam;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.update.InstallDialog;
import com.velneto.app.util.AppUtil;
import com.velneto.app.util.ImageloaderUtil;
import com.velneto.app.util.StringUtil;
import com.velneto.app.util.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部全屏广告
 */
public class AdvertiseDialogFragment2 extends DialogFragment implements View.OnClickListener,IRemoteDataListener,ViewPager.OnPageChangeListener{

	public static final String TAG = AdvertiseDialogFragment2.class.getName();
	private List<AdvertisemenDto> mAdsList;
	private ImageloaderUtil mAdLder;

	private View mView;

	/**
	 * Set to true once an authorisation request is sent; while it is true, goOther ignores taps.
	 * It is cleared when that request's reply arrives or when goOther throws.
	 */
	private boolean disableClick = false;

	private ViewPager mAdsViewPage;
	private LinearLayout mLoPoint;
	/**
	 * Left null until the first scroll-state change. Set false by a drag and true by settling, so
	 * at idle it tells whether the last drag actually moved the pager to another page.
	 */
	private Boolean misScrolled;
	private ViewPagerAdapter mAdapter;
	private List<View> views;
	/**
	 * The ad behind the most recent accepted tap, read by setClickAd.
	 */
	private AdvertisemenDto ad;
	/**
	 * Cached application whose URL equals mAdUrl, or null when none matches; reset on each
	 * accepted tap.
	 */
	private OrderAppInfoDto appDto;

	/**
	 * Target URL of the tapped ad; for web targets it is later overwritten with the code and appid
	 * query appended.
	 */
	private String mAdUrl;
	/**
	 * "1" when the ad opens its HTML5 URL in the app's web view, "2" when it targets a native app.
	 */
	private String appType;
	/**
	 * The two request tags let didRequestRemoteData tell the authorisation reply apart from the
	 * click-count reply.
	 */
	private final String TAG_TOP_ADVERTISE_OAUTH = "TAG_TOP_ADVERTISE_DIALOG_OAUTH";
	private final String TAG_TOP_ADVERTISE_CLICK = "TAG_TOP_ADVERTISE_DIALOG_CLICK";

	public AdvertiseDialogFragment2() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Ads are read from local storage, keyed by the current user's enterprise id; the pages
		// and dots below are built from this list.
		mAdsList = SPFHelper.getAdvertiseList(AppParam.getInstance().getCurUser().getEnterpriseid(),1);
		mAdLder = new ImageloaderUtil(R.drawable.ic_default_ad,R.drawable.ic_default_ad,R.drawable.ic_default_ad);
		mView = inflater.inflate(R.layout.frag_ads2, null);
		mAdsViewPage = (ViewPager) mView.findViewById(R.id.adsViewPager);
		mLoPoint = (LinearLayout) mView.findViewById(R.id.loPoint);
		initView();
		initDots();

		// Consuming KEYCODE_BACK by returning true keeps the back key from closing the ad; the
		// close text, the swipe past the last page and the click flow are the ways out.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)// 覆写返回键
					return true;
				else
					return false;
			}
		});
		return mView;
	}

	/**
	 * @Description 初始化Dots
	 */
	private void initDots() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 5;
		params.leftMargin = 5;
		params.width = 25;
		params.height = 25;

		// A single ad gets no dots; with N > 1 ads, N dots are added and only the first starts
		// enabled, matching page 0.
		int totalUrl = mAdsList.size();

		//如果只有一张广告不显示dots，其它情况都显示
		if (totalUrl > 1){
			for (int i = 0 ;i < totalUrl ; i++){

				ImageView imageView = new ImageView(getActivity());
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(R.drawable.dot);
				imageView.setEnabled(false);
				mLoPoint.addView(imageView);
			}
			mLoPoint.getChildAt(0).setEnabled(true);
		}
	}

	/**
	 * @Description 初始化视图
	 */

	private void initView(){

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		views = new ArrayList<View>();

		// Every page view is built up front and kept in views, and the adapter reuses these same
		// objects. isVisiable is true here, so each page shows its close text.
		int size = mAdsList.size();
		boolean isVisiable = true;
		for (int i = 0; i < size ; i++){
			AdvertisemenDto ad = mAdsList.get(i);
			views.add(getView(inflater,ad,isVisiable));
		}
		mAdapter = new ViewPagerAdapter(views,getActivity());
		mAdsViewPage.setAdapter(mAdapter);
		mAdsViewPage.addOnPageChangeListener(this);
	}

	/**
	 * @Description 获取Item View
	 */
	private View getView(LayoutInflater inflater, AdvertisemenDto ad, boolean isVisiable){
		View view = inflater.inflate(R.layout.frag_ads2_item,null);

		ImageView img = (ImageView) view.findViewById(R.id.image);
		// The image view's tag holds its ad, which is how goOther later finds out which ad was
		// tapped.
		mAdLder.getImageLoader(ad.getImg(),img);
		img.setTag(ad);
        TextView tv_advertise_close = (TextView) view.findViewById(R.id.tv_advertise_close);

        if(isVisiable) {
			tv_advertise_close.setVisibility(View.VISIBLE);
		}

		return view;
	}

    @Override
    public void onClick(View v) {

    }

    @Override
	public void onPreExecute(String tag) {

	}

	@Override
	public void doInBackground(String tag) {

	}

	@Override
	public void onPostExecute(String tag) {

	}

	//请求全屏广告认证码
	private void getOauthCode(String consumerKey) {

		CreateAuthorisationCodeDto oauthDto = new CreateAuthorisationCodeDto();

		// A blank consumer key falls back to "1". The redirect URL is the mAdUrl that goOther set
		// just before calling this.
		if(StringUtil.isNotBlank(consumerKey)){
			oauthDto.setConsumerkey(consumerKey);
		} else {
			oauthDto.setConsumerkey("1");
		}
		oauthDto.setUid(AppParam.getInstance().getCurUser().getId());
		oauthDto.setRedirecturl(mAdUrl);
		oauthDto.setScopes("");
		oauthDto.setBusinessdomain("1");

		String postEntity = new Gson().toJson(oauthDto);
		String url = UrlBean.getInstance().appOauth_POST();
		PostRemoteData postData = new PostRemoteData(getActivity(), TAG_TOP_ADVERTISE_OAUTH, false, this);
		postData.execute(url, postEntity);
		// Blocks further taps until didRequestRemoteData handles the TAG_TOP_ADVERTISE_OAUTH
		// reply.
		disableClick = true;
	}

	//统计广告点击率
	private void setClickAd(){
		try{
			if (ad!=null && StringUtil.isNotBlank(ad.getAdId())){
				// Reports the click with the user id and the ad id. The reply is only logged, and
				// ads without an id are not reported.
				String url = UrlBean.getInstance().advertiseClickAd_GET(AppParam.getInstance().getCurUser().getId(),ad.getAdId());
				GetRemoteData get = new GetRemoteData(getActivity(),TAG_TOP_ADVERTISE_CLICK,false,this);
				get.execute(url);
			}

		}catch (Exception e){
			Log.e(TAG,e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 启动应用程序
	 * @param url
	 */

	private void openApp(String url) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), WebViewTitleActivity.class);
		intent.putExtra("URL", url);
		intent.putExtra("TARGET", AppConstant.AppTargetMode.HTML5_NoTitle);
		AppUtil.startActivity(getActivity(), intent);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The child count is zero when a single ad drew no dots, so this check also skips the
		// toggling for one-page pagers.
		int count = mLoPoint.getChildCount();
		//如果只有一个页面则不响应onPageSelect
		if(count > 1){
			for(int i = 0; i < count; i++){
				mLoPoint.getChildAt(i).setEnabled(false);
			}
			mLoPoint.getChildAt(position).setEnabled(true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:
				misScrolled = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				misScrolled = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE:
				// 停在最后一页且未再滑动时关闭广告
				if (mAdsViewPage.getCurrentItem() == mAdsViewPage.getAdapter().getCount() - 1 && !misScrolled) {
					dismissAllowingStateLoss();
				}
				// Resetting to true means a later idle without a new drag cannot close the dialog.
				misScrolled = true;//此处重新置为true
				break;
		}
	}

	/**
	 * @param v
	 * @Description 利用广告链接跳转
	 */
	private void goOther(View v) {
		try {
			if (!disableClick) {
				ad = (AdvertisemenDto) v.getTag();
                if (ad != null) {
                    //判断链接类型
                    //跳内部网页
                    appDto = null;
                    // The click is reported before the link type is checked, so it is counted even
                    // when the ad ends up opening nothing.
                    setClickAd();
                    if ("1".equals(ad.getLinkType())) {
                        mAdUrl = ad.getHtml5Url();
                        appType = "1";
                    }
                    //跳外部
                    else {
                        // An external ad with no Android URL stops here, before any app lookup or
                        // authorisation request.
                        if (StringUtil.isBlank(ad.getAndroidUrl())) {
                            return;
                        } else {
                            mAdUrl = ad.getAndroidUrl();
                            appType = "2";
                        }
                    }
                    if (StringUtil.isNotBlank(mAdUrl)) {
                        // 同时判断是否在应用列表中
                        List<OrderAppInfoDto> appList = SPFHelper.getApplications();
                        // Only an exact string match on URL links the ad to a cached application.
                        for (OrderAppInfoDto orderAppInfoDto : appList) {
                            if (mAdUrl.equals(orderAppInfoDto.getUrl())) {
                                appDto = orderAppInfoDto;
                                break;
                            }
                        }

                        if (appDto != null) {
                            //如果链接类型是外部链接，判断应用是否已经安装
                            if (!"1".equals(ad.getLinkType())
                                    && !BusLogic.isAppExist(appDto.getPackagename())) {
                                // Try to download apk
                                InstallDialog dialog
                                        = InstallDialog.newInstance(appDto);
                                dialog.show(getActivity().getSupportFragmentManager(),dialog.getClass().getName());
                                dismissAllowingStateLoss();

                            } else {
                                //如果内部链接如果外部已安装，起调到外部
                                getOauthCode(ad.getConsumerKey());
                            }
                        } else {
                            //如果在配置文件中未配置，则只支持h5
                            if ("1".equals(ad.getLinkType())) {
                                getOauthCode(ad.getConsumerKey());
                            }
                        }

                    }
                }
            }
		}catch (Exception e){
			// Re-enables taps so a failure partway through does not leave the ad unclickable.
			disableClick =false;
			Log.e("AdsFrag.onClick","点击广告发生异常"+e.getClass());
		}
	}

	/**
	 * @param v
	 * @Description 关闭广告页面
	 */
	private void closeADs(View v) {
		dismiss();
	}

	/**
	 * @param tag
	 * @param content
	 * @Description 获取全屏广告认证码
	 */
	@Override
	public void didRequestRemoteData(String tag, String content) {

		try {
			if (TAG_TOP_ADVERTISE_OAUTH.equals(tag)) {
				if (TextUtils.isEmpty(content)) {
					ToastUtil.showCenter(getActivity(), "获取鉴权码失败");
					return;
				}
				Oauth2CodeDto oauth = new Gson().fromJson(content, Oauth2CodeDto.class);
				String code = oauth.getCode();
				//全屏广告是apk外部链接
				if ("2".equals(appType)) {
					//获取鉴权code成功，调用对应api
					BusLogic.openNative(getActivity(), appDto.getPackagename(), appDto.getUrl(), code);
				}
				//在html中调用
				else {
					// For a web target, appid stays 0 when no cached application matched. Example:
					// "page.html" with code C and appid 12 becomes "page.html?code=C&appid=12",
					// while "page.html?a=1" becomes "page.html?a=1&code=C&appid=12".
					int appid = 0;
					if (null != appDto) {
						appid = appDto.getAppid();
					}
					if (mAdUrl.contains("?")) {
						mAdUrl = mAdUrl + "&code=" + code + "&appid=" + appid;
					} else {
						mAdUrl = mAdUrl + "?code=" + code + "&appid=" + appid;
					}
					openApp(mAdUrl);
				}
				dismissAllowingStateLoss();
			} else if (TAG_TOP_ADVERTISE_CLICK.equals(tag)) {
				Log.i(TAG, "全屏广告点击率上传成功");
			}
		} catch (Exception e) {
			Log.e("AdsFrag.didFinishRemoteData", "广告鉴权发生异常" + e.getClass());
			e.printStackTrace();
			if (getActivity() != null) {
				ToastUtil.showCenter(getActivity(), "获取鉴权码失败");
			}
		}finally {
			// 点击率上报的回复不放开点击：鉴权请求可能还没有回复
			if (TAG_TOP_ADVERTISE_OAUTH.equals(tag)) {
				disableClick = false;
			}
		}
	}


	/**
	 * 定义图片滑条的适配器
	 *
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		private List<View> views;
		private Context context;

		public ViewPagerAdapter(List<View> views,Context context){
			this.context = context;
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the stored page view
			// itself as the key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The prebuilt view for this position is attached as is, and its close and image
			// listeners are set again each time it is attached.
			View viewItem = views.get(position);
			container.addView(viewItem);
			TextView tv_close = (TextView) viewItem.findViewById(R.id.tv_advertise_close);
			ImageView imgAds = (ImageView) viewItem.findViewById(R.id.image);
			tv_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeADs(v);
				}
			});
			imgAds.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goOther(v);
				}
			});

			return viewItem;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
								Object object) {
			// Detaches the stored view without discarding it, so the same view can be attached
			// again later.
			container.removeView(views.get(position));
		}

	}
}
