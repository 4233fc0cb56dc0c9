/*
 * Drives the picture-editing hub end to end: it writes a 40x20 checkerboard PNG, starts PsActivity
 * on that file and waits for the picture to load. It then runs a rotate tool and a mosaic tool
 * through runTool, steps back and forward through the edit history, holds the compare button, and
 * saves. Bitmaps pass between the hub, its tools and the save screen through the static ThisUtils
 * fields rather than intent extras. Because those fields are static, clear() empties them after
 * each test.
 */
package com.valdania.picture.edit.activity;

import static com.valdania.picture.edit.TestScreens.idle;
import static com.valdania.picture.edit.TestScreens.initAdSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valdania.picture.edit.App;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.net.ThisUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Consumer;

/**
 * Native graphics mode gives real pixel storage, PNG encoding and decoding, so the width and
 * getPixel checks below compare actual image data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PsHubTest {

    @After
    public void clear() {
        // These static fields outlive the activities, so clearing them stops one test's bitmaps
        // from reaching the next.
        ThisUtils.pictureBitmap = null;
        ThisUtils.secondBitmap = null;
    }

    /**
     * Reads the bitmap drawn in image_update; it casts the drawable to BitmapDrawable, so it fails
     * if the view shows something else or nothing.
     */
    private static Bitmap shown(Activity hub) {
        return ((BitmapDrawable) ((ImageView) hub.findViewById(ResourceIds.image_update)).getDrawable()).getBitmap();
    }

    /** Opens tool number index of the hub's list on the current picture, lets edit run on it, confirms and hands the result back. */
    private static void runTool(Activity hub, int index, Class<? extends Activity> screen, Consumer<Activity> edit) {
        ((ViewGroup) hub.findViewById(R.id.ll_ps_tools)).getChildAt(index).performClick();
        // The tool must be started for a result; if no activity was started, this returns null and
        // the next line throws.
        Intent request = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), request.getComponent().getClassName());
        // No file path is passed; the hub must instead put a bitmap object other than the one on
        // screen into ThisUtils.pictureBitmap, which the tool works on.
        assertNull(request.getStringExtra("Picture"));
        assertNotSame(shown(hub), ThisUtils.pictureBitmap);
        // The tool is built from the same intent the hub sent, and setup() takes it through
        // create, start and resume.
        Activity tool = Robolectric.buildActivity(screen, request).setup().get();
        idle();
        edit.accept(tool);
        // The top-bar right image is the confirm button; the tool must answer RESULT_OK after it.
        tool.findViewById(R.id.top_bar_right_image).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
        // Robolectric does not route the tool's result back by itself, so it is delivered to the
        // hub by hand with the original request; the data is null because the edited bitmap
        // travels through ThisUtils.
        shadowOf(hub).receiveResult(request, Activity.RESULT_OK, null);
    }

    @Test
    public void runsTwoToolsStepsBackAndForthComparesAndSavesWhatIsShown() throws Exception {
        initAdSdk();
        int[] pixels = new int[40 * 20];
        for (int i = 0; i < pixels.length; i++) {
            // Pixel i sits at column i % 40 and row i / 40 and is black when column + row is even,
            // e.g. i = 41 is column 1, row 1, sum 2, black; every pair of neighbours therefore
            // differs, so any smoothing shows.
            pixels[i] = (i % 40 + i / 40) % 2 == 0 ? Color.BLACK : Color.WHITE;
        }
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // start() only fires an intent from the application context, so the intent is fetched from
        // the application shadow and used to build the hub.
        PsActivity.Companion.start(App.getContext(), file.getAbsolutePath());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PsActivity hub = Robolectric.buildActivity(PsActivity.class, start).setup().get();
        // The picture loads asynchronously; this polls for up to 10 seconds, sleeping and running
        // idle() until image_update has a drawable.
        long deadline = System.currentTimeMillis() + 10000;
        while (((ImageView) hub.findViewById(ResourceIds.image_update)).getDrawable() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            idle();
        }
        Bitmap original = shown(hub);
        assertEquals(40, original.getWidth());

        // Tool 7 in ll_ps_tools must open PsRotateActivity; one left turn swaps the sides, so the
        // 40x20 picture comes back 20 wide and 40 tall.
        runTool(hub, 7, PsRotateActivity.class, rotate -> rotate.findViewById(ResourceIds.ib_left_rotate).performClick());
        Bitmap rotated = shown(hub);
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
        // Tool 6 must open PsMosaicActivity; the touch events draw one horizontal stroke at the
        // view's mid height, from x = 1 to the last column.
        runTool(hub, 6, PsMosaicActivity.class, mosaic -> {
            View view = mosaic.findViewById(ResourceIds.mosaic);
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, view.getHeight() / 2f, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, view.getWidth() - 1, view.getHeight() / 2f, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, view.getWidth() - 1, view.getHeight() / 2f, 0));
        });
        Bitmap mosaicked = shown(hub);
        // Row 20 is half of the rotated 40-pixel height, where the stroke ran; two neighbouring
        // pixels must both change, so a single pixel that happens to match cannot pass.
        assertNotEquals(rotated.getPixel(10, 20), mosaicked.getPixel(10, 20));
        assertNotEquals(rotated.getPixel(11, 20), mosaicked.getPixel(11, 20));

        // After two edits the view held as forward (qib_undo) starts disabled.
        View back = hub.findViewById(ResourceIds.qib_redo), forward = hub.findViewById(ResourceIds.qib_undo);
        assertFalse(forward.isEnabled());
        // Two steps on back (qib_redo) undo both edits; the very bitmap object first shown
        // returns, and back is then disabled.
        back.performClick();
        back.performClick();
        assertSame(original, shown(hub));
        assertFalse(back.isEnabled());
        // One step forward restores the same rotated object, and forward stays enabled because the
        // mosaic step is still ahead.
        forward.performClick();
        assertSame(rotated, shown(hub));
        assertTrue(forward.isEnabled());

        long t = SystemClock.uptimeMillis();
        // Raw touch events are used because the compare button switches views on press and
        // release: image_original is shown while held, and image_update is shown again after the
        // finger lifts.
        hub.findViewById(ResourceIds.qib_double).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, hub.findViewById(ResourceIds.image_original).getVisibility());
        hub.findViewById(ResourceIds.qib_double).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.VISIBLE, hub.findViewById(ResourceIds.image_update).getVisibility());

        // Saving hands the shown bitmap, the rotated one after the undo, to PsSaveActivity through
        // ThisUtils.secondBitmap; the mosaic step ahead of it is not saved.
        hub.findViewById(R.id.top_bar_right_image).performClick();
        Intent save = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(PsSaveActivity.class.getName(), save.getComponent().getClassName());
        assertSame(rotated, ThisUtils.secondBitmap);
        // An OK answer from the save screen makes the hub finish.
        shadowOf(hub).receiveResult(save, Activity.RESULT_OK, null);
        assertTrue(hub.isFinishing());
    }
}
