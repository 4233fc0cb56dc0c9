/*
 * Initialises the ad SDK once, with a config built from AdConfig.getAppId, and guards access to
 * its manager. init does nothing after the first call, so a later change of app id is not applied,
 * and getAdManager throws until init has been called. The flag is set as soon as TTAdSdk.init
 * returns, before the callback reports the outcome.
 */
package com.valdania.picture.edit.ads;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.valdania.picture.edit.App;

public class AdSdkInitializer {
  private static boolean initialized = false;

  private static TTAdConfig buildConfig() {
    return new TTAdConfig.Builder()
        .appId(AdConfig.getAppId())
        .directDownloadNetworkType(4, 1)
        .useTextureView(true) //使用TextureView控件播放视频
        .allowShowNotify(true) //是否允许sdk展示通知栏提示
        .debug(false)
        .supportMultiProcess(false) //是否支持多进程，true支持
        .needClearTaskReset()
        .build();
  }

  private static void doInit(TTAdSdk.InitCallback callback) {
    if (!initialized) {
      TTAdSdk.init(App.getContext(), buildConfig(), callback);
      initialized = true;
    }
  }

  public static TTAdManager getAdManager() {
    if (!initialized) {
      throw new RuntimeException("TTAdSdk is not init, please check.");
    }
    return TTAdSdk.getAdManager();
  }

  public static void init(TTAdSdk.InitCallback callback) {
    doInit(callback);
  }
}
