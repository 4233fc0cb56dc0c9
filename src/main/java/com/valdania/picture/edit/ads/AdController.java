/*
 * Singleton that loads and shows ads through the ad SDK and reports the outcome on EventBus so
 * screens can continue. The video path posts AdCloseEvent and showInterstitial posts
 * AdDialogCloseEvent whether an ad was shown, skipped by the AdConfig counters or failed to load,
 * or ads are switched off. The Activity given to setActivity is used by every later show call, so
 * callers set it right before showing. After a full-screen video closes, the next one is preloaded
 * into fullScreenVideoAd so a later showVideo can display it without waiting.
 */
package com.valdania.picture.edit.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.valdania.picture.edit.App;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class AdController {
  @SuppressLint("StaticFieldLeak")
  private static AdController instance = null;

  private TTAdNative adNative;
  private TTFullScreenVideoAd fullScreenVideoAd;
  /**
   * Activity the ads are shown on; the static singleton holds it until it is replaced.
   */
  private Activity activity;

  private AdController() {
    adNative = AdSdkInitializer.getAdManager().createAdNative(App.getContext());
  }

  private void postAdClose() {
    EventBus.getDefault().post(new AdCloseEvent());
  }

  private void postAdDialogClose() {
    EventBus.getDefault().post(new AdDialogCloseEvent());
  }

  /**
   * AdSdkInitializer.getAdManager throws unless AdSdkInitializer.init ran first, so the SDK must
   * be initialised before the first call here.
   */
  public static AdController getInstance() {
    if (instance == null)
      instance = new AdController();
    if (instance.adNative == null)
      instance.adNative = AdSdkInitializer.getAdManager().createAdNative(App.getContext());
    return instance;
  }

  /**
   * With no preloaded ad, it loads one and shows it on arrival; otherwise it shows the cached one.
   * On close the cache is cleared before the event is posted, so a repeated show cannot reuse a
   * played ad, and then a fresh ad is preloaded.
   */
  private void showFullScreenVideo() {
    if (null == fullScreenVideoAd) {
      loadFullScreenVideo(true);
    } else {
      fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

        @Override
        public void onAdShow() {
          Log.d("广告TAG", "Callback --> FullVideoAd show");
        }

        @Override
        public void onAdVideoBarClick() {
          Log.d("广告TAG", "Callback --> FullVideoAd bar click");
        }

        @Override
        public void onAdClose() {
          Log.d("广告TAG", "Callback --> FullVideoAd close");
          fullScreenVideoAd = null;
          postAdClose();
          // preload the next video
          loadFullScreenVideo(false);
        }

        @Override
        public void onVideoComplete() {
          Log.d("广告TAG", "Callback --> FullVideoAd complete");
        }

        @Override
        public void onSkippedVideo() {
          Log.d("广告TAG", "Callback --> FullVideoAd skipped");
        }
      });
      fullScreenVideoAd.showFullScreenVideoAd(activity);
    }
  }

  /**
   * The interstitial slot is loaded here as a full-screen video ad with a 500x500 express size. An
   * ad is requested only when the counter is 0; other calls just advance the counter. With
   * interstitialLimit 8, calls 1, 10, 19 … load an ad.
   */
  public void showInterstitial() {
    // Each early exit still posts AdDialogCloseEvent so a waiting screen is released.
    if (adNative == null || !AdConfig.adsEnabled || AdConfig.adsDisabled) {
      postAdDialogClose();
      return;
    }
    if (AdConfig.interstitialCounter == 0) {
      AdConfig.interstitialCounter++;
      // The counter is advanced before the load, so a failed load still uses up the ad slot.
      AdSlot adSlot = new AdSlot.Builder()
          .setCodeId(AdConfig.getInterstitialCodeId())
          .setDownloadType(AdConfig.downloadType == 2 ? 0 : 1) //是否弹窗让用户选择
          .setExpressViewAcceptedSize(500, 500)
          .setSupportDeepLink(true)
          .setOrientation(1)
          .build();
      // A failed load and a closed ad both post the AdDialogCloseEvent, so the caller goes on.
      adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
        @Override
        public void onError(int code, String message) {
          Log.i("广告TAG", "插屏广告，" + code + " : " + message);
          postAdDialogClose();
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
          ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdVideoBarClick() {
            }

            @Override
            public void onAdClose() {
              postAdDialogClose();
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onSkippedVideo() {
            }
          });
          // The ad is shown straight away and not cached, unlike the full-screen video path.
          ad.showFullScreenVideoAd(activity);
        }

        @Override
        public void onFullScreenVideoCached() {

        }

        @Override
        public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

        }
      });
    } else {
      // Wrap example: with limit 8 the counter reaches 9 on the eighth skipped call and resets to
      // 0, so the next call requests an ad.
      AdConfig.interstitialCounter++;
      if (AdConfig.interstitialCounter == AdConfig.interstitialLimit + 1)
        AdConfig.interstitialCounter = 0;
      postAdDialogClose();
    }
  }

  /**
   * showOnLoad true means a screen waits for AdCloseEvent: the ad is shown on arrival and a load
   * error posts the event. false is a silent preload into fullScreenVideoAd whose error is only
   * logged.
   */
  public void loadFullScreenVideo(boolean showOnLoad) {
    AdSlot adSlot = new AdSlot.Builder()
        .setCodeId(AdConfig.getFullScreenCodeId())
        .setDownloadType(AdConfig.downloadType == 2 ? 0 : 1) //是否弹窗让用户选择
        .build();
    adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
      @Override
      public void onError(int code, String message) {
        Log.i("广告TAG", "全屏视频广告，" + code + " : " + message);
        if (showOnLoad)
          postAdClose();
      }

      @Override
      public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
        if (!showOnLoad) {
          fullScreenVideoAd = ad;
        } else {
          ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

            @Override
            public void onAdShow() {
              Log.d("广告TAG", "Callback --> FullVideoAd show");
            }

            @Override
            public void onAdVideoBarClick() {
              Log.d("广告TAG", "Callback --> FullVideoAd bar click");
            }

            @Override
            public void onAdClose() {
              Log.d("广告TAG", "Callback --> FullVideoAd close");
              // fullScreenVideoAd is not touched here because this ad was never stored in it.
              postAdClose();
              // preload the next video
              loadFullScreenVideo(false);
            }

            @Override
            public void onVideoComplete() {
              Log.d("广告TAG", "Callback --> FullVideoAd complete");
            }

            @Override
            public void onSkippedVideo() {
              Log.d("广告TAG", "Callback --> FullVideoAd skipped");
            }
          });
          ad.showFullScreenVideoAd(activity);
        }
      }

      @Override
      public void onFullScreenVideoCached() {

      }

      @Override
      public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

      }
    });

  }

  public AdController setActivity(Activity activity) {
    this.activity = activity;
    return this;
  }

  /**
   * Asks for up to three banner express ads at 600x90 dp but renders only the first. The rendered
   * view replaces whatever the container held. Nothing is posted on failure because no screen
   * waits for banners.
   */
  public void showBanner(ViewGroup container) {
    if (!AdConfig.adsEnabled || AdConfig.adsDisabled)
      return;

    AdSlot adSlot = new AdSlot.Builder()
        .setCodeId(AdConfig.getBannerCodeId()) //广告位id
        .setSupportDeepLink(true)
        .setDownloadType(AdConfig.downloadType == 2 ? 0 : 1) //是否弹窗让用户选择
        .setAdCount(3)
        .setExpressViewAcceptedSize(600, 90) //期望模板广告view的size,单位dp
        .build();
    // banner
    adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
      @Override
      public void onError(int code, String message) {
        Log.d("广告TAG", "showBannerBottom code==" + code + ", message = " + message);
      }

      @Override
      public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        if (ads.get(0) == null) {
          return;
        }
        TTNativeExpressAd mTTAd = ads.get(0);
        // Sets the banner's slide interval to 15 000 ms.
        mTTAd.setSlideIntervalTime(15 * 1000);
        mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
          @Override
          public void onAdClicked(View view, int type) {
          }

          @Override
          public void onAdShow(View view, int type) {
          }

          @Override
          public void onRenderFail(View view, String msg, int code) {
          }

          @Override
          public void onRenderSuccess(View view, float width, float height) {
            // With a null container the rendered view is dropped.
            if (container != null) {
              container.removeAllViews();
              container.addView(view);
            }
          }
        });
        //dislike设置
        DislikeInfo dislikeInfo = mTTAd.getDislikeInfo();
        // The custom dislike dialog is attached only when there are filter words to list;
        // otherwise no custom dialog is set.
        if (dislikeInfo != null && dislikeInfo.getFilterWords() != null
            && !dislikeInfo.getFilterWords().isEmpty()) {
          final DislikeDialog mDislikeDialog = new DislikeDialog(activity, dislikeInfo);
          mDislikeDialog.setOnFilterSelectListener(new DislikeDialog.OnFilterSelectListener() {
            @Override
            public void onFilterSelected(FilterWord filterWord) {
              //用户选择不喜欢原因后，移除广告展示
              container.removeAllViews();
            }
          });
          mTTAd.setDislikeDialog(mDislikeDialog);
        }
        // The view reaches the container only from onRenderSuccess above.
        mTTAd.render();
      }
    });
  }

  /**
   * Full-screen video with the same one-in-(limit + 1) counter as showInterstitial. A count of 0
   * shows, or loads and shows, an ad; every other call posts AdCloseEvent at once.
   */
  public void showVideo() {
    if (adNative == null || !AdConfig.adsEnabled || AdConfig.adsDisabled) {
      postAdClose();
      return;
    }
    if (AdConfig.fullScreenVideoCounter == 0) {
      AdConfig.fullScreenVideoCounter++;
      showFullScreenVideo();
    } else {
      AdConfig.fullScreenVideoCounter++;
      if (AdConfig.fullScreenVideoCounter == AdConfig.fullScreenVideoLimit + 1)
        AdConfig.fullScreenVideoCounter = 0;
      postAdClose();
    }
  }

}
