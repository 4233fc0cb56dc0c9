/*
 * Robolectric tests of the frame, mask and canvas hub screens and their tools. Each flow starts a
 * hub on a solid-colour PNG and waits for it to load. It then clicks a list item to get the intent
 * the hub started for a result, and builds the tool from a parcelled copy of that intent. The
 * tool's confirmed result goes back to the hub, and the test checks the hub's views and the bitmap
 * it leaves in ThisUtils.secondBitmap when the save screen starts. The helpers must run in the
 * order start, openTool, tool, confirm, because each one uses what the one before it returned.
 */
package com.valdania.picture.edit.activity;

import static com.valdania.picture.edit.TestScreens.clickItem;
import static com.valdania.picture.edit.TestScreens.shown;
import static com.valdania.picture.edit.TestScreens.touch;
import static com.valdania.picture.edit.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.ads.AdConfig;
import com.valdania.picture.edit.entity.ParamsModel;
import com.valdania.picture.edit.net.ThisUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HubsTest {
    /**
     * Expected colour of the saved picture's top band, sampled at a twentieth of its height.
     */
    private static final int FRAME = Color.rgb(101, 26, 187);

    @Before
    public void noAds() {
        AdConfig.adsDisabled = true;
    }

    /**
     * AdConfig and ThisUtils fields are static and outlive a test, so every test puts them back
     * here; otherwise a bitmap set directly by one test could be read by the next.
     */
    @After
    public void reset() {
        AdConfig.adsDisabled = false;
        ThisUtils.pictureBitmap = null;
        ThisUtils.secondBitmap = null;
    }

    @Test
    public void frameHubShowsFramePaddingAndFilterHistoryAndSavesTheFramedPicture() {
        // The hub's picture is a 100x50 solid blue PNG, so (50, 25) is its centre.
        FrameActivity hub = start(FrameActivity.class, Color.BLUE);
        Intent request = openTool(hub, R.id.recycler_frame, 0);
        FramePhotoActivity tool = tool(FramePhotoActivity.class, request);
        clickItem(tool, ResourceIds.recycler_frame_photo, 0);
        ((SeekBar) tool.findViewById(ResourceIds.sb_position)).setProgress(0);
        // The "Model" extra in the tool's result carries the paddings the hub must apply to
        // fl_picture.
        ParamsModel model = confirm(hub, request, tool).getParcelableExtra("Model");
        assertEquals(View.VISIBLE, hub.findViewById(ResourceIds.frame).getVisibility());
        View picture = hub.findViewById(ResourceIds.fl_picture);
        // A positive paddingV keeps the next check from passing on a default of zero.
        assertTrue(model.getPaddingV() > 0);
        assertEquals(model.getPaddingV(), picture.getPaddingTop());
        assertEquals(model.getPaddingH(), picture.getPaddingLeft());

        // Item 1 of the same list opens the filter tool instead of the frame tool.
        request = openTool(hub, R.id.recycler_frame, 1);
        PsFilterActivity filter = tool(PsFilterActivity.class, request);
        clickItem(filter, R.id.recycler_filter, 1);
        filter.findViewById(R.id.top_bar_right_image).performClick();
        waitFor(filter::isFinishing);
        // The hub gets the filter's result code but no data intent.
        shadowOf(hub).receiveResult(request, shadowOf(filter).getResultCode(), null);
        ImageView update = hub.findViewById(ResourceIds.image_update);
        Bitmap filtered = shown(update);
        assertNotEquals(Color.BLUE, filtered.getPixel(50, 25));
        // Clicking qib_redo shows the unfiltered blue picture and disables that button; qib_undo
        // then brings back the very same filtered Bitmap object, not just equal pixels.
        hub.findViewById(ResourceIds.qib_redo).performClick();
        assertEquals(Color.BLUE, shown(update).getPixel(50, 25));
        assertFalse(hub.findViewById(ResourceIds.qib_redo).isEnabled());
        hub.findViewById(ResourceIds.qib_undo).performClick();
        assertSame(filtered, shown(update));

        hub.findViewById(R.id.top_bar_right_image).performClick();
        // Starting the save screen is when the hub leaves its composed bitmap in
        // ThisUtils.secondBitmap.
        assertEquals(PsSaveActivity.class.getName(), shadowOf(hub).getNextStartedActivityForResult().intent.getComponent().getClassName());
        Bitmap saved = ThisUtils.secondBitmap;
        int h = saved.getHeight();
        // One column is sampled down the middle: the frame colour at 5% of the height, white at
        // 14%, and at 50% the filtered centre pixel.
        assertEquals(FRAME, saved.getPixel(saved.getWidth() / 2, h / 20));
        assertEquals(Color.WHITE, saved.getPixel(saved.getWidth() / 2, h * 14 / 100));
        assertEquals(filtered.getPixel(50, 25), saved.getPixel(saved.getWidth() / 2, h / 2));
    }

    @Test
    public void maskHubShowsShapeBackgroundAndColourAndSavesThem() throws Exception {
        MaskActivity hub = start(MaskActivity.class, Color.BLUE);
        Intent request = openTool(hub, ResourceIds.recycler_mask, 0);
        MaskShapeActivity shapes = tool(MaskShapeActivity.class, request);
        clickItem(shapes, R.id.recycler_mask_shape, 0);
        confirm(hub, request, shapes);

        // Item 2 of the mask list opens the canvas tool, driven by pickCanvas.
        request = openTool(hub, ResourceIds.recycler_mask, 2);
        pickCanvas(hub, request, Color.GREEN);
        // The background can appear after confirm's idle, so the test polls until iv_bg is
        // visible.
        waitFor(() -> hub.findViewById(ResourceIds.iv_bg).getVisibility() == View.VISIBLE);
        assertEquals(0.3f, hub.findViewById(ResourceIds.v_mask).getAlpha(), 0.001);

        hub.findViewById(R.id.top_bar_right_image).performClick();
        assertEquals(PsSaveActivity.class.getName(), shadowOf(hub).getNextStartedActivityForResult().intent.getComponent().getClassName());
        Bitmap saved = ThisUtils.secondBitmap;
        View shape = hub.findViewById(ResourceIds.image_update);
        // The test relies on the saved bitmap sharing the hub layout's coordinates, so the shape
        // view's centre maps straight into it.
        int x = shape.getLeft() + shape.getWidth() / 2;
        int y = shape.getTop() + shape.getHeight() / 2;
        assertEquals(Color.BLUE, saved.getPixel(x, y));
        // outside the circle: green background under the red mask at 0.3
        int corner = saved.getPixel(shape.getLeft() + 2, shape.getTop() + 2);
        // The pixel just inside the shape's corner equals (1, 1), so the whole outside shows one
        // blend. Red at 0.3 over green gives red 255 × 0.3 = 76.5 and green 255 × 0.7 = 178.5; the
        // tolerance of 3 absorbs the rounding.
        assertEquals(corner, saved.getPixel(1, 1));
        assertEquals(77, Color.red(corner), 3);
        assertEquals(178, Color.green(corner), 3);
        assertEquals(0, Color.blue(corner), 3);
    }

    @Test
    public void canvasHubShowsRatioPaddingBackgroundAndColourAndRemovalMakesTheMaskOpaque() throws Exception {
        SpaceActivity hub = start(SpaceActivity.class, Color.BLUE);
        Intent request = openTool(hub, R.id.recycler_space, 0);
        // the canvas tool hands back the ratio and padding it is given (the hub's own are defaults)
        ParamsModel given = new ParamsModel();
        given.setRatio("2:1");
        given.setPaddingPercentage(50);
        given.setPaddingV(7);
        given.setPaddingH(14);
        request.putExtra("Model", given);
        pickCanvas(hub, request, Color.GREEN);
        waitFor(() -> hub.findViewById(ResourceIds.iv_bg).getVisibility() == View.VISIBLE);
        View canvas = hub.findViewById(ResourceIds.fl_container);
        // A ratio of 2:1 makes the width twice the height, within one pixel of layout rounding.
        assertEquals(2 * canvas.getHeight(), canvas.getWidth(), 1);
        assertEquals(14, hub.findViewById(ResourceIds.fl_picture).getPaddingLeft());
        View mask = hub.findViewById(ResourceIds.v_mask);
        // The red comes from the colour-bar touches in pickCanvas.
        assertEquals(Color.RED, ((ColorDrawable) mask.getBackground()).getColor());
        assertEquals(0.3f, mask.getAlpha(), 0.001);

        // Item 0 again reopens the canvas tool, this time with the hub's own request.
        request = openTool(hub, R.id.recycler_space, 0);
        SpaceCanvasActivity tool = tool(SpaceCanvasActivity.class, request);
        tool.findViewById(ResourceIds.btn_bg).performClick();
        // Finds the dialog entry with this exact label and clicks it.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "移除当前背景");
        assertEquals(View.GONE, tool.findViewById(ResourceIds.iv_bg).getVisibility());
        confirm(hub, request, tool);
        assertEquals(View.GONE, hub.findViewById(ResourceIds.iv_bg).getVisibility());
        // With the background removed the mask becomes fully opaque, where it was 0.3 over a
        // background.
        assertEquals(1f, mask.getAlpha(), 0.001);
    }

    @Test
    public void frameOrShapePickedAgainIsCleared() {
        // These tools are built without a hub; the picture goes straight into
        // ThisUtils.pictureBitmap, and the request carries a default ParamsModel.
        ThisUtils.pictureBitmap = solid(Color.BLUE);
        Intent request = new Intent(RuntimeEnvironment.getApplication(), FramePhotoActivity.class).putExtra("Model", new ParamsModel());
        FramePhotoActivity frames = tool(FramePhotoActivity.class, request);
        clickItem(frames, ResourceIds.recycler_frame_photo, 1);
        assertEquals(View.VISIBLE, frames.findViewById(ResourceIds.frame).getVisibility());
        // Picking the same item a second time clears the choice: the frame hides, and the result
        // stores -1 for both frame and position.
        clickItem(frames, ResourceIds.recycler_frame_photo, 1);
        assertEquals(View.GONE, frames.findViewById(ResourceIds.frame).getVisibility());
        frames.findViewById(R.id.top_bar_right_image).performClick();
        ParamsModel model = shadowOf(frames).getResultIntent().getParcelableExtra("Model");
        assertEquals(-1, model.getFramePosition());
        assertEquals(-1, model.getFrame());

        // The same request, still holding the default model, is retargeted to the shape tool.
        request.setClass(RuntimeEnvironment.getApplication(), MaskShapeActivity.class);
        MaskShapeActivity shapes = tool(MaskShapeActivity.class, request);
        clickItem(shapes, R.id.recycler_mask_shape, 2);
        clickItem(shapes, R.id.recycler_mask_shape, 2);
        shapes.findViewById(R.id.top_bar_right_image).performClick();
        // Tools confirm with result code 1, not Activity.RESULT_OK (-1).
        assertEquals(1, shadowOf(shapes).getResultCode());
        model = shadowOf(shapes).getResultIntent().getParcelableExtra("Model");
        assertEquals(-1, model.getMaskPosition());
        assertEquals(-1, model.getMask());
    }

    @Test
    public void toolsOpenNothingWhileThePictureIsMissing() {
        // Parallel arrays; a 0 in tools marks PsActivity, which has no item list, so its first
        // tool button and save button are clicked instead.
        int[] tools = {R.id.recycler_frame, ResourceIds.recycler_mask, R.id.recycler_space, 0};
        Class<?>[] hubs = {FrameActivity.class, MaskActivity.class, SpaceActivity.class, PsActivity.class};
        for (int i = 0; i < hubs.length; i++) {
            // The path names no existing file, so no picture loads and no click may start an
            // activity.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), hubs[i]).putExtra("Picture", "/missing.png");
            // Unchecked cast, needed because hubs is a Class<?> array.
            Activity hub = Robolectric.buildActivity((Class<? extends Activity>) hubs[i], intent).setup().get();
            idle();
            if (tools[i] != 0) {
                clickItem(hub, tools[i], 0);
            } else {
                ((ViewGroup) hub.findViewById(R.id.ll_ps_tools)).getChildAt(0).performClick();
                hub.findViewById(R.id.top_bar_right_image).performClick();
            }
            assertNull(shadowOf(hub).getNextStartedActivity());
        }
    }

    @Test
    public void paramsModelSurvivesAParcel() {
        // Every field gets a distinct value, so describe's fixed-order string shows any field that
        // is swapped or dropped in the parcel.
        ParamsModel model = new ParamsModel();
        model.setRatio("3:4");
        model.setPaddingV(1);
        model.setPaddingH(2);
        model.setPaddingPercentage(3);
        model.setBg("file:///bg.png");
        model.setMaskColor(4);
        model.setFrame(5);
        model.setFramePosition(6);
        model.setMask(7);
        model.setMaskPosition(8);
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the first written field.
        parcel.setDataPosition(0);
        ParamsModel back = ParamsModel.CREATOR.createFromParcel(parcel);
        assertEquals("3:4 1 2 3 file:///bg.png 4 5 6 7 8", describe(back));
    }

    /**
     * Joins the fields in the order paddingV, paddingH, percentage, bg, maskColor, frame,
     * framePosition, mask, maskPosition, after the ratio.
     */
    private static String describe(ParamsModel m) {
        return m.getRatio() + " " + m.getPaddingV() + " " + m.getPaddingH() + " " + m.getPaddingPercentage() + " " + m.getBg()
                + " " + m.getMaskColor() + " " + m.getFrame() + " " + m.getFramePosition() + " " + m.getMask() + " " + m.getMaskPosition();
    }

    /** Runs the canvas tool: a background picture, red from the two colour bars, confirm. */
    private static void pickCanvas(Activity hub, Intent request, int background) throws Exception {
        SpaceCanvasActivity tool = tool(SpaceCanvasActivity.class, request);
        tool.findViewById(ResourceIds.btn_bg).performClick();
        ShadowActivity shadow = shadowOf(tool);
        // The background button starts a picker for a result; it is answered with the file URI of
        // a new solid PNG.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(file(background)))));
        // Touches the left edge of the mask colour bar, then the middle of the colour list.
        touch(tool.findViewById(ResourceIds.color_picker_mask_canvas), 0);
        View shades = tool.findViewById(ResourceIds.color_list);
        touch(shades, shades.getWidth() / 2f);
        confirm(hub, request, tool);
    }

    /** Builds the tool from a copy of the hub's request, as it arrives on a device: through a parcel. */
    private static <T extends Activity> T tool(Class<T> tool, Intent request) {
        // The parcel round trip means the tool gets a fresh ParamsModel made through its CREATOR,
        // as on a device, and changes to the copy do not reach request.
        Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Without this class loader, getParcelableExtra on the copy could not rebuild ParamsModel.
        copy.setExtrasClassLoader(ParamsModel.class.getClassLoader());
        return Robolectric.buildActivity(tool, copy).setup().get();
    }

    private static Intent confirm(Activity hub, Intent request, Activity tool) {
        tool.findViewById(R.id.top_bar_right_image).performClick();
        // Lets work posted by the confirm click run before the result is read.
        idle();
        assertEquals(1, shadowOf(tool).getResultCode());
        Intent result = shadowOf(tool).getResultIntent();
        // The hub gets code 1 with the tool's own result intent, keyed to the request it started.
        shadowOf(hub).receiveResult(request, 1, result);
        idle();
        return result;
    }

    /** Starts the hub as Companion.start does, with the picture's path, and waits for it. */
    private static <T extends Activity> T start(Class<T> hub, int color) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), hub).putExtra("Picture", file(color));
        T activity = Robolectric.buildActivity(hub, intent).setup().get();
        // A drawable on image_original shows that the picture file has been loaded.
        waitFor(() -> ((ImageView) activity.findViewById(ResourceIds.image_original)).getDrawable() != null);
        return activity;
    }

    private static Intent openTool(Activity hub, int recyclerId, int position) {
        clickItem(hub, recyclerId, position);
        // The caller keeps this intent so that receiveResult later matches the hub's pending
        // request.
        return shadowOf(hub).getNextStartedActivityForResult().intent;
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static String file(int color) {
        try {
            File file = File.createTempFile("picture", ".png");
            // Checked exceptions are rethrown unchecked so callers need not declare them.
            try (FileOutputStream out = new FileOutputStream(file)) {
                solid(color).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file.getPath();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean clickText(View view, String text) {
        // Depth-first search. On the first TextView whose text matches, it climbs to the nearest
        // clickable ancestor, since the label itself may not take clicks.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idle() {
        // Runs 50 ms of main-looper time so posted and delayed work completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
