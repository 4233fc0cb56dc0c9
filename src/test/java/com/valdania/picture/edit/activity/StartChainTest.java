/*
 * Covers the start path: StartActivity's consent dialog, LauncherActivity loading ad settings from
 * a local StubServer through RxHttp before opening MainActivity, and MainActivity's buttons that
 * pick a picture and open an editor. The AdConfig fields are static and the launcher writes to
 * them, so resetAds puts them back after every test. The consent answer persists between
 * StartActivity instances within a test, which the third start in the consent test relies on.
 */
package com.valdania.picture.edit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.ads.AdConfig;
import com.valdania.picture.edit.ads.BaseAdActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import okhttp3.OkHttpClient;
import rxhttp.wrapper.param.RxHttp;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    @After
    public void resetAds() {
        // These are the values each test starts from; the server-down test relies on the app id
        // still being "1" when no config arrives.
        AdConfig.adsDisabled = false;
        AdConfig.setAppId("1");
        AdConfig.setVideoCodeId("");
        AdConfig.fullScreenVideoLimit = 8;
        AdConfig.interstitialLimit = 8;
        AdConfig.downloadType = 0;
    }

    @Test
    public void consentShowsUntilAgreedOnce() {
        // With no agreement yet, the dialog shows; declining finishes the screen without starting
        // anything.
        StartActivity declined = Robolectric.setupActivity(StartActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.privacy_decline).performClick();
        assertTrue(declined.isFinishing());
        assertNull(shadowOf(declined).getNextStartedActivity());

        StartActivity agreed = Robolectric.setupActivity(StartActivity.class);
        // Agreeing moves on to LauncherActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_agree).performClick();
        assertEquals(LauncherActivity.class.getName(), shadowOf(agreed).getNextStartedActivity().getComponent().getClassName());

        // Resetting forgets earlier dialogs, so a null latest dialog proves the third start showed
        // none because the agreement was kept.
        ShadowDialog.reset();
        StartActivity next = Robolectric.setupActivity(StartActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(LauncherActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the launcher until it starts the next screen or the deadline passes. */
    private Intent launch() throws InterruptedException {
        // The launcher waits on network calls, so each turn sleeps 20 ms and runs up to one second
        // of main-looper tasks, for at most 10 seconds; it returns null if nothing was started by
        // then.
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        long deadline = System.currentTimeMillis() + 10000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            next = shadowOf(launcher).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void launcherAppliesServerConfigAndGoesHome() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            // All RxHttp requests, including the launcher's config fetch, go to the stub server's
            // base URL.
            RxHttp.init(new OkHttpClient(), "http://127.0.0.1:" + server.getPort() + "/");
            Intent next = launch();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // These are the settings the stub server hands out, applied by the launcher: app and
            // ad code ids, the ad switch, the two show limits and a 60,000 ms ad interval.
            assertEquals("5100001", AdConfig.getAppId());
            assertEquals("887100001", AdConfig.getVideoCodeId());
            assertEquals("947100004", AdConfig.getBannerCodeId());
            assertFalse(AdConfig.adsDisabled);
            assertEquals(3, AdConfig.fullScreenVideoLimit);
            assertEquals(5, AdConfig.interstitialLimit);
            assertEquals(60 * 1000, BaseAdActivity.adIntervalMillis);
        } finally {
            server.stop();
        }
    }

    @Test
    public void launcherWithServerDownRetriesThenGoesOn() throws Exception {
        // Starting and stopping the server yields a port with nothing listening, so every config
        // request fails.
        StubServer server = StubServer.start(0);
        int port = server.getPort();
        server.stop();
        RxHttp.init(new OkHttpClient(), "http://127.0.0.1:" + port + "/");
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The launcher still reaches MainActivity after its retries, keeping the reset app id and
        // turning ads off.
        assertEquals("1", AdConfig.getAppId());
        assertTrue(AdConfig.adsDisabled);
    }

    @Test
    public void homeToolsOpenTheirScreensWithThePickedPicture() {
        // Ads are off so that no ad flow runs between the button click and the next screen.
        AdConfig.adsDisabled = true;
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        int[] buttons = {ResourceIds.psButton, ResourceIds.filterButton, ResourceIds.stickerButton, ResourceIds.mosaicButton,
                ResourceIds.cropButton, ResourceIds.spaceButton, ResourceIds.frameButton, ResourceIds.maskButton};
        Class<?>[] screens = {PsActivity.class, PsFilterActivity.class, PsStickerActivity.class, PsMosaicActivity.class,
                PsCropActivity.class, SpaceActivity.class, FrameActivity.class, MaskActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // Each button first starts a picker for a result; the test answers with a file URI as
            // if one picture was chosen.
            Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
            shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///picked/" + i + ".png")));
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals("file:///picked/" + i + ".png", opened.getStringExtra("Picture"));
        }
        home.findViewById(ResourceIds.psButton).performClick();
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        // Clearing leftover started intents makes the null check below depend only on the
        // cancelled pick, which must open nothing.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());

        // The jigsaw button opens its screen directly, with no picker.
        home.findViewById(ResourceIds.jigsawButton).performClick();
        assertEquals(JigsawModelActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
