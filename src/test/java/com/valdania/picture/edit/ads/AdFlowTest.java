package com.valdania.picture.edit.ads;

import static com.valdania.picture.edit.TestScreens.initAdSdk;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valdania.picture.edit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdFlowTest {

    public static class AdScreen extends BaseAdActivity {
        int closed;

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
    public void reset() {
        AdConfig.adsDisabled = false;
        AdConfig.fullScreenVideoCounter = 0;
        AdConfig.interstitialCounter = 0;
    }

    @Test
    public void adsDisabledClosesAtOnce() {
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
        screen.exit();
        assertEquals(1, screen.closed);
        screen.exit();
        assertEquals(1, screen.closed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, screen.closed);
        assertEquals(0, other.closed);
    }

    @Test
    public void countersSkipLimitRequestsAfterEachRealOne() {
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
        AdConfig.fullScreenVideoLimit = 8;
        AdConfig.interstitialLimit = 8;
    }
}
