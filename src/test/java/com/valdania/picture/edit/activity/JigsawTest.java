/*
 * Robolectric tests of the puzzle template screen and the puzzle editor. The first test feeds
 * picker results as ClipData to check that a template needs its exact count of pictures, and that
 * the chosen template survives recreation. The others open the editor on two 40x40 PNGs of four
 * coloured quarters written to a temporary folder. They render PuzzleView to a bitmap and sample
 * pixels at fractions of its size, checking the piece tools, the line and corner seek bar, the
 * background colours and the saved image.
 */
package com.valdania.picture.edit.activity;

import static com.valdania.picture.edit.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.ads.AdConfig;
import com.valdania.picture.edit.entity.MediaModel;
import com.valdania.picture.edit.net.ThisUtils;
import com.xiaopo.flying.puzzle.PuzzleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JigsawTest {
    /**
     * Files made by picture() are deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void noAds() {
        AdConfig.adsDisabled = true;
    }

    @After
    public void reset() {
        AdConfig.adsDisabled = false;
        ThisUtils.secondBitmap = null;
    }

    @Test
    public void templateNeededThenPickerMustGiveThatManyPictures() throws Exception {
        ActivityController<JigsawModelActivity> controller = Robolectric.buildActivity(JigsawModelActivity.class).setup();
        JigsawModelActivity screen = controller.get();
        settle();
        // With no template chosen, the button only shows a toast, checked by its exact text.
        screen.findViewById(R.id.top_bar_right_text).performClick();
        assertEquals("请先选择模板", ShadowToast.getTextOfLatestToast());

        // template 4 is the second slant theme for two pictures
        RecyclerView recycler = screen.findViewById(ResourceIds.recycler_jigsaw);
        recycler.findViewHolderForAdapterPosition(4).itemView.performClick();
        Uri red = picture(Color.RED);
        Uri blue = picture(Color.BLUE);
        // Two rounds: one picture leaves the screen open for this two-picture template, and two
        // pictures finish it.
        for (Uri[] picked : new Uri[][] {{red}, {red, blue}}) {
            screen.findViewById(R.id.top_bar_right_text).performClick();
            // The screen takes the picker's answer through its ActivityResultRegistry, so results
            // are dispatched there by this request code.
            int request = shadowOf(screen).getNextStartedActivityForResult().requestCode;
            ClipData clip = ClipData.newRawUri("", picked[0]);
            for (int i = 1; i < picked.length; i++) clip.addItem(new ClipData.Item(picked[i]));
            Intent result = new Intent();
            result.setClipData(clip);
            if (picked.length == 2) {
                // recreated while the picker is open, the screen still knows the template
                screen = controller.recreate().get();
            }
            // After recreation the new instance gets the request code taken from the old one.
            screen.getActivityResultRegistry().dispatchResult(request, Activity.RESULT_OK, result);
            assertEquals(picked.length == 2, screen.isFinishing());
        }
        Intent puzzle = shadowOf(screen).getNextStartedActivity();
        assertEquals(JigsawActivity.class.getName(), puzzle.getComponent().getClassName());
        // The started intent fixes the template: type 0, two pieces, theme 1.
        assertEquals(0, puzzle.getIntExtra("Type", -1));
        assertEquals(2, puzzle.getIntExtra("PieceSize", -1));
        assertEquals(1, puzzle.getIntExtra("ThemeId", -1));
        ArrayList<MediaModel> models = puzzle.getParcelableArrayListExtra("MediaModel");
        // The second picked URI is the second model, so pick order is kept.
        assertEquals(blue.toString(), models.get(1).getPath());
    }

    @Test
    public void picturesFillAreasAndToolsActOnTheSelectedPiece() throws Exception {
        JigsawActivity screen = openPuzzle();
        PuzzleView puzzle = screen.findViewById(ResourceIds.puzzle_view);
        int[] ids = {ResourceIds.qtv_puzzle1, ResourceIds.qtv_puzzle2, ResourceIds.qtv_puzzle3, ResourceIds.qtv_puzzle4};
        String[] tips = {"请先选中要替换的图片", "请先选中要旋转的图片", "请先选中要镜像的图片", "请先选中要翻转的图片"};
        // With no piece selected, each of the four piece tools shows its own toast.
        for (int i = 0; i < ids.length; i++) {
            screen.findViewById(ids[i]).performClick();
            assertEquals(tips[i], ShadowToast.getTextOfLatestToast());
        }

        // A tap at half width and a quarter of the height selects the top piece, which fills the
        // top half.
        tap(puzzle, puzzle.getWidth() / 2f, puzzle.getHeight() / 4f);
        // top-left quarter of the top piece: red, then blue (rotated), yellow (mirrored), green (flipped)
        int[] expected = {Color.BLUE, Color.YELLOW, Color.GREEN};
        for (int i = 1; i < ids.length; i++) {
            screen.findViewById(ids[i]).performClick();
            // (0.25, 0.125) is the top-left quarter of the top piece; each tool acts on the piece
            // as the last one left it.
            assertEquals(expected[i - 1], pixel(puzzle, 0.25f, 0.125f));
        }

        screen.findViewById(ResourceIds.qtv_puzzle1).performClick();
        ShadowActivity shadow = shadowOf(screen);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        // The replacement is answered with a solid magenta picture.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture(Color.MAGENTA)));
        waitFor(() -> pixel(puzzle, 0.25f, 0.125f) == Color.MAGENTA);
        // The whole top piece is replaced, while the bottom piece still shows red top-left.
        assertEquals(Color.MAGENTA, pixel(puzzle, 0.75f, 0.375f));
        assertEquals(Color.RED, pixel(puzzle, 0.25f, 0.625f));
    }

    @Test
    public void seekBarSetsLineSizeOrRadiusAndColourBarsSetBackground() throws Exception {
        JigsawActivity screen = openPuzzle();
        PuzzleView puzzle = screen.findViewById(ResourceIds.puzzle_view);
        View bar = screen.findViewById(ResourceIds.degree_seek_bar);
        float x = 0.25f;
        // Five pixels under the dividing line; with a height of 800 this is 0.5 + 5/800 = 0.50625.
        float belowMiddle = 0.5f + 5f / puzzle.getHeight();
        float corner = 1f / puzzle.getHeight();
        assertEquals(Color.RED, pixel(puzzle, x, belowMiddle));

        screen.findViewById(ResourceIds.qtv_puzzle5).performClick();
        drag(bar, 10);
        // After qtv_puzzle5 and a raise of 10, that point turns cyan, so the gap between the
        // pieces has grown over it; a drop of 30 thins it until the point just under the line and
        // the top-left corner are red again.
        assertEquals(Color.CYAN, pixel(puzzle, x, belowMiddle));
        drag(bar, -30);
        assertEquals(Color.RED, pixel(puzzle, x, 0.5f + corner));
        assertEquals(Color.RED, pixel(puzzle, 1f / puzzle.getWidth(), corner));

        screen.findViewById(ResourceIds.qtv_puzzle6).performClick();
        drag(bar, 20);
        // After qtv_puzzle6 the bar changes the corner instead: the top-left pixel turns cyan
        // while the line stays thin.
        assertEquals(Color.CYAN, pixel(puzzle, 1f / puzzle.getWidth(), corner));
        assertEquals(Color.RED, pixel(puzzle, x, 0.5f + corner));

        screen.findViewById(ResourceIds.qtv_puzzle7).performClick();
        settle();
        View list = screen.findViewById(ResourceIds.color_list);
        // The left edge of the colour list gives black; the middle of the list, then the left of
        // the picker bar, gives red.
        tap(list, 0, 1);
        assertEquals(Color.BLACK, pixel(puzzle, 1f / puzzle.getWidth(), corner));
        tap(list, list.getWidth() / 2f, 1);
        tap(screen.findViewById(ResourceIds.color_picker), 0, 1);
        assertEquals(Color.RED, pixel(puzzle, 1f / puzzle.getWidth(), corner));
    }

    @Test
    public void saveRendersThePuzzleWithoutSelectionToTheSaveScreen() throws Exception {
        JigsawActivity screen = openPuzzle();
        PuzzleView puzzle = screen.findViewById(ResourceIds.puzzle_view);
        tap(puzzle, puzzle.getWidth() / 2f, puzzle.getHeight() / 4f);
        // An external storage directory is registered before the save click, and the test expects
        // saving to go on from there.
        ShadowEnvironment.addExternalDir("storage");
        screen.findViewById(R.id.top_bar_right_image).performClick();
        settle();
        Intent save = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PsSaveActivity.class.getName(), save.getComponent().getClassName());
        Bitmap saved = ThisUtils.secondBitmap;
        // The saved image keeps the view's height.
        assertEquals(puzzle.getHeight(), saved.getHeight());
        // just inside the top edge, where the selection frame was drawn
        assertEquals(Color.RED, saved.getPixel(puzzle.getWidth() / 4, 4));
        assertEquals(Color.YELLOW, saved.getPixel(puzzle.getWidth() * 3 / 4, puzzle.getHeight() * 7 / 8));
        // RESULT_OK from the save screen finishes the puzzle screen.
        shadowOf(screen).receiveResult(save, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    /** A two-row puzzle of two quartered pictures (red, green / blue, yellow, then magenta for green), as the template screen opens it. */
    private JigsawActivity openPuzzle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<MediaModel> models = new ArrayList<>();
        // The two pictures differ only in their top-right quarter, green versus magenta.
        for (int top : new int[] {Color.GREEN, Color.MAGENTA}) {
            models.add(new MediaModel(picture(Color.RED, top, Color.BLUE, Color.YELLOW).toString()));
        }
        JigsawActivity.launcher.start(app, 1, 2, 0, models);
        // The launcher starts the screen on the application, so the started intent is taken from
        // the application's shadow.
        JigsawActivity screen = Robolectric.buildActivity(JigsawActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        PuzzleView puzzle = screen.findViewById(ResourceIds.puzzle_view);
        // Polls until the layout has a size and yellow shows bottom-right, meaning both pictures
        // are drawn.
        waitFor(() -> puzzle.getWidth() > 0 && pixel(puzzle, 0.75f, 0.875f) == Color.YELLOW);
        assertEquals(Color.RED, pixel(puzzle, 0.25f, 0.125f));
        // the pictures stand in the areas in pick order
        assertEquals(Color.GREEN, pixel(puzzle, 0.75f, 0.125f));
        assertEquals(Color.MAGENTA, pixel(puzzle, 0.75f, 0.625f));
        return screen;
    }

    private Uri picture(int... quarters) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40 * 40; i++) {
            // Quarter index = x / 20 + (y / 20) × 2, giving 0 top-left, 1 top-right, 2 bottom-left
            // and 3 bottom-right. For i = 1225, x = 25 and y = 30 give 1 + 2 = 3. Math.min lets
            // one colour fill all four quarters.
            bitmap.setPixel(i % 40, i / 40, quarters[Math.min(quarters.length - 1, i % 40 / 20 + i / 40 / 20 * 2)]);
        }
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static int pixel(PuzzleView view, float x, float y) {
        // Renders the whole view on each call; the fractions are truncated to pixel coordinates.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (x * view.getWidth()), (int) (y * view.getHeight()));
    }

    private static void tap(View view, float x, float y) {
        // A down and an up at the same point, with zero times, make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Drags the seek bar by that many values (dragging left raises the value). */
    private static void drag(View bar, int values) {
        // One value takes eight density-independent pixels. The signum term adds one pixel in the
        // drag direction so the move crosses the last step: at density 1, 10 values move the touch
        // 81 px left.
        float step = 8 * bar.getResources().getDisplayMetrics().density;
        float x = bar.getWidth() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x - values * step - Math.signum(values), 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
    }

    private static void settle() {
        // Runs 100 ms of main-looper time so posted work and short delays complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
