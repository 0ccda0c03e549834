/*
 * Shows the enterprise's full-screen ads as swipeable pages and turns a tap on an ad into an
 * opened app or web page. The ads list, page images and indicator dots are built once in bindData,
 * and the pager adapter serves those prebuilt views by position. A drag past the last page opens
 * the main screen, and the back key is swallowed. A tap counts the click with a GET request and
 * may show an install dialog. Otherwise it posts for an authorisation code. The reply arrives in
 * didRequestRemoteData, which reads the ad link, link type and matched app that onClick stored in
 * fields, then launches the native app or the H5 page.
 */
package com.velneto.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velneto.app.R;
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
 * 开屏广告扩展类
 */
public class AdvertiseActivity extends BaseActivity implements View.OnClickListener, IRemoteDataListener {

    /**
     * Log tag, also used when the click-count reply arrives.
     */
    private final String TAG = AdvertiseActivity.class.getName();
    private ViewPager mAdsViewPage;
    /**
     * Page i, dot i and ad i share one index, and instantiateItem reads this list and mPageViews
     * by the same position.
     */
    private List<AdvertisemenDto> mAdsList;
    /**
     * One full-screen image per ad, in ad order. Each carries its AdvertisemenDto as a tag so
     * onClick can tell which ad was pressed.
     */
    private ArrayList<ImageView> mPageViews = new ArrayList<>();
    /**
     * Filled only when there are two or more ads.
     */
    private ArrayList<ImageView> mPoitViews = new ArrayList<>();
    private LinearLayout mLoPoint;
    /**
     * The dot drawn as selected; onPageSelected unhighlights it and moves it to the new page.
     */
    private ImageView mIvFront;
    private AdvertisemenDto ad;
    private ImageloaderUtil mAdLder;
    /**
     * Set by the scroll-state callback; false while a drag is under way and the pager has not
     * started settling on another page.
     */
    private Boolean misScrolled;
    /**
     * True from the moment an authorisation request is sent until its reply is handled, so taps in
     * between are ignored.
     */
    private boolean disableClick = false;
    /**
     * Link of the clicked ad; the H5 path appends code and appid to it, and the next click
     * overwrites it.
     */
    private String mAdUrl;
    /**
     * "1" for an H5 link and "2" for a native one. Chosen in onClick and read when the
     * authorisation reply arrives.
     */
    private String appType;
    /**
     * Request tags that let didRequestRemoteData tell the authorisation reply from the click-count
     * reply.
     */
    private final String TAG_TOP_ADVERTISE_OAUTH="TAG_TOP_ADVERTISE_DIALOG_OAUTH";
    private final String TAG_TOP_ADVERTISE_CLICK="TAG_TOP_ADVERTISE_DIALOG_CLICK";

    /**
     * Subscribed application whose URL equals the ad link, or null when none matches.
     */
    private OrderAppInfoDto appDto;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void inflateView() {
        setContentView(R.layout.frag_ads);
        // bindData iterates this list, so it has to be loaded first.
        mAdsList = SPFHelper.getAdvertiseList(AppParam.getInstance().getCurUser().getEnterpriseid(), 1);
        mAdLder = new ImageloaderUtil(R.drawable.ic_default_ad, R.drawable.ic_default_ad, R.drawable.ic_default_ad);
    }

    @Override
    protected void findView() {
        mAdsViewPage = (ViewPager) findViewById(R.id.adsViewPager);
        mLoPoint = (LinearLayout) findViewById(R.id.loPoint);
        // Drives both the dot highlight and the swipe-past-the-end exit.
        mAdsViewPage.setOnPageChangeListener(new GuidePageChangeListener());
    }

    @Override
    protected void bindData() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The cast applies after the multiply, so a density of 2.75 gives 27 px.
        int pointPx = (int) (dm.density * 10);
        mPageViews.clear();
        mLoPoint.removeAllViews();
        for (int i = 0; i < mAdsList.size(); i++) {
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            iv.setLayoutParams(lp);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setTag(mAdsList.get(i));
            mPageViews.add(iv);
            iv.setOnClickListener(this);

            // With a single ad no dot row is built and mIvFront stays unset.
            if (mAdsList.size() > 1) {
                ImageView ivpoit = new ImageView(this);
                ivpoit.setScaleType(ImageView.ScaleType.FIT_XY);
                if (i == 0) {
                    mIvFront = ivpoit;
                    ivpoit.setImageResource(R.drawable.ic_point_select);//默认第一个高亮
                } else {
                    ivpoit.setImageResource(R.drawable.ic_point);//其他默认
                }
                // Each dot is 10 dp square with a 20 px gap on its right.
                LinearLayout.LayoutParams lpPoit = new LinearLayout.LayoutParams(pointPx, pointPx);
                lpPoit.setMargins(0, 0, 20, 0);
                mLoPoint.addView(ivpoit, lpPoit);
                mPoitViews.add(ivpoit);
            }
        }
        mAdsViewPage.setAdapter(new GuidePageAdapter());
    }

    @Override
    protected void addEvent() {
    }


    /**
     * 重写返回键，不执行返回
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the back key, consuming it so the ad screen cannot be left that way;
        // other keys return false.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    protected void didFinishRemoteData(String tag, String content) {
        super.didFinishRemoteData(tag, content);
    }

    @Override
    public void didRequestRemoteData(String tag, String content) {
        try {
            if (TAG_TOP_ADVERTISE_OAUTH.equals(tag)) {
                // An empty reply only toasts, and the finally block still releases the click lock.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showCenter(this, "获取鉴权码失败");
                    return;
                }
                Gson gson = new Gson();
                Oauth2CodeDto oauth = gson.fromJson(content, Oauth2CodeDto.class);
                String code = oauth.getCode();
                //1.准备跳转链接
                if ("2".equals(this.appType)) {
                    //原生
                    BusLogic.openNative(this, appDto.getPackagename(), appDto.getUrl(), code);
                } else {
                    //H5
                    int appid = 0;
                    // An H5 ad with no matching subscribed app still gets here, and appid stays 0.
                    if (appDto != null) {
                        appid = appDto.getAppid();
                    }
                    // For example, link "page" with code "abc" and appid 7 becomes
                    // "page?code=abc&appid=7"; a link already holding "?" gets "&code=abc&appid=7"
                    // instead.
                    if (mAdUrl.contains("?")) {
                        mAdUrl += ("&code=" + code + "&appid=" + appid);
                    } else {
                        mAdUrl += ("?code=" + code + "&appid=" + appid);
                    }
                    openApp(mAdUrl);
                }
            } else if (TAG_TOP_ADVERTISE_CLICK.equals(tag)) {
                //广告点击统计
                Log.i(TAG, "全屏广告点击率上传成功");
            }
        } catch (Exception ex) {
            Log.e("AdsFrag.didFinishRemoteData", "广告鉴权发生异常" + String.valueOf(ex.getClass()));
            ex.printStackTrace();
        } finally {
            // Only the authorisation reply lifts the click lock; a click-count reply leaves it.
            if (TAG_TOP_ADVERTISE_OAUTH.equals(tag)) {
                disableClick = false;
            }
        }

    }


    /**
     * 跳转到主界面
     * 由开屏广告调用
     */
    public void startMainActivity() {
        // Finishing this activity keeps it off the back stack, and the fade pair replaces the
        // default transition.
        AppUtil.startActivity(this, MainDrawerLayoutActivity.class);
        finish();
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        try {
            if (disableClick) {
                //为了禁止用户连续点击
                return;
            }
            // The tag was set to the page's ad in bindData.
            ad = (AdvertisemenDto) v.getTag();
            if (ad == null)
                return;

            // Cleared on every click so the previous ad's matched app cannot carry over.
            appDto = null;
            // The click is counted before the link is checked, so taps on native ads with a blank
            // Android link are counted too.
            setClickAd();
            if ("1".equals(ad.getLinkType())) {
                //H5应用
                mAdUrl = ad.getHtml5Url();
                appType = "1";
            } else {
                //原生应用
                if (StringUtil.isBlank(ad.getAndroidUrl())) {
                    return;
                }
                mAdUrl = ad.getAndroidUrl();
                appType = "2";
            }

            if (StringUtil.isNotBlank(mAdUrl)) {
                //非空验证通过，查看已订阅应用服务中是否存在该地址
                List<OrderAppInfoDto> appList = SPFHelper.getApplications();
                for (OrderAppInfoDto orderAppInfoDto : appList) {
                    if (mAdUrl.equals(orderAppInfoDto.getUrl())) {
                        appDto = orderAppInfoDto;
                        break;
                    }
                }
                if (appDto != null) {
                    //如果应用存在
                    if ("1".equals(ad.getLinkType()) || BusLogic.isAppExist(appDto.getPackagename())) {
                        //h5应用或者已安装的原生应用直接跳转

                    } else {
                        //原生应用，但未安装，那么要下载安装
                        InstallDialog dialog = InstallDialog.newInstance(appDto);
                        dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
                        return;
                    }
                    //启动鉴权，第一步
                    getOauthCode(ad.getConsumerKey());
                    return;
                }


                // When no subscribed app matched, only H5 ads go on to authorisation; native ones
                // stop here.
                if ("1".equals(ad.getLinkType())) {
                    getOauthCode(ad.getConsumerKey());
                }

            }
        } catch (Exception ex) {
            // Clears the lock on any failure so the next tap is accepted.
            disableClick = false;
            Log.e("AdsFrag.onClick", "点击广告发生异常" + String.valueOf(ex.getClass()));
        }

    }


    /**
     * 获取鉴权码
     */
    private void getOauthCode(String consumerKey) {
        String postEntity;
        CreateAuthorisationCodeDto oauthDto = new CreateAuthorisationCodeDto();
        // A blank consumer key is replaced with "1".
        if (StringUtil.isNotBlank(consumerKey)) {
            oauthDto.setConsumerkey(consumerKey);
        } else {
            oauthDto.setConsumerkey("1");
        }
        oauthDto.setUid(AppParam.getInstance().getCurUser().getId());
        // The redirect URL is the ad link before code and appid are appended.
        oauthDto.setRedirecturl(mAdUrl);
        oauthDto.setScopes("");
        oauthDto.setBusinessdomain("1");
        Gson gson = new Gson();
        postEntity = gson.toJson(oauthDto);
        String url = UrlBean.getInstance().appOauth_POST();
        PostRemoteData remoteData = new PostRemoteData(this, TAG_TOP_ADVERTISE_OAUTH, false, this);
        remoteData.execute(url, postEntity);

        //防止用户连续点击
        disableClick = true;

    }

    /**
     * 增加广告点击率
     */
    private void setClickAd() {
        try {
            // Ads without an id are not counted.
            if (ad != null && StringUtil.isNotBlank(ad.getAdId())) {
                String url = UrlBean.getInstance().advertiseClickAd_GET(AppParam.getInstance().getCurUser().getId(), ad.getAdId());
                GetRemoteData remoteData = new GetRemoteData(this, TAG_TOP_ADVERTISE_CLICK, false, this);
                remoteData.execute(url);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            ex.printStackTrace();
        }

    }

    /**
     * H5跳转
     *
     * @param url
     */
    private void openApp(String url) {
        Intent intent = new Intent();
        intent.setClass(this, WebViewTitleActivity.class);
        // Extras read by WebViewTitleActivity to load the page without a title bar.
        intent.putExtra("URL", url);
        intent.putExtra("TARGET", AppConstant.AppTargetMode.HTML5_NoTitle);
        AppUtil.startActivity(this, intent);

    }

    // 指引页面更改事件监听器
    private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // 1, 2 and 0 are the pager's dragging, settling and idle states.
            switch (arg0) {
                case 1:// 手势滑动
                    misScrolled = false;
                    break;
                case 2:// 界面切换
                    misScrolled = true;
                    break;
                case 0:// 滑动结束
                    // 当前为最后一张，此时从右向左滑，则切换到主界面
                    if (mAdsViewPage.getCurrentItem() == mAdsViewPage
                            .getAdapter().getCount() - 1 && !misScrolled) {
                        startMainActivity();
                    }
                    // Reset so an idle event without a fresh drag cannot trigger the exit.
                    misScrolled = true;
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            Log.d("point", arg0 + "");
            // Turns off the old dot, lights the one at the new position, and remembers it for the
            // next change.
            mIvFront.setImageResource(R.drawable.ic_point);//前一个不高亮
            mPoitViews.get(arg0).setImageResource(R.drawable.ic_point_select);//当前的高亮
            mIvFront = mPoitViews.get(arg0);//刷新前一个
        }
    }

    // 指引页面数据适配器
    private class GuidePageAdapter extends PagerAdapter {


        /**
         * Return the number of views available.
         */
        @Override
        public int getCount() {
            return mPageViews.size();
        }
        /**
         * Remove a page for the given position.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewGroup) container).removeView((View) object);
        }
        /**
         * Create the page for the given position.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            // Pages are prebuilt; only the image load is repeated each time a page is
            // instantiated.
            final ImageView iv = mPageViews.get(position);
            AdvertisemenDto ad = mAdsList.get(position);

            mAdLder.getImageLoader(ad.getImg(), iv);

            ((ViewGroup) container).addView(iv);
            return iv;
        }
        /**
         * See if the view is for the object returned.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are their own keys, so identity comparison is enough.
            return arg0 == arg1;
        }
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }
        @Override
        public Parcelable saveState() {
            return null;
        }
        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        /**
         * Return the position of the view in the data source.
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever the data set changes.
            return POSITION_NONE;
        }

    }


}
