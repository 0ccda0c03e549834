/*
 * Shows a banner carousel of advertisements in a ViewPager with indicator dots, advances it every
 * five seconds, and on a tap gets an authorisation code before opening the ad as a web page or a
 * native app. bindData builds one ImageView per ad, tagged with its AdvertisemenDto, plus dots
 * when there are several ads, and GuidePageAdapter loads each image as its page is created.
 * onClick picks mAdUrl and appType, matches a saved application and calls getOauthCode. The
 * TAG_TOP_ADVERTISE_OAUTH reply either passes the code to BusLogic.openNative or appends it to the
 * URL for WebViewTitleActivity, then reports the click. SlideRunnable is posted in onResume and
 * removed in onPause and onDetach.
 */
package com.velneto.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velneto.app.R;
import com.velneto.app.activity.WebViewTitleActivity;
import com.velneto.app.bean.AdvertisemenDto;
import com.velneto.app.bean.CreateAuthorisationCodeDto;
import com.velneto.app.bean.Oauth2CodeDto;
import com.velneto.app.bean.OrderAppInfoDto;
import com.velneto.app.bean.custom.UrlBean;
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

@SuppressLint("ValidFragment")
public class AdsFrag extends BaseFrag implements View.OnClickListener {

    public static final String TAG = AdsFrag.class.getName();

    private View mView;

    private ViewPager mAdsViewPage;

    private LinearLayout mLoPoint;

    private Handler mHandler = new Handler();

    /**
     * Created lazily in onResume, and only when there is more than one ad.
     */
    private SlideRunnable mSlideRunnable;

    /**
     * Running slide counter that SlideRunnable reduces modulo the page count; onPageSelected also
     * sets it after a manual swipe.
     */
    private int mCurrentPosition = 0;

    /**
     * Page views, in the same order as mAdsList.
     */
    private ArrayList<ImageView> mPageViews;

    /**
     * Indicator dots in the same order as the pages, filled only when there are at least two ads.
     */
    private ArrayList<ImageView> mPoitViews;

    /**
     * Dot currently shown as selected, which onPageSelected swaps out.
     */
    private ImageView mIvFront;

    private List<AdvertisemenDto> mAdsList;

    private ImageloaderUtil mAdLder;

    /**
     * Set once an authorisation request is posted, and cleared in didFinishRemoteData's finally
     * block or on an exception in onClick.
     */
    private boolean disableClick = false;

    /**
     * Saved application whose URL matches the tapped ad, or null if none matches.
     */
    private OrderAppInfoDto appDto;

    /**
     * Set to "1" for a web link and "2" for a native app; the reply handler branches on it.
     */
    private String appType;

    private final String TAG_TOP_ADVERTISE_OAUTH = "TAG_TOP_ADVERTISE_OAUTH";

    private final String TAG_TOP_ADVERTISE_CLICK = "TAG_TOP_ADVERTISE_CLICK";

    /**
     * Target URL of the tapped ad. For web ads, the code and appid are appended to it in place.
     */
    private String mAdUrl;

    /**
     * Last tapped ad, kept for setClickAd after the authorisation reply.
     */
    private AdvertisemenDto ad;

    public AdsFrag(List<AdvertisemenDto> adsList) {
        mPageViews = new ArrayList<ImageView>();
        mPoitViews = new ArrayList<ImageView>();
        mAdsList = adsList;
        // The same default drawable is passed for all three image-loader arguments.
        mAdLder = new ImageloaderUtil(R.drawable.ic_default_ad,
                R.drawable.ic_default_ad, R.drawable.ic_default_ad);
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup vg) {
        mView = inflater.inflate(R.layout.frag_ads, null);
        return mView;
    }

    @Override
    protected void findView() {
        mAdsViewPage = (ViewPager) mView.findViewById(R.id.adsViewPager);
        mLoPoint = (LinearLayout) mView.findViewById(R.id.loPoint);
    }

    @Override
    protected void addEvent() {
        mAdsViewPage.setOnPageChangeListener(new GuidePageChangeListener());
    }

    @Override
    protected void bindData() {

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 10 dp: the product is truncated, so 1.5 gives 15 px and 0.75 gives 7 px.
        int pointPx = (int) (dm.density * 10);

        // Clearing first lets bindData run again without duplicating pages or dots.
        mPageViews.clear();
        mPoitViews.clear();
        mLoPoint.removeAllViews();

        for (int i = 0; i < mAdsList.size(); i++) {

            ImageView iv = new ImageView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            iv.setLayoutParams(lp);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);

            // 设置点击事件监听
            iv.setTag(mAdsList.get(i));
            mPageViews.add(iv);
            iv.setOnClickListener(this);

            // A single ad gets no dots.
            if (mAdsList.size() > 1) {
                ImageView ivpoit = new ImageView(getActivity());
                ivpoit.setScaleType(ImageView.ScaleType.FIT_XY);
                // The first dot starts selected and is remembered as mIvFront.
                if (i == 0) {
                    this.mIvFront = ivpoit;
                    ivpoit.setImageResource(R.drawable.ic_point_select);
                } else {
                    ivpoit.setImageResource(R.drawable.ic_point);
                }
                // Each dot is pointPx square with a 20-pixel right margin.
                LinearLayout.LayoutParams lpPoit = new LinearLayout.LayoutParams(pointPx, pointPx);
                lpPoit.setMargins(0, 0, 20, 0);
                mLoPoint.addView(ivpoit, lpPoit);
                mPoitViews.add(ivpoit);
            }

        }

        // A new adapter is set each time, so the pager picks up the rebuilt page list.
        mAdsViewPage.setAdapter(new GuidePageAdapter());
    }

    private void onSlideAds(int position) {
        mAdsViewPage.setCurrentItem(position);
    }

    @Override
    public void onPause() {
        if (mSlideRunnable != null) {
            mSlideRunnable.stop();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Each resume posts the first slide after 5 seconds, and onPause removes pending posts.
        // With one ad, nothing slides.
        if (mAdsList.size() > 1) {
            if (mSlideRunnable == null) {
                mSlideRunnable = new SlideRunnable();
            }
            mHandler.postDelayed(mSlideRunnable, 5000);
        }
        super.onResume();
    }

    @Override
    public void onDetach() {
        if (mSlideRunnable != null) {
            mSlideRunnable.stop();
            // Clearing the field makes the next onResume create a new runnable.
            mSlideRunnable = null;
        }
        super.onDetach();
    }

    // 监听顶部广告点击
    @Override
    public void onClick(View v) {

        try {
            if (!disableClick) {
                // The tag was set to the page's AdvertisemenDto in bindData.
                ad = (AdvertisemenDto) v.getTag();

                if (ad != null) {
                    // Reset so a match from an earlier tap is not reused.
                    appDto = null;

                    if ("1".equals(ad.getLinkType())) {
                        mAdUrl = ad.getHtml5Url();
                        appType = "1";
                    } else {

                        // A native ad with no Android URL does nothing.
                        if (StringUtil.isBlank(ad.getAndroidUrl())) {
                            return;
                        }

                        mAdUrl = ad.getAndroidUrl();
                        appType = "2";
                    }

                    if (StringUtil.isNotBlank(mAdUrl)) {

                        // Looks for a saved application whose URL equals the ad URL.
                        List<OrderAppInfoDto> appList = SPFHelper
                                .getApplications();
                        for (OrderAppInfoDto orderAppInfoDto : appList) {
                            if (mAdUrl.equals(orderAppInfoDto.getUrl())) {
                                appDto = orderAppInfoDto;
                                break;
                            }
                        }

                        if (appDto != null) {

                            // 如果应用未安装，提示用户
                            if (!"1".equals(ad.getLinkType())) {

                                // For native ads whose package is not installed, an install dialog
                                // is shown and no code is requested.
                                if (!BusLogic.isAppExist(appDto
                                        .getPackagename())) {
                                    InstallDialog dialog = InstallDialog.newInstance(
                                            appDto);
                                    dialog.show(getActivity()
                                                    .getSupportFragmentManager(),
                                            dialog.getClass().getName());
                                    return;
                                }
                            }
                            // 跳转原生 or web应用
                            getOauthCode(ad.getConsumerKey());
                        } else {
                            // With no matching saved application, only web ads go on to
                            // authorisation; native ads stop here.
                            if ("1".equals(ad.getLinkType())) {
                                getOauthCode(ad.getConsumerKey());
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            disableClick = false;
            Log.e("AdsFrag.onClick", "点击广告发生异常"
                    + String.valueOf(e.getClass()));
        }
    }

    // 获取鉴权码
    private void getOauthCode(String consumerKey) {

        // 请求体
        CreateAuthorisationCodeDto oauthDto = new CreateAuthorisationCodeDto();

        // A blank consumer key falls back to "1".
        if (StringUtil.isNotBlank(consumerKey)) {
            oauthDto.setConsumerkey(consumerKey);
        } else {
            oauthDto.setConsumerkey("1");
        }

        oauthDto.setUid(getCurUser().getId());
        oauthDto.setRedirecturl(mAdUrl);
        oauthDto.setScopes("");
        oauthDto.setBusinessdomain("1");
        String postEntity = new Gson().toJson(oauthDto);

        String url = UrlBean.getInstance().appOauth_POST();
        postRemoteData(TAG_TOP_ADVERTISE_OAUTH, url, postEntity);
        // Set only after posting; an exception thrown while building or posting reaches onClick's
        // catch, which clears the flag.
        disableClick = true;
    }

    // 置顶广告点击率上传
    private void setClickAd() {
        try {
            if (null != ad && StringUtil.isNotBlank(ad.getAdId())) {
                String url = UrlBean.getInstance().advertiseClickAd_GET(
                        AppParam.getInstance().getCurUser().getId(), ad.getAdId());
                getRemoteData(TAG_TOP_ADVERTISE_CLICK, url);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    private void openApp(String url) {

        Intent intent = new Intent();
        intent.setClass(getActivity(), WebViewTitleActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("TARGET", AppConstant.AppTargetMode.HTML5_NoTitle);
        AppUtil.startActivity(getActivity(), intent);
    }

    @Override
    protected void didFinishRemoteData(String tag, String content) {
        try {
            if (TAG_TOP_ADVERTISE_OAUTH.equals(tag)) {

                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showCenter(getActivity(), "获取鉴权码失败");
                    return;
                }

                Gson gson = new Gson();
                Oauth2CodeDto oauth = gson.fromJson(content, Oauth2CodeDto.class);
                String code = oauth.getCode();

                // Type "2" is reached only through a matched appDto, so its package name and URL
                // are passed to openNative with the code.
                if ("2".equals(appType)) {
                    BusLogic.openNative(getActivity(), appDto.getPackagename(),
                            appDto.getUrl(), code);
                } else {
                    // appid stays 0 when no saved application matched. For example, "page" becomes
                    // "page?code=C&appid=0" and "page?x=1" becomes "page?x=1&code=C&appid=7".
                    int appid = 0;
                    if (appDto != null) {
                        appid = appDto.getAppid();
                    }
                    if (mAdUrl.contains("?")) {
                        mAdUrl = mAdUrl + "&code=" + code + "&appid=" + appid;
                    } else {
                        mAdUrl = mAdUrl + "?code=" + code + "&appid=" + appid;
                    }

                    // 跳转web应用
                    openApp(mAdUrl);
                }

                // 数据上传
                setClickAd();
            }
            else if (TAG_TOP_ADVERTISE_CLICK.equals(tag)) {
                Log.i(TAG, "置顶广告点击率上传成功");
            }
        } catch (Exception e) {

            Log.e("AdsFrag.didFinishRemoteData",
                    "广告鉴权发生异常" + String.valueOf(e.getClass()));
            e.printStackTrace();

        } finally {
            // Always clears the flag, so a failed reply does not lock out taps; the superclass
            // hook runs afterwards.
            disableClick = false;
        }
        super.didFinishRemoteData(tag, content);
    }

    /**
     * 广告轮播页面Adapter
     */
    private class GuidePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPageViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as removed on a data
            // change, so pages are rebuilt.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewGroup) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View vg, int position) {

            // Reuses the prebuilt view for this position, and the image is requested again each
            // time the page is instantiated.
            ImageView iv = mPageViews.get(position);
            AdvertisemenDto ad = mAdsList.get(position);
            mAdLder.getImageLoader(ad.getImg(), iv);

            ((ViewGroup) vg).addView(iv);
            return iv;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores what it is given.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

        @Override
        public void finishUpdate(View arg0) {

        }
    }

    /**
     * 广告轮播页面更改响应
     */
    private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            Log.d("point", "" + position);
            // Syncing the counter lets auto-slide continue from the page the user swiped to.
            mCurrentPosition = position;
            // Moves the highlight from the previous dot to the dot at the new position.
            mIvFront.setImageResource(R.drawable.ic_point);
            mPoitViews.get(position).setImageResource(R.drawable.ic_point_select);
            mIvFront = mPoitViews.get(position);
        }

    }

    /**
     * 广告滚动任务
     */
    class SlideRunnable implements Runnable {

        /**
         * Used as the delay in milliseconds between slides.
         */
        private static final int ANIMATION_FPS = 5000;

        @Override
        public void run() {
            // The counter wraps to 0 before Integer.MAX_VALUE so it cannot overflow. The modulo
            // then picks the page: with 3 ads, counter 4 shows page 1.
            mCurrentPosition = mCurrentPosition < Integer.MAX_VALUE - 1 ? mCurrentPosition + 1
                    : 0;
            int position = mCurrentPosition % mPageViews.size();

            onSlideAds(position);

            // Reposts itself, so sliding continues until stop removes it.
            mHandler.postDelayed(this, ANIMATION_FPS);
        }

        public void stop() {
            // Removes any pending post of this runnable from mHandler.
            mHandler.removeCallbacks(this);
        }
    }

}
