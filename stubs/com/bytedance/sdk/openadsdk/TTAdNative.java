/* Stand-in for the ByteDance ad SDK, which is not served: init succeeds and every ad load answers "no ad". */
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface TTAdNative {
  void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener);

  void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener);

  void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMillis);

  interface FullScreenVideoAdListener {
    void onError(int code, String message);

    void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

    void onFullScreenVideoCached();

    void onFullScreenVideoCached(TTFullScreenVideoAd ad);
  }

  interface NativeExpressAdListener {
    void onError(int code, String message);

    void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
  }

  interface SplashAdListener {
    void onError(int code, String message);

    void onSplashAdLoad(TTSplashAd ad);

    void onTimeout();
  }
}
