/*
 * Runs one full start-up pass under Robolectric with native graphics. It starts the stub server,
 * opens StartActivity, captures the consent dialog and agrees to it, then follows each started
 * intent to LauncherActivity and on to MainActivity, whose screen is captured as well. The server
 * is stopped in a finally block, so it stops even when a step throws.
 */
package com.valdania.picture.edit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valdania.picture.edit.activity.LauncherActivity;
import com.valdania.picture.edit.activity.MainActivity;
import com.valdania.picture.edit.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/**
 * The start command (see README), not part of the test run: runs the app in Robolectric from
 * StartActivity against the stub server on the port of the app's server_url setting, and writes a
 * PNG of each screen it reaches under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        App app = App.getContext();
        // Only the port of server_url is used. Uri.getPort() gives -1 when the URL names no port.
        StubServer server = StubServer.start(android.net.Uri.parse(app.getString(R.string.server_url)).getPort());
        try {
            StartActivity start = Robolectric.setupActivity(StartActivity.class);
            // This relies on the consent dialog being shown during setup. If no dialog was shown,
            // getLatestDialog gives null and the next line throws.
            Dialog consent = ShadowDialog.getLatestDialog();
            shoot(consent.getWindow().getDecorView(), "consent");
            // Agreeing is expected to make StartActivity start LauncherActivity; that intent is
            // read from StartActivity's shadow.
            consent.findViewById(R.id.privacy_agree).performClick();
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                    shadowOf(start).getNextStartedActivity()).setup().get();
            Intent home = null;
            // Polls at most 500 times. Each round sleeps 20 ms of real time so background work can
            // finish, then idles the main looper so what that work posted back gets run. The wait
            // for the home intent is therefore about 10 s at most.
            for (int i = 0; i < 500 && home == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                home = shadowOf(launcher).getNextStartedActivity();
            }
            // visible() attaches the window, so the decor view is laid out before it is captured.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().visible().get();
            shoot(main.getWindow().getDecorView(), "home");
        } finally {
            server.stop();
        }
    }

    /**
     * Draws the view into an ARGB_8888 bitmap and writes it as a PNG named after the screen, then
     * prints the file's path.
     */
    private static void shoot(View view, String name) throws Exception {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getResources().getDisplayMetrics().heightPixels;
        // The dialog's decor view may not have been laid out yet. It is measured with the display
        // size as an upper bound and laid out at the origin, so that getWidth() is non-zero when
        // createBitmap needs it.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs() returns false when the folder already exists; the result is not needed.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + new File(dir, name + ".png").getAbsolutePath());
    }
}
