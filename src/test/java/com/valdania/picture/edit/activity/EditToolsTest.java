/*
 * Robolectric tests of the single-tool screens: save, rotate, crop, mosaic, graffiti, blur,
 * vignette and light. Each screen reads the static ThisUtils.pictureBitmap, or loads a file passed
 * through its starter into that field. On confirm the tests expect one of three outcomes: the
 * edited picture goes back in pictureBitmap with RESULT_OK; or it goes in secondBitmap and
 * PsSaveActivity starts; or, if nothing changed, the screen finishes with RESULT_CANCELED. Because
 * these fields are static, they are cleared after every test, and the ad SDK is set up before each
 * one. Test pictures are built pixel by pixel so exact pixels can be checked after each tool.
 */
package com.valdania.picture.edit.activity;

import static com.valdania.picture.edit.TestScreens.idle;
import static com.valdania.picture.edit.TestScreens.initAdSdk;
import static com.valdania.picture.edit.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.valdania.picture.edit.App;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.adapter.LightAdapter;
import com.valdania.picture.edit.entity.LightModel;
import com.valdania.picture.edit.net.ThisUtils;
import com.zero.magicshow.widget.GraffitiView;
import com.zero.magicshow.widget.MosaicView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditToolsTest {

    @Before
    public void initAds() {
        // Runs before each test; the light test depends on selections that wait for posted work to
        // complete.
        initAdSdk();
    }

    @After
    public void clear() {
        // These bitmaps are static and outlive each activity, so a leftover picture would feed the
        // next test's screen.
        ThisUtils.pictureBitmap = null;
        ThisUtils.secondBitmap = null;
    }

    /** A picture whose pixel (x, y) has the colour colors[(x + y) % colors.length]. */
    private static Bitmap picture(int w, int h, int... colors) {
        // Pixel i lies at x = i % w and y = i / w. With w = 4 and two colours, i = 5 is (1, 1),
        // whose sum is 2, so it gets colors[0]; the result is a checkerboard.
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = colors[(i % w + i / w) % colors.length];
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() brings the activity to resumed, and idle() then runs what the screen posted to
        // the main looper.
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen through the intent its starter sent, with the picture written to a file. */
    private static <T extends Activity> T openWithFile(Class<T> screen, Runnable starter) throws Exception {
        // The starter is expected to start the screen from the application context, so its intent
        // is read from the application's shadow and used to build the activity.
        starter.run();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The file is decoded later, not during setup, so the test waits until the screen fills
        // pictureBitmap; callers null that field first so the wait can't pass early.
        waitFor(() -> ThisUtils.pictureBitmap != null);
        idle();
        return activity;
    }

    private static String file(Bitmap bitmap) throws Exception {
        // Writes a temporary PNG and returns its absolute path for a starter to pass on.
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static void confirm(Activity activity) {
        // Each tool confirms through the top bar's right image. idle() lets posted work, such as
        // starting the save screen, finish.
        activity.findViewById(R.id.top_bar_right_image).performClick();
        idle();
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // DOWN, then one MOVE straight to the end point 10 ms later, then UP 10 ms after that: a
        // single straight stroke.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void slide(Activity activity, int seekBarId, int progress) {
        SeekBar bar = activity.findViewById(seekBarId);
        bar.setProgress(progress);
        // setProgress alone doesn't call onStopTrackingTouch, so the screen's listener is called
        // directly, as it would be when a user's drag ends.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static Bitmap shown(Activity activity, int imageId) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(imageId)).getDrawable()).getBitmap();
    }

    private static void assertSaveStarted(Activity activity) {
        // getNextStartedActivity also takes the intent off the queue, so each call sees a new
        // start.
        assertEquals(PsSaveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveWritesThePictureSharesItAndClosesWithoutOne() throws Exception {
        // Creates the external storage folder in the Robolectric environment.
        ShadowEnvironment.addExternalDir("storage");
        // As on a device, the pictures folder lies inside external storage (the FileProvider's root).
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // Lets any check for the all-files permission pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        // A 4x2 red and blue checkerboard. Pixel (1, 0) has sum 1, so it is blue, which the
        // decoded file is checked for.
        ThisUtils.secondBitmap = picture(4, 2, Color.RED, Color.BLUE);
        PsSaveActivity save = open(PsSaveActivity.class);
        save.findViewById(ResourceIds.tv_ir_text).performClick();
        waitFor(save::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        File[] saved = new File(App.getContext().getPicturesPath()).listFiles();
        // Exactly one file is expected, so the pictures folder must start empty.
        assertEquals(1, saved.length);
        Bitmap written = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
        assertEquals(Color.BLUE, written.getPixel(1, 0));

        PsSaveActivity share = open(PsSaveActivity.class);
        share.findViewById(ResourceIds.tv_share_text).performClick();
        // Sharing finishes later, not on the click. peekNextStartedActivity leaves the intent in
        // place for the read below.
        waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent view = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent carries a content URI from the app's FileProvider authority, not a file
        // path.
        assertEquals("com.valdania.picture.edit.fileprovider", view.getData().getAuthority());

        ThisUtils.secondBitmap = null;
        // With no secondBitmap, the save screen finishes as soon as it opens.
        assertTrue(open(PsSaveActivity.class).isFinishing());
    }

    @Test
    public void rotateTurnsFlipsResetsAndHandsTheResultBack() {
        // Five colours on a 4x2 picture make (3, 1) the only pixel with colour 4, and (3, 0) holds
        // colour 3.
        Bitmap original = picture(4, 2, 0xFF000000, 0xFF111111, 0xFF222222, 0xFF333333, 0xFF444444);
        ThisUtils.pictureBitmap = original;
        PsRotateActivity rotate = open(PsRotateActivity.class);
        // A left turn makes the 4x2 picture 2x4 and moves the top-right pixel (3, 0) to the
        // top-left.
        rotate.findViewById(ResourceIds.ib_left_rotate).performClick();
        Bitmap turned = shown(rotate, ResourceIds.photo_view);
        assertEquals(2, turned.getWidth());
        assertEquals(4, turned.getHeight());
        assertEquals(original.getPixel(3, 0), turned.getPixel(0, 0));
        // Reset shows the original bitmap object itself, so assertSame can check it.
        rotate.findViewById(ResourceIds.ib_refresh).performClick();
        assertSame(original, shown(rotate, ResourceIds.photo_view));
        // Flips start from the original after the reset and then build on each other: the
        // horizontal flip moves (3, 1) to (0, 1), and the vertical flip then moves it to (0, 0).
        rotate.findViewById(ResourceIds.ib_horizontal_flip).performClick();
        assertEquals(original.getPixel(3, 1), shown(rotate, ResourceIds.photo_view).getPixel(0, 1));
        rotate.findViewById(ResourceIds.ib_vertical_flip).performClick();
        Bitmap flipped = shown(rotate, ResourceIds.photo_view);
        assertEquals(original.getPixel(3, 1), flipped.getPixel(0, 0));
        confirm(rotate);
        // Confirm hands back the very bitmap that was shown, not a copy.
        assertSame(flipped, ThisUtils.pictureBitmap);
        assertEquals(Activity.RESULT_OK, shadowOf(rotate).getResultCode());
    }

    @Test
    public void cropKeepsTheChosenRatioInPlaceAndSendsALoadedFileToSave() throws Exception {
        // The picture is 100x50 and one solid colour. The ratio chosen by rb_crop3 must keep the
        // full height of 50 and give about 4:3, so 66 or 67 wide; both are within 0.05 of 1.333.
        ThisUtils.pictureBitmap = picture(100, 50, Color.RED);
        PsCropActivity crop = open(PsCropActivity.class);
        ((RadioGroup) crop.findViewById(ResourceIds.rgCrop)).check(R.id.rb_crop3);
        confirm(crop);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(4 / 3f, ThisUtils.pictureBitmap.getWidth() / (float) ThisUtils.pictureBitmap.getHeight(), 0.05f);
        assertEquals(50, ThisUtils.pictureBitmap.getHeight());

        // A 60x90 picture loaded from a file must come out of rb_crop2 as a 60x60 square. The
        // result is passed to the save screen through secondBitmap.
        String path = file(picture(60, 90, Color.BLUE));
        ThisUtils.pictureBitmap = null;
        PsCropActivity loaded = openWithFile(PsCropActivity.class, () -> PsCropActivity.starter.start(App.getContext(), path));
        ((RadioGroup) loaded.findViewById(ResourceIds.rgCrop)).check(R.id.rb_crop2);
        confirm(loaded);
        assertSaveStarted(loaded);
        assertEquals(60, ThisUtils.secondBitmap.getWidth());
        assertEquals(60, ThisUtils.secondBitmap.getHeight());
        // The square's centre must still show the picture's blue.
        assertEquals(Color.BLUE, ThisUtils.secondBitmap.getPixel(30, 30));
    }

    @Test
    public void mosaicPixelatesWhereDraggedUndoesResetsAndHandsOn() throws Exception {
        // A black and white checkerboard: (25, 50) and (26, 50) differ, so one mosaic block
        // covering both can't match both.
        Bitmap checks = picture(100, 100, Color.BLACK, Color.WHITE);
        ThisUtils.pictureBitmap = checks;
        PsMosaicActivity mosaic = open(PsMosaicActivity.class);
        MosaicView view = mosaic.findViewById(ResourceIds.mosaic);
        // View pixels per picture pixel, assuming the picture fills the view's width; drag points
        // are given in picture coordinates times this scale.
        float scale = view.getWidth() / 100f;
        // A horizontal stroke along row 50, from x 20 to x 30.
        drag(view, 20 * scale, 50 * scale, 30 * scale, 50 * scale);
        int grey = view.getImageBitmap().getPixel(25, 50);
        assertNotEquals(checks.getPixel(25, 50), grey);
        assertNotEquals(checks.getPixel(26, 50), grey);
        // Pixel (80, 50) is far from the stroke and must be unchanged.
        assertEquals(checks.getPixel(80, 50), view.getImageBitmap().getPixel(80, 50));
        mosaic.findViewById(ResourceIds.ib_undo).performClick();
        // Undoing the only stroke leaves the view reporting no change.
        assertFalse(view.isChanged());
        drag(view, 20 * scale, 50 * scale, 30 * scale, 50 * scale);
        mosaic.findViewById(ResourceIds.ib_reset).performClick();
        assertEquals(checks.getPixel(25, 50), view.getImageBitmap().getPixel(25, 50));
        // After the reset nothing has changed, so confirm cancels instead of handing a picture
        // back.
        confirm(mosaic);
        assertTrue(mosaic.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mosaic).getResultCode());

        String path = file(checks);
        ThisUtils.pictureBitmap = null;
        // This screen's starter is reached through Companion.
        PsMosaicActivity loaded = openWithFile(PsMosaicActivity.class, () -> PsMosaicActivity.Companion.start(App.getContext(), path));
        view = loaded.findViewById(ResourceIds.mosaic);
        // Reuses the scale from the first screen, assuming the view has the same width.
        drag(view, 20 * scale, 50 * scale, 30 * scale, 50 * scale);
        confirm(loaded);
        assertSaveStarted(loaded);
        // The view's own bitmap object is what goes on to the save screen.
        assertSame(view.getImageBitmap(), ThisUtils.secondBitmap);
    }

    @Test
    public void graffitiStrokeInTheChosenColourErasesUndoesAndMerges() {
        ThisUtils.pictureBitmap = picture(100, 100, Color.WHITE);
        PsGraffitiActivity graffiti = open(PsGraffitiActivity.class);
        View colors = graffiti.findViewById(ResourceIds.colorList);
        // A drag at the very left of the colour list picks its first colour, which the stroke
        // check expects to be black.
        drag(colors, 0, 1, 0, 1);
        GraffitiView view = graffiti.findViewById(ResourceIds.graffiti);
        int y = view.getHeight() / 2;
        // A full-width stroke through the view's middle row.
        drag(view, 0, y, view.getWidth(), y);
        // getPaintBit is the drawing layer, so it is read in view coordinates, not picture ones.
        assertEquals(Color.BLACK, view.getPaintBit().getPixel(view.getWidth() / 2, y));
        ((RadioGroup) graffiti.findViewById(ResourceIds.rgGraffiti)).check(R.id.rb_graffiti2);
        drag(view, 0, y, view.getWidth(), y);
        // In the rb_graffiti2 mode the stroke clears the layer back to transparent where it
        // passes.
        assertEquals(Color.TRANSPARENT, view.getPaintBit().getPixel(view.getWidth() / 2, y));
        // Undo drops the erasing stroke, leaving the black one.
        graffiti.findViewById(ResourceIds.btnUndo).performClick();
        confirm(graffiti);
        assertEquals(Activity.RESULT_OK, shadowOf(graffiti).getResultCode());
        // The view's middle row is expected to map to picture row 50, so the stroke lands there
        // and row 10 stays white.
        assertEquals(Color.BLACK, ThisUtils.pictureBitmap.getPixel(50, 50));
        assertEquals(Color.WHITE, ThisUtils.pictureBitmap.getPixel(50, 10));

        PsGraffitiActivity untouched = open(PsGraffitiActivity.class);
        confirm(untouched);
        // A screen with no strokes finishes with RESULT_CANCELED.
        assertTrue(untouched.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(untouched).getResultCode());
    }

    @Test
    public void blurLevelMixesNeighbouringPixels() {
        // A 40x40 checkerboard, so horizontal neighbours differ by 255 in red before blurring.
        ThisUtils.pictureBitmap = picture(40, 40, Color.BLACK, Color.WHITE);
        PsBlurActivity blur = open(PsBlurActivity.class);
        slide(blur, ResourceIds.sbSize, 100);
        confirm(blur);
        assertEquals(Activity.RESULT_OK, shadowOf(blur).getResultCode());
        int a = ThisUtils.pictureBitmap.getPixel(20, 20), b = ThisUtils.pictureBitmap.getPixel(21, 20);
        // After the blur, neighbours must be within 40 of each other in red, down from 255.
        assertTrue(Math.abs(Color.red(a) - Color.red(b)) < 40);
    }

    @Test
    public void vignetteDarkensTheCornersOnConfirm() {
        ThisUtils.pictureBitmap = picture(100, 100, Color.WHITE);
        PsVignetteActivity vignette = open(PsVignetteActivity.class);
        confirm(vignette);
        assertEquals(Activity.RESULT_OK, shadowOf(vignette).getResultCode());
        // The centre keeps its white while corner (1, 1) must drop below 200 in red.
        assertEquals(Color.WHITE, ThisUtils.pictureBitmap.getPixel(50, 50));
        assertTrue(Color.red(ThisUtils.pictureBitmap.getPixel(1, 1)) < 200);
    }

    @Test
    public void lightShowsFreeEffectsAtOnceLockedOnesAfterTheAdAndMergesAtTheAlpha() {
        // A black picture, so the merged result shows only the effect's own colour.
        ThisUtils.pictureBitmap = picture(100, 100, Color.BLACK);
        PsLightActivity light = open(PsLightActivity.class);
        RecyclerView list = light.findViewById(ResourceIds.recyclerLight);
        LightAdapter adapter = (LightAdapter) list.getAdapter();
        ImageView effect = light.findViewById(ResourceIds.specialEffects);
        // Position 1 applies at once: the effect image shows and the item is selected.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(View.VISIBLE, effect.getVisibility());
        assertEquals(1, adapter.getSelectedPosition());
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        assertEquals(3, adapter.getSelectedPosition());
        // Position 4 isn't selected at once: right after the click the selection is still 3, and
        // only idle() makes it 4.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(3, adapter.getSelectedPosition());
        idle();
        assertEquals(4, adapter.getSelectedPosition());

        // The bar at 50 is expected to set the effect's alpha to 155 of 255.
        slide(light, ResourceIds.sbLight, 50);
        assertEquals(155, effect.getImageAlpha());
        confirm(light);
        assertEquals(Activity.RESULT_OK, shadowOf(light).getResultCode());
        // Index 4 of the light models is the effect selected above.
        Bitmap art = BitmapFactory.decodeResource(light.getResources(), LightModel.getLightModel().get(4).getBigIcon());
        int centre = art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
        // Over black, the result's blue is the art's blue times its own alpha, then times 155/255.
        // Blue 200 at alpha 255 gives 200 * 255 / 255 * 155 / 255 = 121. The check allows 6 either
        // way for rounding.
        int expected = Color.blue(centre) * Color.alpha(centre) / 255 * 155 / 255;
        assertEquals(expected, Color.blue(ThisUtils.pictureBitmap.getPixel(50, 50)), 6);

        Bitmap merged = ThisUtils.pictureBitmap;
        PsLightActivity untouched = open(PsLightActivity.class);
        confirm(untouched);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(untouched).getResultCode());
        // An untouched light screen cancels and leaves the merged picture object in place.
        assertSame(merged, ThisUtils.pictureBitmap);
    }
}
