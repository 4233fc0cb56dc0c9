/* Stand-in for the ByteDance ad SDK, which is not served: init succeeds and every ad load answers "no ad". */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
  private static boolean initSuccess = false;

  public interface InitCallback {
    void success();

    void fail(int code, String message);
  }

  /** Success is posted to the main thread, so the caller finishes its own init step first. */
  public static void init(Context context, TTAdConfig config, final InitCallback callback) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        initSuccess = true;
        callback.success();
      }
    });
  }

  public static boolean isInitSuccess() {
    return initSuccess;
  }

  public static TTAdManager getAdManager() {
    return new TTAdManager() {
      @Override
      public TTAdNative createAdNative(Context context) {
        return new NoAdNative();
      }
    };
  }

  /** Every load posts onError(NO_AD, "no ad") to the main thread. */
  private static class NoAdNative implements TTAdNative {
    private static final int NO_AD = -1;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void loadFullScreenVideoAd(AdSlot slot, final FullScreenVideoAdListener listener) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          listener.onError(NO_AD, "no ad");
        }
      });
    }

    @Override
    public void loadBannerExpressAd(AdSlot slot, final NativeExpressAdListener listener) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          listener.onError(NO_AD, "no ad");
        }
      });
    }

    @Override
    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeoutMillis) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          listener.onError(NO_AD, "no ad");
        }
      });
    }
  }
}
