/*
 * Tests BaseAdActivity's exit and interstitial flows and AdController's request counters. AdScreen
 * is a minimal concrete BaseAdActivity that counts its onAdClosed and onAdDismissed callbacks, and
 * OtherScreen is a second instance type used to check that callbacks reach only the screen that
 * asked. adNative swaps the private adNative field of the AdController singleton through
 * reflection so a test can hand in a fake ad; reset puts null back and zeroes the static counters.
 */
package com.valdania.picture.edit.ads;

import static com.valdania.picture.edit.TestScreens.initAdSdk;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.valdania.picture.edit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class AdFlowTest {

    /**
     * Uses activity_feedback only so the base class has a layout to inflate; initView has nothing
     * to set up.
     */
    public static class AdScreen extends BaseAdActivity {
        int closed;
        int dismissed;

        @Override
        protected int getLayoutId() {
            return R.layout.activity_feedback;
        }

        @Override
        protected void initView() {
        }

        @Override
        protected void onAdClosed() {
            closed++;
        }

        @Override
        protected void onAdDismissed() {
            dismissed++;
        }

        /**
         * Makes the protected exitWithAd callable from the tests.
         */
        void exit() {
            exitWithAd();
        }
    }

    public static class OtherScreen extends AdScreen {
    }

    @Before
    public void initSdk() {
        initAdSdk();
    }

    @After
    public void reset() throws Exception {
        adNative(null);
        AdConfig.adsDisabled = false;
        AdConfig.fullScreenVideoCounter = 0;
        AdConfig.interstitialCounter = 0;
    }

    @Test
    public void adsDisabledClosesAtOnce() {
        // With ads off, each exit calls onAdClosed at once, so two exits count 2 without running
        // the looper.
        AdConfig.adsDisabled = true;
        AdScreen screen = Robolectric.setupActivity(AdScreen.class);
        screen.exit();
        screen.exit();
        assertEquals(2, screen.closed);
    }

    @Test
    public void firstExitSkipsTheAdAndALaterOneClosesAfterNoAd() {
        AdScreen screen = Robolectric.setupActivity(AdScreen.class);
        OtherScreen other = Robolectric.setupActivity(OtherScreen.class);
        // The first exit closes straight away without an ad; the second waits for an ad and only
        // closes once the main looper runs and no ad has come.
        screen.exit();
        assertEquals(1, screen.closed);
        screen.exit();
        assertEquals(1, screen.closed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, screen.closed);
        // The other screen's count stays 0, so the close callback is not shared between
        // activities.
        assertEquals(0, other.closed);
    }

    @Test
    public void interstitialGoesOnWhenNoAdComesAndWhenTheShownAdCloses() throws Exception {
        ActivityController<AdScreen> controller = Robolectric.buildActivity(AdScreen.class).setup();
        AdScreen screen = controller.get();
        // No fake loader is set yet, so no ad comes and onAdDismissed arrives only after the
        // looper runs.
        screen.showInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.dismissed);

        // A one-element array lets the anonymous ad store the listener it is given, so the test
        // can fire onAdClose itself later.
        TTFullScreenVideoAd.FullScreenVideoAdInteractionListener[] shown = {null};
        TTFullScreenVideoAd ad = new TTFullScreenVideoAd() {
            @Override
            public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
                shown[0] = listener;
            }

            @Override
            public void showFullScreenVideoAd(Activity activity) {
            }
        };
        // The proxy answers every TTAdNative call by treating its second argument as a
        // FullScreenVideoAdListener and reporting the fake ad as loaded at once; returning null
        // suits void methods.
        adNative((TTAdNative) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {TTAdNative.class},
                (proxy, method, args) -> {
                    ((TTAdNative.FullScreenVideoAdListener) args[1]).onFullScreenVideoAdLoad(ad);
                    return null;
                }));
        // The counter is zeroed again after the first request so this one is not skipped by the
        // limit and reaches the fake loader.
        AdConfig.interstitialCounter = 0;
        screen.showInterstitialAd();
        // Once an ad is shown, onAdDismissed waits for the ad's close event; only after onAdClose
        // and a looper run does the count reach 2.
        assertEquals(1, screen.dismissed);
        shown[0].onAdClose();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, screen.dismissed);
        controller.destroy();
    }

    private static void adNative(TTAdNative adNative) throws Exception {
        // The field is private, so it is opened with setAccessible before the singleton's value is
        // replaced.
        Field field = AdController.class.getDeclaredField("adNative");
        field.setAccessible(true);
        field.set(AdController.getInstance(), adNative);
    }

    @Test
    public void countersSkipLimitRequestsAfterEachRealOne() {
        // With a limit of 2, the counters read 1, then 2, then 0 after successive calls, and the
        // cycle repeats; the array holds the expected value after each pair of calls.
        AdConfig.fullScreenVideoLimit = 2;
        AdConfig.interstitialLimit = 2;
        AdController controller = AdController.getInstance();
        int[] expected = {1, 2, 0, 1, 2, 0};
        for (int count : expected) {
            controller.showVideo();
            controller.showInterstitial();
            assertEquals(count, AdConfig.fullScreenVideoCounter);
            assertEquals(count, AdConfig.interstitialCounter);
        }
        // reset() does not restore the limits, so they are set back to 8 here.
        AdConfig.fullScreenVideoLimit = 8;
        AdConfig.interstitialLimit = 8;
    }
}
