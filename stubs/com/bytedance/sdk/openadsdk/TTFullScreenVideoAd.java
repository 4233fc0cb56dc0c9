/* Stand-in for the ByteDance ad SDK, which is not served: init succeeds and every ad load answers "no ad". */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFullScreenVideoAd {
  void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

  void showFullScreenVideoAd(Activity activity);

  interface FullScreenVideoAdInteractionListener {
    void onAdShow();

    void onAdVideoBarClick();

    void onAdClose();

    void onVideoComplete();

    void onSkippedVideo();
  }
}
