/*
 * Robolectric tests of the filter, adjust, sticker and text screens. start() opens each screen in
 * one of two ways. Standalone, the picture is written to a PNG whose path goes in the Picture
 * extra; in place, it is set in ThisUtils.pictureBitmap. The tests expect a standalone confirm to
 * put the result in secondBitmap and start PsSaveActivity. An in-place confirm returns it in
 * pictureBitmap with RESULT_OK, or with RESULT_CANCELED when nothing changed. Test pictures have a
 * DARK left half and a LIGHT right half, so x 5 and x 35 of a 40-wide picture sample one half
 * each.
 */
package com.valdania.picture.edit.activity;

import static com.valdania.picture.edit.TestScreens.clickItem;
import static com.valdania.picture.edit.TestScreens.idle;
import static com.valdania.picture.edit.TestScreens.initAdSdk;
import static com.valdania.picture.edit.TestScreens.shown;
import static com.valdania.picture.edit.TestScreens.touch;
import static com.valdania.picture.edit.TestScreens.waitFor;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.adapter.TypefaceAdapter;
import com.valdania.picture.edit.net.ThisUtils;
import com.zero.magicshow.core.widget.MagicImageView;
import com.zero.magicshow.stickers.StickerView;
import com.zero.magicshow.stickers.TextInputDialog;
import com.zero.magicshow.stickers.TextSticker;

import magic.filter.image.core.base.helper.FilterType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditingToolsTest {
    /**
     * Mid-range colours leave room to move either way under brightness, contrast and saturation.
     * Channels fall by 20 from red to blue, so saturation shows up as a change in the red-blue
     * spread.
     */
    private static final int DARK = Color.rgb(80, 60, 40);
    private static final int LIGHT = Color.rgb(170, 150, 130);

    @Before
    public void initAds() {
        initAdSdk();
    }

    @After
    public void clearBitmaps() {
        // Both bitmaps are static, so they are cleared for the next test.
        ThisUtils.pictureBitmap = null;
        ThisUtils.secondBitmap = null;
    }

    @Test
    public void filterStandaloneSavesStepsThroughHistoryAndWaitsForTheAdOnLaterFilters() {
        Bitmap original = picture(40, 20, DARK, LIGHT);
        PsFilterActivity filter = start(PsFilterActivity.class, original, true);
        MagicImageView magic = filter.findViewById(R.id.magic_image);
        // The picture appears after setup, not during it, so the test waits for a drawable.
        waitFor(() -> magic.getDrawable() != null);
        assertEquals(DARK, shown(magic).getPixel(5, 10));

        // Filter 1 must change the dark half. Confirm is followed by a wait because the save
        // screen starts later, not on the click.
        clickItem(filter, R.id.recycler_filter, 1);
        int warm = shown(magic).getPixel(5, 10);
        assertNotEquals(DARK, warm);
        filter.findViewById(R.id.top_bar_right_image).performClick();
        waitFor(() -> shadowOf(filter).peekNextStartedActivity() != null);
        assertEquals(PsSaveActivity.class.getName(), shadowOf(filter).getNextStartedActivity().getComponent().getClassName());
        assertEquals(warm, ThisUtils.secondBitmap.getPixel(5, 10));

        // Here qib_redo goes back to the unfiltered picture and is then disabled at the start of
        // the history; qib_undo brings the filtered picture back.
        filter.findViewById(R.id.qib_redo).performClick();
        assertEquals(DARK, shown(magic).getPixel(5, 10));
        assertFalse(filter.findViewById(R.id.qib_redo).isEnabled());
        filter.findViewById(R.id.qib_undo).performClick();
        assertEquals(warm, shown(magic).getPixel(5, 10));

        // Filter 4 only applies after idle(): right after the click the type reads NONE, and after
        // idle() it reads SEPIA.
        clickItem(filter, R.id.recycler_filter, 4);
        assertEquals(FilterType.NONE, magic.getFilterType());
        idle();
        assertEquals(FilterType.SEPIA, magic.getFilterType());
    }

    @Test
    public void filterWithoutChoiceSavesThePictureUnchangedAndInPlaceReturnsTheFilteredOne() {
        Bitmap original = picture(40, 20, DARK, LIGHT);
        PsFilterActivity standalone = start(PsFilterActivity.class, original, true);
        waitFor(() -> ((ImageView) standalone.findViewById(R.id.magic_image)).getDrawable() != null);
        standalone.findViewById(R.id.top_bar_right_image).performClick();
        assertEquals(PsSaveActivity.class.getName(), shadowOf(standalone).getNextStartedActivity().getComponent().getClassName());
        // With no filter chosen, the picture sent to save must equal the original pixel for pixel.
        assertTrue(original.sameAs(ThisUtils.secondBitmap));

        // The path points to a file that doesn't exist: the screen opens, but confirm must start
        // nothing.
        Intent missing = new Intent(RuntimeEnvironment.getApplication(), PsFilterActivity.class).putExtra("Picture", "/missing.png");
        PsFilterActivity failed = Robolectric.buildActivity(PsFilterActivity.class, missing).setup().get();
        idle();
        failed.findViewById(R.id.top_bar_right_image).performClick();
        assertNull(shadowOf(failed).getNextStartedActivity());

        PsFilterActivity inPlace = start(PsFilterActivity.class, original, false);
        MagicImageView magic = inPlace.findViewById(R.id.magic_image);
        waitFor(() -> magic.getDrawable() != null);
        clickItem(inPlace, R.id.recycler_filter, 2);
        // Pixel x 35 lies in the LIGHT half, so it checks filter 2 there.
        int cool = shown(magic).getPixel(35, 10);
        assertNotEquals(LIGHT, cool);
        inPlace.findViewById(R.id.top_bar_right_image).performClick();
        waitFor(inPlace::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(inPlace).getResultCode());
        assertEquals(cool, ThisUtils.pictureBitmap.getPixel(35, 10));
    }

    @Test
    public void adjustTabsKeepTheirValuesAndChangeThePictureTheirWay() {
        PsAdjustActivity adjust = start(PsAdjustActivity.class, picture(40, 20, DARK, LIGHT), false);
        MagicImageView magic = adjust.findViewById(ResourceIds.magicImage);
        waitFor(() -> magic.getDrawable() != null);
        RadioGroup tabs = adjust.findViewById(ResourceIds.rgAdjust);
        TextView value = adjust.findViewById(ResourceIds.tvAdjust);

        // The first tab is expected to be brightness, as the later 50.0 shown on that tab
        // confirms. The value 50 on a -100 to 100 bar must raise every channel of DARK (80, 60,
        // 40).
        seek(adjust, 50, -100, 100);
        int dark = shown(magic).getPixel(5, 10);
        assertTrue(Color.red(dark) > 80 && Color.green(dark) > 60 && Color.blue(dark) > 40);

        tabs.check(R.id.rb_adjust_contrast);
        // The contrast tab shows -50.0 as soon as it opens, before its bar is touched.
        assertEquals("-50.0", value.getText().toString());
        int gap = Color.red(shown(magic).getPixel(35, 10)) - Color.red(dark);
        // Contrast at -30, a step up from -50, must widen the red gap between the halves.
        seek(adjust, -30, -100, 100);
        dark = shown(magic).getPixel(5, 10);
        assertTrue(Color.red(shown(magic).getPixel(35, 10)) - Color.red(dark) > gap);

        tabs.check(R.id.rb_adjust_saturation);
        int spread = Color.red(dark) - Color.blue(dark);
        seek(adjust, 50, -100, 100);
        dark = shown(magic).getPixel(5, 10);
        // More saturation must widen DARK's red-blue spread.
        assertTrue(Color.red(dark) - Color.blue(dark) > spread);

        tabs.check(R.id.rb_adjust_brightness);
        // Returning to brightness shows the 50 that was set on that tab.
        assertEquals("50.0", value.getText().toString());
        adjust.findViewById(R.id.top_bar_right_image).performClick();
        waitFor(adjust::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(adjust).getResultCode());
        // The returned picture must match the last shown pixel.
        assertEquals(dark, ThisUtils.pictureBitmap.getPixel(5, 10));

        PsAdjustActivity untouched = start(PsAdjustActivity.class, picture(40, 20, DARK, LIGHT), false);
        untouched.findViewById(R.id.top_bar_right_image).performClick();
        assertTrue(untouched.isFinishing());
        // With nothing adjusted, confirm cancels.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(untouched).getResultCode());
    }

    @Test
    public void stickersAreAddedFreeOrAfterTheAdAndMergedOnConfirm() {
        PsStickerActivity inPlace = start(PsStickerActivity.class, picture(200, 200, Color.BLUE, Color.BLUE), false);
        StickerView stickers = inPlace.findViewById(ResourceIds.sticker);
        // Type 1 opens the sticker panel. Its item 0 is only added after idle() runs what the
        // click posted.
        clickItem(inPlace, ResourceIds.recycler_sticker_type, 1);
        assertEquals(View.VISIBLE, inPlace.findViewById(ResourceIds.fl_sticker).getVisibility());
        clickItem(inPlace, ResourceIds.recycler_sticker, 0);
        assertTrue(stickers.hasNoStickers());
        idle();
        assertFalse(stickers.hasNoStickers());

        Object afterAd = stickers.getCurrentSticker();
        clickItem(inPlace, ResourceIds.recycler_sticker_type, 0);
        // Type 0, item 2 is added at once and becomes the current sticker, a different object from
        // the one added before.
        clickItem(inPlace, ResourceIds.recycler_sticker, 2);
        assertNotSame(afterAd, stickers.getCurrentSticker());
        inPlace.findViewById(R.id.top_bar_right_image).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(inPlace).getResultCode());
        // After merging, the centre of the blue picture must no longer be plain blue.
        assertNotEquals(Color.BLUE, ThisUtils.pictureBitmap.getPixel(100, 100));

        Bitmap original = picture(40, 20, DARK, LIGHT);
        PsStickerActivity standalone = start(PsStickerActivity.class, original, true);
        waitFor(() -> ((ImageView) standalone.findViewById(ResourceIds.image)).getDrawable() != null);
        standalone.findViewById(R.id.top_bar_right_image).performClick();
        assertEquals(PsSaveActivity.class.getName(), shadowOf(standalone).getNextStartedActivity().getComponent().getClassName());
        // With no sticker added, the picture sent to save must equal the original.
        assertTrue(original.sameAs(ThisUtils.secondBitmap));
    }

    @Test
    public void textStickerTakesTheChosenFontColourAndAlpha() {
        PsTxtActivity txt = start(PsTxtActivity.class, picture(300, 300, Color.WHITE, Color.WHITE), false);
        RecyclerView fonts = txt.findViewById(ResourceIds.recyclerTypeface);
        TypefaceAdapter adapter = (TypefaceAdapter) fonts.getAdapter();
        // The fonts are loaded after setup, not during it; three are expected.
        waitFor(() -> adapter.getItemCount() == 3);
        clickItem(txt, ResourceIds.recyclerTypeface, 1);
        ((SeekBar) txt.findViewById(ResourceIds.sbAlpha)).setProgress(50);
        ((RadioGroup) txt.findViewById(ResourceIds.rgTextTab)).check(R.id.rb_txt2);
        idle();
        // On the rb_txt2 tab, a tap at x 0 of the colour picker picks its first colour, which the
        // pixel scan below expects to be red.
        touch(txt.findViewById(ResourceIds.colorPicker), 0);

        txt.findViewById(ResourceIds.btnAddText).performClick();
        TextInputDialog dialog = (TextInputDialog) ShadowDialog.getLatestDialog();
        ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The form's second child is the confirm button. With the text empty it shows a toast and
        // the dialog stays open.
        form.getChildAt(1).performClick();
        assertEquals("请输入文字！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) form.getChildAt(0)).setText("Hi");
        form.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        TextSticker sticker = (TextSticker) ((StickerView) txt.findViewById(ResourceIds.sticker)).getCurrentSticker();
        assertSame(adapter.getItem(1), sticker.getTypeface());
        // The bar at 50 gives the sticker a text alpha of 155.
        assertEquals(155, sticker.getTextAlpha());

        txt.findViewById(R.id.top_bar_right_image).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(txt).getResultCode());
        // Finds the pixel with the lowest green, which on white is the most opaque text pixel.
        int strongest = Color.WHITE;
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                int pixel = ThisUtils.pictureBitmap.getPixel(x, y);
                strongest = Color.green(pixel) < Color.green(strongest) ? pixel : strongest;
            }
        }
        // red at alpha 155 over white
        assertTrue(Color.red(strongest) >= 250 && Math.abs(Color.green(strongest) - Color.blue(strongest)) <= 3);
        // Red at alpha 155 over white blends green to 255 - 155 = 100. The floor of 95 allows for
        // rounding; the ceiling below 200 shows that text was drawn.
        assertTrue(Color.green(strongest) >= 95 && Color.green(strongest) < 200);

        PsTxtActivity empty = start(PsTxtActivity.class, picture(40, 20, DARK, LIGHT), false);
        empty.findViewById(R.id.top_bar_right_image).performClick();
        assertTrue(empty.isFinishing());
        // With no text added, confirm cancels.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
    }

    /**
     * Fills the bitmap with left, then paints right from x = width / 2 onwards. Width 40 puts left
     * at x 0 to 19 and right at x 20 to 39.
     */
    private static Bitmap picture(int width, int height, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, right);
            }
        }
        return bitmap;
    }

    /** Standalone gets the picture as a PNG file path; in place it is ThisUtils.pictureBitmap. */
    private static <T extends Activity> T start(Class<T> screen, Bitmap picture, boolean standalone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (standalone) {
            try {
                File file = File.createTempFile("picture", ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                intent.putExtra("Picture", file.getPath());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            // In place, the screen reads this static field instead of an extra.
            ThisUtils.pictureBitmap = picture;
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs what the screen posted during setup.
        idle();
        return activity;
    }

    /** Drags the adjust bar to the value: its track runs between the thumb radius insets. */
    private static void seek(Activity activity, float value, float min, float max) {
        View bar = activity.findViewById(ResourceIds.twoLineSeekBar);
        // The thumb radius is half the bar's height, capped at 9 dp. At density 1 with height 40,
        // the cap gives 9.
        float radius = Math.min(bar.getHeight() / 2f, 9 * bar.getResources().getDisplayMetrics().density);
        float left = bar.getPaddingLeft() + radius;
        float right = bar.getWidth() - bar.getPaddingRight() - radius;
        // Maps the value linearly onto the track: 50 on a -100 to 100 bar lies 75% of the way
        // along, so a track from 20 to 220 gives x 170.
        touch(bar, left + (value - min) / (max - min) * (right - left));
    }
}
