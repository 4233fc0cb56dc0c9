/*
 * Splash screen that decides whether ads run, then either shows a splash ad or goes straight to
 * MainActivity. initView picks one of two config requests. Each request calls scheduleSplash after
 * its response or after its last failed retry, and scheduleSplash waits a second before running
 * initAdSdk. initAdSdk either skips to the main screen or initializes analytics and the ad SDK and
 * calls loadSplashAd. The exits for ads off, SDK init failure, ad error, timeout, skip, time over
 * and a missing view all lead to startMainActivity, and the decisions stay in static AdConfig and
 * BaseAdActivity fields that later screens read.
 */
package com.valdania.picture.edit.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ads.AdConfig;
import com.valdania.picture.edit.ads.AdSdkInitializer;
import com.valdania.picture.edit.ads.BaseAdActivity;
import com.valdania.picture.edit.ads.ScreenUtils;
import com.valdania.picture.edit.base.BaseActivity;
import com.valdania.picture.edit.config.AppConfig;
import com.valdania.picture.edit.util.UserManager;
import com.valdania.picture.edit.loginAndVip.model.AdConfigModel;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import io.reactivex.rxjava3.observers.DefaultObserver;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class LauncherActivity extends BaseActivity {

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;

    /**
     * Shared by both config loaders. It starts at 1: the first failure raises it to 2 and retries,
     * the second raises it to 3 and retries, and the third (3 > 2) gives up, so at most three
     * requests go out before scheduleSplash runs anyway.
     */
    private int retryCount = 1;
    /**
     * When true, loadSplashAd asks for an ad four fifths of the screen height instead of the full
     * height.
     */
    private boolean compactSplash = false;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }


    @Override
    protected void initView() {


        int intentFlags = getIntent().getFlags();


        // If the launcher intent only brings an existing task to the front, the app is already
        // running, so this instance closes without reloading config or showing another splash.
        if ((intentFlags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // Per-launch ad counters are zeroed so each start counts afresh against the limits that
        // the config response sets.
        AdConfig.fullScreenVideoCounter = 0;
        AdConfig.interstitialCounter = 0;

        AppConfig.load();
        UserManager.getInstance().refresh();

        // With an app id other than "1" and a video code id already known, only the ad switches
        // are fetched by app id; otherwise loadAppConfig fetches the ids themselves as well.
        if (!"1".equals(AdConfig.getAppId()) && !TextUtils.isEmpty(AdConfig.getVideoCodeId())) {
            loadAdConfig();
        } else {
            loadAppConfig();
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations makes every finish, including the one in
        // startMainActivity, close without a transition.
        this.overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Clears any splash ad view that onSplashAdLoad added before the activity goes away.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }

    private void loadAdConfig() {

        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key", AdConfig.getAppId());
        // RxLife ties the request to this activity's lifecycle, so it is disposed with the
        // activity instead of calling back into a destroyed screen.
        ObservableLife<AdConfigModel> observable = request.asClass(AdConfigModel.class).to(RxLife.to(this));

        observable.subscribe(new DefaultObserver<AdConfigModel>() {

            @Override
            public void onNext(AdConfigModel obj) {

                // A 200 code with a map applies the full set of switches. A 200 without a map, or
                // any other code, falls back to closeAd, where only 1 turns ads off.
                if (obj.getCode() == 200) {
                    Map objMap = obj.getObj();
                    if (objMap != null) {
                        Object statusStr = objMap.get("status");
                        boolean closedAd = false;
                        // Ads are off when status is "0" and this channel's entry is "1.1" (case
                        // ignored). Otherwise, other channels turn ads off only on that same "1.1"
                        // entry, while the two named channels follow closeAd; a missing entry
                        // compares as false and keeps ads on.
                        if ("0".equals(statusStr) && "1.1".equalsIgnoreCase((String) objMap.get(getString(R.string.channel)))) {
                            closedAd = true;
                        } else {
                            if (!"huawei".equals(getString(R.string.channel)) && !"vivo".equals(getString(R.string.channel))) {
                                if ("1.1".equalsIgnoreCase((String) objMap.get(getString(R.string.channel)))) {
                                    closedAd = true;
                                }
                            } else {
                                // For these two channels closeAd has three states: -1 defers to
                                // the channel entry, 1 forces ads off, and any other value forces
                                // them on.
                                int closeAd = obj.getCloseAd();
                                if(closeAd == -1){
                                    closedAd = "1.1".equalsIgnoreCase((String) objMap.get(getString(R.string.channel)));
                                }else if (closeAd == 1) {
                                    closedAd = true;
                                } else {
                                    closedAd = false;
                                }

                            }
                        }
                        AdConfig.adsDisabled = closedAd;

                        // Per-run caps for full-screen videos and interstitials come from string
                        // entries. An empty or missing value leaves the previous cap, and a
                        // non-numeric one is logged and also leaves it.
                        String fullScreenVideoLimit = (String) objMap.get("meizu");
                        if (!TextUtils.isEmpty(fullScreenVideoLimit)) {
                            try {
                                AdConfig.fullScreenVideoLimit = Integer.parseInt(fullScreenVideoLimit);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        String interstitialLimit = (String) objMap.get("baidu");
                        if (!TextUtils.isEmpty(interstitialLimit)) {
                            try {
                                AdConfig.interstitialLimit = Integer.parseInt(interstitialLimit);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        // getVacation sets both the download type and the minimum gap between ads:
                        // 0 gives 120000 ms, 1 gives 60000 ms, 2 gives 30000 ms, and any other
                        // value leaves the gap unchanged. Status "0" overrides this with 120000 ms
                        // and type 0.
                        AdConfig.downloadType = obj.getVacation();
                        if ("0".equals(statusStr)) {
                            BaseAdActivity.adIntervalMillis = 2 * 60 * 1000;
                            AdConfig.downloadType = 0;
                        } else {
                            if (AdConfig.downloadType == 0) {
                                BaseAdActivity.adIntervalMillis = 2 * 60 * 1000;
                            } else if (AdConfig.downloadType == 1) {
                                BaseAdActivity.adIntervalMillis = 1 * 60 * 1000;
                            } else if (AdConfig.downloadType == 2) {
                                BaseAdActivity.adIntervalMillis = 30 * 1000;
                            }
                        }
                    }else{
                        // In a 200 response with no map, closeAd alone decides, and any value but
                        // 1 enables ads.
                        int closeAd = obj.getCloseAd();
                        if (closeAd == 1) {
                            AdConfig.adsDisabled = true;
                        } else {
                            AdConfig.adsDisabled = false;
                        }

                    }

                } else {
                    int closeAd = obj.getCloseAd();
                    if (closeAd == 1) {
                        AdConfig.adsDisabled = true;
                    } else {
                        AdConfig.adsDisabled = false;
                    }

                }


                // Each branch above ends here, so a received response moves the launcher on to the
                // delayed splash step.
                scheduleSplash();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                // After the third failure scheduleSplash runs with whatever AdConfig already
                // holds; earlier failures send the same request again.
                if (retryCount > 2) {
                    scheduleSplash();
                } else {
                    ++retryCount;
                    loadAdConfig();
                }
            }
        });

    }

    private void initStatistics() {
        // Analytics starts only on the ads-enabled path of initAdSdk, tagged with this build's
        // channel name.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", getString(R.string.channel)
                , UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }


    private void initAdSdk() {
        // With ads off there is no analytics init and no splash ad, and the main screen opens at
        // once.
        if (AdConfig.adsDisabled) {
            //跳过开屏广告
            startMainActivity();
        } else {
            initStatistics();

            Log.i("广告TAG", "开始初始化");
            // An SDK already initialized in this process is reused; otherwise the splash ad waits
            // for the init callback.
            if (TTAdSdk.isInitSuccess()) {
                Log.i("广告TAG", "初始化成功1");
                loadSplashAd();
            } else {
                AdSdkInitializer.init(new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        Log.i("广告TAG", "初始化成功");
                        // 加载开屏广告
                        loadSplashAd();
                    }

                    @Override
                    public void fail(int code, String message) {
                        Log.i("广告TAG", "初始化失败");
                        //初始化失败 不给广告
                        AdConfig.adsDisabled = true;
                        // A failed SDK init also sets adsDisabled, so MainActivity's initAds skips
                        // its ads too.
                        startMainActivity();
                    }
                });
            }
        }
    }

    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
        float expressViewWidth = ScreenUtils.getWidthDp(this);
        int pxWidth = ScreenUtils.getWidthPx(this);
        int pxHeight = ScreenUtils.getHeightPx(this);
        // The dp height is derived from the pixel height, so the express size and the image size
        // given to the AdSlot describe the same screen.
        float expressViewHeight = ScreenUtils.getHeightDp(this, pxHeight);
        //note 开屏广告计算好屏幕高度，之后调用expressViewAcceptedSize接口
        if (compactSplash) {
            expressViewHeight = expressViewHeight * 4.0f / 5.0f;
            pxHeight = (int) (4 * pxHeight / 5.0f);
        }
        //step1:创建TTAdNative对象
        TTAdNative adNative = AdSdkInitializer.getAdManager().createAdNative(this);

        //step2:创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getVideoCodeId())
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)//dp
                .setImageAcceptedSize(pxWidth, pxHeight)
                .setDownloadType(AdConfig.downloadType == 2 ? 0 : 1)
                .build();


        //step3:调用loadSplashAd方法请求开屏广告
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String message) {
                Log.d("广告TAG", String.valueOf(message));
                startMainActivity();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("广告TAG", "开屏广告请求成功");
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // The ad view is shown only if it exists, the container is bound and the activity
                // is not finishing; otherwise the main screen opens, though the listeners below
                // are still attached to the ad.
                if (view != null && mSplashContainer != null && !LauncherActivity.this.isFinishing()) {
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(view);
                    mSplashContainer.setVisibility(View.VISIBLE);

                    // If adsDisabled is set by the time the ad arrives, the container and the ad
                    // view are made non-clickable and disabled, so the shown ad cannot be tapped.
                    if (AdConfig.adsDisabled) {
                        mSplashContainer.setClickable(false);
                        mSplashContainer.setEnabled(false);

                        view.setClickable(false);
                        view.setEnabled(false);
                    }
                } else {
                    startMainActivity();
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {

                    @Override
                    public void onAdClicked(View view, int i) {
                        Log.d("广告TAG", "onAdClicked");

                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        Log.d("广告TAG", "onAdShow");

                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("广告TAG", "onAdSkip");
                        // Skipping the ad or letting it run out both lead to the main screen,
                        // while clicks and shows are only logged.
                        startMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("广告TAG", "onAdTimeOver");
                        startMainActivity();
                    }
                });

                // Only ads whose interaction type is 4 get a download listener. Its hasShow flag
                // flips once, on the first progress update, and its other callbacks do nothing.
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }
            }

            // Runs when no ad arrives within the 3000 ms timeout passed to loadSplashAd, and opens
            // the main screen instead.
            @Override
            public void onTimeout() {

                startMainActivity();
            }

        }, 3000);

    }

    /**
     * 读取网络参数
     */
    private void loadAppConfig() {
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        // This query is keyed by the package name because no app id is known yet; the response
        // supplies the app id and the ad code ids.
        request.add("key", "com.valdania.picture.edit");
        ObservableLife<AdConfigModel> observable = request.asClass(AdConfigModel.class).to(RxLife.to(this));
        observable.subscribe(new DefaultObserver<AdConfigModel>() {

            @Override
            public void onNext(AdConfigModel obj) {

                if (obj.getCode() == 200) {
                    Map objMap = obj.getObj();
                    if (objMap != null) {
                        // Each id comes from a map entry named by the string as given, and a
                        // missing entry passes null to its setter.
                        AdConfig.setAppId((String) objMap.get("appName"));
                        AdConfig.setVideoCodeId((String) objMap.get("huawei"));
                        AdConfig.setFullScreenCodeId((String) objMap.get("vivo"));
                        AdConfig.setInterstitialCodeId((String) objMap.get("xiaomi"));
                        AdConfig.setBannerCodeId((String) objMap.get("oppo"));

                        // This is the loadAdConfig channel rule without the status check: other
                        // channels turn ads off only on a "1.1" entry, and the two named channels
                        // follow closeAd.
                        boolean closedAd = false;
                        if (!"huawei".equals(getString(R.string.channel)) && !"vivo".equals(getString(R.string.channel))) {
                            if ("1.1".equalsIgnoreCase((String) objMap.get(getString(R.string.channel)))) {
                                closedAd = true;
                            }
                        } else {
                            int closeAd = obj.getCloseAd();
                            if (closeAd == -1) {
                                closedAd = "1.1".equalsIgnoreCase((String) objMap.get(getString(R.string.channel)));
                            } else if (closeAd == 1) {
                                closedAd = true;
                            } else {
                                closedAd = false;
                            }

                        }
                        AdConfig.adsDisabled = closedAd;

                        // This is the same interval mapping as loadAdConfig: status "0" forces
                        // 120000 ms and type 0; otherwise types 0, 1 and 2 give 120000, 60000 and
                        // 30000 ms.
                        AdConfig.downloadType = obj.getVacation();
                        Object statusStr = objMap.get("status");
                        if ("0".equals(statusStr)) {
                            BaseAdActivity.adIntervalMillis = 2 * 60 * 1000;
                            AdConfig.downloadType = 0;
                        } else {
                            if (AdConfig.downloadType == 0) {
                                BaseAdActivity.adIntervalMillis = 2 * 60 * 1000;
                            } else if (AdConfig.downloadType == 1) {
                                BaseAdActivity.adIntervalMillis = 1 * 60 * 1000;
                            } else if (AdConfig.downloadType == 2) {
                                BaseAdActivity.adIntervalMillis = 30 * 1000;
                            }
                        }

                        // The caps are parsed after the interval here. An empty value, or a
                        // NumberFormatException, keeps the previous cap.
                        String fullScreenVideoLimit = (String) objMap.get("meizu");
                        if (!TextUtils.isEmpty(fullScreenVideoLimit)) {
                            try {
                                AdConfig.fullScreenVideoLimit = Integer.parseInt(fullScreenVideoLimit);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        String interstitialLimit = (String) objMap.get("baidu");
                        if (!TextUtils.isEmpty(interstitialLimit)) {
                            try {
                                AdConfig.interstitialLimit = Integer.parseInt(interstitialLimit);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        int closeAd = obj.getCloseAd();
                        if (closeAd == 1) {
                            AdConfig.adsDisabled = true;
                        } else {
                            AdConfig.adsDisabled = false;
                        }

                    }

                } else {
                    int closeAd = obj.getCloseAd();
                    if (closeAd == 1) {
                        AdConfig.adsDisabled = true;
                    } else {
                        AdConfig.adsDisabled = false;
                    }

                }
                // As in loadAdConfig, every branch ends here.
                scheduleSplash();
            }


            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                // The three-attempt limit is the same, using the shared retryCount.
                if (retryCount > 2) {
                    scheduleSplash();
                } else {
                    ++retryCount;
                    loadAppConfig();
                }
            }

        });

    }

    private void scheduleSplash() {
        // Without a splash code id no ad can be requested, so ads are turned off for the whole run
        // before the delayed start.
        if(TextUtils.isEmpty(AdConfig.getVideoCodeId())){
            AdConfig.adsDisabled = true;
        }
        Handler handler = new Handler(getMainLooper());
        // Fixed one-second delay on the main looper before initAdSdk; a launcher left in the
        // meantime goes no further.
        handler.postDelayed(() -> {
            if (!isFinishing() && !isDestroyed()) initAdSdk();
        }, 1000);
    }

    private void startMainActivity() {
        // Opens the main screen and finishes the launcher, so Back from MainActivity does not
        // return to the splash.
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
