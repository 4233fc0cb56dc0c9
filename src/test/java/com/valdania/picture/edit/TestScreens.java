/*
 * Static helpers for the Robolectric screen tests. initAdSdk runs the app's ad initializer with
 * callbacks that do nothing and then idles the main looper. waitFor polls a condition while moving
 * the looper's clock forward. clickItem and touch drive views by clicking a list item or
 * dispatching a synthetic tap.
 */
package com.valdania.picture.edit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.valdania.picture.edit.ads.AdSdkInitializer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the screen tests share: the ad SDK set up as the launcher does, waiting, and touches. */
public final class TestScreens {

    public static void initAdSdk() {
        AdSdkInitializer.init(new TTAdSdk.InitCallback() {
            @Override
            public void success() {
            }

            @Override
            public void fail(int code, String message) {
            }
        });
        idle();
    }

    public static void idle() {
        // Runs the tasks on the main looper that are already due, without moving its clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock moving on, until the condition holds or 10 s have passed. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is measured in real time because the looper's clock moves separately. Each
        // round sleeps 10 ms for background threads and moves the looper 50 ms, so 10 s of real
        // time can advance the looper by up to about 50 s.
        long deadline = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Fails the test when the deadline passed with the condition still false.
        assertTrue(condition.getAsBoolean());
    }

    public static Bitmap shown(ImageView view) {
        // Throws ClassCastException when the view holds anything other than a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    public static void clickItem(Activity activity, int recyclerId, int position) {
        // Idles first so the list binds its latest data. findViewHolderForAdapterPosition gives
        // null for a position that isn't laid out, and the click then throws.
        idle();
        RecyclerView recycler = activity.findViewById(recyclerId);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** A tap at x, halfway down the view. */
    public static void touch(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share one timestamp and one point, so the view sees a tap without movement.
        // The y value is the view's vertical middle, for example 24 on a view 48 pixels high.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }
}
