/*
 * Base for screens that show ads. It turns EventBus events from AdController into two hooks that
 * subclasses override: onAdClosed after an exit video step and onAdDismissed after an interstitial
 * step. A step that goes to AdController is tagged first, with lastAdActivityName for videos and
 * adPending for interstitials, so only the asking screen reacts to the broadcast event. onCreate
 * calls registerEventBus so the subscriber methods can receive events.
 */
package com.valdania.picture.edit.ads;

import android.os.Bundle;
import android.view.ViewGroup;

import com.valdania.picture.edit.base.BaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseAdActivity extends BaseActivity {

    protected boolean adPending = false;

    protected void onAdDismissed() {
    }

    protected void showInterstitialAd() {
        if (AdConfig.adsDisabled) {
            onAdDismissed();
            return;
        }

        adPending = true;
        AdController adController = AdController.getInstance();
        adController.setActivity(this);
        adController.showInterstitial();
    }

    protected void showAdOnResume() {
        if (AdConfig.adsDisabled || AdConfig.downloadType == 0) {
            onAdDismissed();
            return;
        }

        adPending = true;
        AdController adController = AdController.getInstance();
        adController.setActivity(this);
        adController.showInterstitial();
    }

    protected void showBannerAd(ViewGroup container) {
        if (AdConfig.adsDisabled) {
            return;
        }

        AdController adController = AdController.getInstance();
        adController.setActivity(this);
        adController.showBanner(container);

        // An interstitial is also requested with each banner unless downloadType is 0.
        if (AdConfig.downloadType != 0)
            showInterstitialAd();
    }

    public static String lastAdActivityName;
    public static long adIntervalMillis = 120 * 1000;

    protected void onAdClosed() {
    }

    protected void exitWithAd() {
        if (AdConfig.adsDisabled) {
            onAdClosed();
            return;
        }

        if (this.firstExit) {
            // the first call goes on without an ad
            this.firstExit = false;
            onAdClosed();
            return;
        }
        // The class name is recorded so that adClose fires onAdClosed only in a screen of this
        // class.
        lastAdActivityName = this.getClass().getName();
        AdController adController = AdController.getInstance();
        adController.setActivity(this);
        adController.showVideo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        // The name is cleared on the first match, so later AdCloseEvents are ignored until
        // exitWithAd runs again.
        if (this.getClass().getName().equals(lastAdActivityName)) {
            lastAdActivityName = null;
            onAdClosed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(AdDialogCloseEvent event) {
        // adPending keeps events meant for another screen, or repeats, from calling onAdDismissed
        // again.
        if (adPending) {
            adPending = false;
            onAdDismissed();
        }
    }

    private boolean firstExit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }

}
