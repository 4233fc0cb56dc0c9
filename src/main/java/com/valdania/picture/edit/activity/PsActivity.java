/*
 * Runs an editing session over one picture loaded with Glide from the "Picture" extra, keeping
 * every state in recordBitmaps with historyIndex marking the one shown. A tool button copies the
 * shown entry into the shared ThisUtils.pictureBitmap and starts the tool. A RESULT_OK return
 * makes pushHistory append that field's bitmap, cutting off any states after the shown one. The
 * back and forward buttons only move historyIndex, and saving puts the shown entry into
 * ThisUtils.secondBitmap before starting PsSaveActivity, closing this screen when that reports
 * RESULT_OK.
 */
package com.valdania.picture.edit.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.ads.BaseAdActivity;
import com.valdania.picture.edit.net.ThisUtils;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;

/**
 * @Description: 图片编辑, the hub of the editing tools, with the history of their results
 */
public final class PsActivity extends BaseAdActivity {

    public static final Companion Companion = new Companion();
    /**
     * Parallel to TOOLS: the icon at index i is drawn on the button that starts TOOLS[i], so both
     * arrays need the same order and length, eleven each.
     */
    private static final int[] TOOL_ICONS = {R.mipmap.ic_ps_tool_crop, R.mipmap.ic_ps_tool_filter, R.mipmap.ic_ps_tool_adjust, R.mipmap.ic_ps_tool_blur, R.mipmap.ic_ps_tool_graffiti, R.mipmap.ic_ps_tool_light, R.mipmap.ic_ps_tool_mosaic, R.mipmap.ic_ps_tool_rotate, R.mipmap.ic_ps_tool_sticker, R.mipmap.ic_ps_tool_txt, R.mipmap.ic_ps_tool_vignette};
    private static final Class<?>[] TOOLS = {PsCropActivity.class, PsFilterActivity.class, PsAdjustActivity.class, PsBlurActivity.class, PsGraffitiActivity.class, PsLightActivity.class, PsMosaicActivity.class, PsRotateActivity.class, PsStickerActivity.class, PsTxtActivity.class, PsVignetteActivity.class};
    /**
     * Index into recordBitmaps of the entry shown in image_update; 0 is the picture as loaded.
     */
    private int historyIndex;
    private final ArrayList<Bitmap> recordBitmaps = new ArrayList<>();
    private ActivityResultLauncher<Intent> turnLauncher;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps;
    }

    private QMUIAlphaImageButton button(int id) {
        return findViewById(id);
    }

    private void showHistory() {
        ((ImageView) findViewById(ResourceIds.image_update)).setImageBitmap(recordBitmaps.get(historyIndex));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initControls() {
        // Both start disabled because history holds at most the loaded picture at this point.
        button(ResourceIds.qib_redo).setEnabled(false);
        button(ResourceIds.qib_undo).setEnabled(false);
        // As in FrameActivity, qib_redo steps back toward the loaded picture and qib_undo forward
        button(ResourceIds.qib_redo).setOnClickListener(it -> {
            // Example: with three entries at index 2, one tap gives index 1 and leaves this button
            // enabled; a second gives 0 and disables it, while forward is re-enabled each time.
            historyIndex--;
            button(ResourceIds.qib_redo).setEnabled(historyIndex > 0);
            button(ResourceIds.qib_undo).setEnabled(true);
            showHistory();
        });
        button(ResourceIds.qib_undo).setOnClickListener(it -> {
            historyIndex++;
            // Forward stays enabled until historyIndex reaches the newest entry, size minus one.
            button(ResourceIds.qib_undo).setEnabled(historyIndex < recordBitmaps.size() - 1);
            button(ResourceIds.qib_redo).setEnabled(true);
            showHistory();
        });
        // Holding the button shows the original picture, releasing it shows the edited one
        button(ResourceIds.qib_double).setOnTouchListener((it, event) -> {
            // Moves are ignored, and returning false leaves the event to the button's own touch
            // handling.
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                boolean down = event.getAction() == MotionEvent.ACTION_DOWN;
                findViewById(ResourceIds.image_original).setVisibility(down ? View.VISIBLE : View.GONE);
                findViewById(ResourceIds.image_update).setVisibility(down ? View.GONE : View.VISIBLE);
            }
            return false;
        });
        // A tool that ends with RESULT_OK leaves its output in ThisUtils.pictureBitmap
        turnLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), it -> {
            // Any other result, such as a tool left with back and so RESULT_CANCELED, leaves
            // history untouched.
            if (it.getResultCode() == RESULT_OK && ThisUtils.pictureBitmap != null) {
                pushHistory();
            }
        });
        LinearLayout tools = findViewById(R.id.ll_ps_tools);
        int size = QMUIDisplayHelper.dp2px(this, 56);
        for (int i = 0; i < TOOLS.length; i++) {
            // The lambda needs an effectively final variable, so each button captures its own tool
            // class here.
            final Class<?> tool = TOOLS[i];
            QMUIAlphaImageButton toolButton = new QMUIAlphaImageButton(this);
            toolButton.setBackground(null);
            toolButton.setImageResource(TOOL_ICONS[i]);
            toolButton.setOnClickListener(it -> launchTool(tool));
            tools.addView(toolButton, size, size);
        }
    }

    private void showPicture(final Bitmap bitmap) {
        // Posted so the measuring runs after layout; before it, fl_picture's width and height
        // would read 0.
        findViewById(ResourceIds.fl_picture).post(() -> {
            FrameLayout fl_picture = findViewById(ResourceIds.fl_picture);
            ViewGroup.LayoutParams params = fl_picture.getLayoutParams();
            // The box is fitted to the picture's aspect ratio
            float pictureRatio = ((float) bitmap.getWidth()) / bitmap.getHeight();
            // Example: a 2000x1000 picture (ratio 2) in a 1000x1500 box (ratio about 0.67) is
            // wider, so the box becomes 1000x500; a 1000x2000 picture (0.5) takes the full height,
            // giving 750x1500.
            if (pictureRatio > ((float) fl_picture.getWidth()) / fl_picture.getHeight()) {
                params.width = fl_picture.getWidth();
                params.height = (int) (fl_picture.getWidth() / pictureRatio);
            } else {
                params.width = (int) (pictureRatio * fl_picture.getHeight());
                params.height = fl_picture.getHeight();
            }
            fl_picture.setLayoutParams(params);
            ((ImageView) findViewById(ResourceIds.image_original)).setImageBitmap(bitmap);
            ((ImageView) findViewById(ResourceIds.image_update)).setImageBitmap(bitmap);
        });
    }

    private void launchTool(Class<?> tool) {
        // Each tool edits a copy of the current history entry, opened without "Picture" so it
        // works in place and hands its result back; until the picture has loaded there is none
        if (recordBitmaps.isEmpty()) {
            return;
        }
        // The tool reads and overwrites this shared field; the result callback then takes it as
        // the new entry.
        ThisUtils.pictureBitmap = Bitmap.createBitmap(recordBitmaps.get(historyIndex));
        turnLauncher.launch(new Intent(this, tool));
    }

    private void pushHistory() {
        // Drop the states after the current one before recording the new result
        recordBitmaps.subList(historyIndex + 1, recordBitmaps.size()).clear();
        recordBitmaps.add(ThisUtils.pictureBitmap);
        historyIndex = recordBitmaps.size() - 1;
        showHistory();
        // After a push the back button always has an earlier entry to reach, and forward has none.
        button(ResourceIds.qib_redo).setEnabled(true);
        button(ResourceIds.qib_undo).setEnabled(false);
    }

    @Override
    protected void initView() {
        QMUITopBarLayout topBar = findViewById(ResourceIds.top_bar);
        topBar.setTitle("图片编辑");
        topBar.addLeftBackImageButton().setOnClickListener(it -> onBackPressed());
        // The AndroidX result API requires registration before the activity is started, so this
        // cannot move into the click handler.
        final ActivityResultLauncher<Intent> finishLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), it -> {
            // The screen closes only when the save screen reports RESULT_OK
            if (it.getResultCode() == RESULT_OK) {
                finish();
            }
        });
        topBar.addRightImageButton(R.mipmap.ic_ps_save, R.id.top_bar_right_image).setOnClickListener(it -> {
            // What is saved is the history entry shown, once the picture has loaded
            if (recordBitmaps.isEmpty()) {
                return;
            }
            // The save screen receives the bitmap through this shared field, not through the
            // intent.
            ThisUtils.secondBitmap = recordBitmaps.get(historyIndex);
            finishLauncher.launch(new Intent(this, PsSaveActivity.class));
        });
        String picture = getIntent().getStringExtra("Picture");
        // Without a "Picture" extra there is nothing to edit
        if (picture == null || picture.length() == 0) {
            finish();
            return;
        }
        // The bitmap can arrive after initView returns, so recordBitmaps may be empty for a while;
        // that is why launchTool and save check isEmpty first.
        Glide.with(this).asBitmap().load(picture).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // The loaded picture is history entry 0
                recordBitmaps.add(resource);
                showPicture(resource);
            }
        });
        initControls();
        showBannerAd(findViewById(ResourceIds.banner_ad));
    }

    public static final class Companion {
        private Companion() {
        }

        public final void start(Context context, String picture) {
            if (context != null) {
                // Anko builds the intent with the pair as the "Picture" string extra and starts
                // the screen.
                AnkoInternals.internalStartActivity(context, PsActivity.class, new Pair[]{TuplesKt.to("Picture", picture)});
            }
        }
    }
}
