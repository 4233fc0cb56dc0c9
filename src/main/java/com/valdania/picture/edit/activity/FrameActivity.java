/*
 * Implements a picture-editing screen. It loads a picture named by the "Picture" extra, shows it,
 * and keeps a history of edited bitmaps that can be stepped through. A horizontal icon list opens
 * one of six tool screens. Each tool receives the current history entry through the static
 * ThisUtils.pictureBitmap. A RESULT_OK reply appends that field's bitmap to the history. A reply
 * with code 1 instead carries a ParamsModel that restyles the mask, background, padding and frame
 * views. The save button captures the composed view into ThisUtils.secondBitmap and opens the save
 * screen, which closes this screen when it returns RESULT_OK.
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.net.ThisUtils;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.adapter.FrameIconAdapter;
import com.valdania.picture.edit.ads.BaseAdActivity;
import com.valdania.picture.edit.entity.ParamsModel;
import com.valdania.picture.edit.net.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * @Description: 边框
 */
public final class FrameActivity extends BaseAdActivity {

    public static final Companion Companion = new Companion();
    /**
     * Position in recordBitmaps of the bitmap shown in image_update. It starts at 0, which becomes
     * the loaded picture once Glide delivers it.
     */
    private int historyIndex;
    /**
     * Edit history: entry 0 is the loaded picture and later entries are tool outputs. Entries
     * after historyIndex are states that were stepped back from.
     */
    private final ArrayList<Bitmap> recordBitmaps = new ArrayList<>();
    /**
     * Single launcher shared by all six tools. It is assigned in initControls, so it stays null
     * until that runs.
     */
    private ActivityResultLauncher<Intent> turnLauncher;
    /**
     * Frame settings currently applied to the views. They are sent to tools 0 and 2, and
     * applyParams compares a returned model against them so only changed settings are redrawn.
     */
    private ParamsModel params = new ParamsModel();
    private FrameIconAdapter adapter;
    /**
     * Lazily created map from view id to the view found for it, filled by findCachedView.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_frame;
    }

    /**
     * An icon's position in this list is the toolIndex that launchTool receives, so the order must
     * match its branches. For example, position 0 opens FramePhotoActivity and position 5 opens
     * PsStickerActivity.
     */
    private ArrayList<Integer> getFrameIcons() {
        return CollectionsKt.arrayListOf(new Integer[]{R.mipmap.ic_frame_btn01, R.mipmap.ic_space_btn02, R.mipmap.ic_space_btn03, R.mipmap.ic_space_btn04, R.mipmap.ic_space_btn05, R.mipmap.ic_space_btn06});
    }

    /**
     * Both step buttons start disabled because the history holds at most one entry at first. The
     * method also wires the hold-to-compare button and registers the tool result callback.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initControls() {
        ((QMUIAlphaImageButton) findCachedView(ResourceIds.qib_redo)).setEnabled(false);
        ((QMUIAlphaImageButton) findCachedView(ResourceIds.qib_undo)).setEnabled(false);
        ((QMUIAlphaImageButton) findCachedView(ResourceIds.qib_redo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The qib_redo button steps one entry back. Disabling it at index 0 keeps the next
                // get in range. With 3 entries at index 2, one click shows entry 1 and enables
                // qib_undo; a second click shows entry 0 and disables qib_redo.
                historyIndex--;
                if (historyIndex == 0) {
                    ((QMUIAlphaImageButton) findCachedView(ResourceIds.qib_redo)).setEnabled(false);
                }
                ((QMUIAlphaImageButton) findCachedView(ResourceIds.qib_undo)).setEnabled(true);
                ((ImageView) findCachedView(ResourceIds.image_update)).setImageBitmap(recordBitmaps.get(historyIndex));
            }
        });
        ((QMUIAlphaImageButton) findCachedView(ResourceIds.qib_undo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The qib_undo button steps one entry forward and disables itself on the last
                // entry. With 3 entries at index 0, two clicks reach index 2, which equals size -
                // 1.
                historyIndex++;
                if (historyIndex == recordBitmaps.size() - 1) {
                    ((QMUIAlphaImageButton) findCachedView(ResourceIds.qib_undo)).setEnabled(false);
                }
                ((QMUIAlphaImageButton) findCachedView(ResourceIds.qib_redo)).setEnabled(true);
                ((ImageView) findCachedView(ResourceIds.image_update)).setImageBitmap(recordBitmaps.get(historyIndex));
            }
        });
        // Holding the button shows the original picture, releasing it shows the edited one
        ((QMUIAlphaImageButton) findCachedView(ResourceIds.qib_double)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View it, MotionEvent event) {
                // A cancelled press ends like a release.
                // Other actions leave whichever picture is currently showing.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageView) findCachedView(ResourceIds.image_original)).setVisibility(View.VISIBLE);
                    ((ImageView) findCachedView(ResourceIds.image_update)).setVisibility(View.GONE);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ((ImageView) findCachedView(ResourceIds.image_original)).setVisibility(View.GONE);
                    ((ImageView) findCachedView(ResourceIds.image_update)).setVisibility(View.VISIBLE);
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });
        ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult it) {
                // The tool is expected to leave its output in
                // ThisUtils.pictureBitmap, and that output becomes the new history entry.
                if (it.getResultCode() == RESULT_OK) {
                    // launchTool put a bitmap made from the current entry into this field before
                    // launching. An OK reply therefore pushes whatever the field holds at that
                    // moment.
                    if (ThisUtils.pictureBitmap != null) {
                        pushHistory();
                    }
                }
                // Code 1 is a separate reply path that carries settings under the same "Model" key
                // launchTool uses to send params. applyParams ignores a missing extra.
                if ((it.getResultCode() == 1) && (it.getData() != null)) {
                    Intent resultIntent = it.getData();
                    ParamsModel paramsModel = resultIntent == null ? null : ((ParamsModel) resultIntent.getParcelableExtra("Model"));
                    applyParams(paramsModel);
                }
            }
        });
        // Every launch made by launchTool reports back through the callback registered above.
        turnLauncher = resultLauncher;
    }

    /**
     * Resizes fl_picture to the bitmap's aspect ratio within its current size. post defers the
     * work until layout has given fl_picture a width and height. Example: a 4000x3000 bitmap
     * (ratio 1.33) in a 1000x1000 container is wider, so it gets 1000x750; a 3000x4000 bitmap
     * (ratio 0.75) gets 750x1000.
     */
    private final void showPicture(final Bitmap bitmap) {
        ((FrameLayout) findCachedView(ResourceIds.fl_picture)).post(new Runnable() {
            @Override
            public final void run() {
                FrameLayout fl_picture = (FrameLayout) findCachedView(ResourceIds.fl_picture);
                ViewGroup.LayoutParams params = fl_picture.getLayoutParams();
                float pictureRatio = ((float) bitmap.getWidth()) / bitmap.getHeight();
                if (pictureRatio > ((float) fl_picture.getWidth()) / fl_picture.getHeight()) {
                    params.width = fl_picture.getWidth();
                    params.height = (int) (fl_picture.getWidth() / pictureRatio);
                } else {
                    params.width = (int) (pictureRatio * fl_picture.getHeight());
                    params.height = fl_picture.getHeight();
                }
                fl_picture.setLayoutParams(params);
                ((ImageView) findCachedView(ResourceIds.image_original)).setImageBitmap(bitmap);
                ((ImageView) findCachedView(ResourceIds.image_update)).setImageBitmap(bitmap);
            }
        });
    }

    /**
     * toolIndex is the icon position, 0 to 5. The current entry reaches the tool through the
     * static field, not the intent. Tools 0 and 2 also receive params under "Model". Any other
     * index returns after the field has already been set.
     */
    private final void launchTool(int toolIndex) {
        // Until the picture has loaded there is nothing to edit
        if (recordBitmaps.isEmpty()) {
            return;
        }
        ThisUtils.pictureBitmap = Bitmap.createBitmap(recordBitmaps.get(historyIndex));
        if (toolIndex == 0) {
            Intent intent = new Intent(this, FramePhotoActivity.class);
            intent.putExtra("Model", params);
            turnLauncher.launch(intent);
            return;
        } else if (toolIndex == 1) {
            turnLauncher.launch(new Intent(this, PsFilterActivity.class));
            return;
        } else if (toolIndex == 2) {
            Intent intent2 = new Intent(this, SpaceCanvasActivity.class);
            intent2.putExtra("Model", params);
            turnLauncher.launch(intent2);
            return;
        } else if (toolIndex == 3) {
            turnLauncher.launch(new Intent(this, PsBlurActivity.class));
            return;
        } else if (toolIndex == 4) {
            ActivityResultLauncher<Intent> launcher = turnLauncher;
            Intent intent3 = new Intent(this, PsTxtActivity.class);
            launcher.launch(intent3);
            return;
        } else if (toolIndex != 5) {
            return;
        }
        turnLauncher.launch(new Intent(this, PsStickerActivity.class));
    }

    /**
     * Each setting is copied into params and applied to its view only when it differs from the
     * returned value. The next comparison and the next launch therefore see the new values. A null
     * model changes nothing.
     */
    private final void applyParams(ParamsModel paramsModel) {
        if (paramsModel == null) {
            return;
        }
        if (params.getMaskColor() != paramsModel.getMaskColor()) {
            params.setMaskColor(paramsModel.getMaskColor());
            findCachedView(ResourceIds.v_mask).setBackgroundColor(params.getMaskColor());
        }
        // A null or empty background hides iv_bg and makes the mask fully opaque. Otherwise the
        // image loads asynchronously, and the mask drops to 0.3 alpha only once it arrives, so the
        // background shows through.
        if (!Intrinsics.areEqual(params.getBg(), paramsModel.getBg())) {
            params.setBg(paramsModel.getBg());
            if ((params.getBg() == null) || (params.getBg().length() == 0)) {
                ((ImageView) findCachedView(ResourceIds.iv_bg)).setVisibility(View.GONE);
                findCachedView(ResourceIds.v_mask).setAlpha(1.0f);
            } else {
                RequestBuilder<Bitmap> loaded = Glide.with(this).asBitmap();
                loaded.load(params.getBg());
                CustomTarget<Bitmap> post = new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        ImageView iv_bg = (ImageView) findCachedView(ResourceIds.iv_bg);
                        iv_bg.setVisibility(View.VISIBLE);
                        ((ImageView) findCachedView(ResourceIds.iv_bg)).setImageBitmap(ImageUtils.createBackground(mContext, resource));
                        findCachedView(ResourceIds.v_mask).setAlpha(0.3f);
                    }
                };
                loaded.into(post);
            }
        }
        // The vertical and horizontal paddings are copied only when the percentage differs. They
        // are applied symmetrically: H to the left and right sides, V to the top and bottom.
        if (params.getPaddingPercentage() != paramsModel.getPaddingPercentage()) {
            params.setPaddingPercentage(paramsModel.getPaddingPercentage());
            params.setPaddingV(paramsModel.getPaddingV());
            params.setPaddingH(paramsModel.getPaddingH());
            ((FrameLayout) findCachedView(ResourceIds.fl_picture)).setPadding(params.getPaddingH(), params.getPaddingV(), params.getPaddingH(), params.getPaddingV());
        }
        if (params.getFramePosition() != paramsModel.getFramePosition()) {
            params.setFramePosition(paramsModel.getFramePosition());
            params.setFrame(paramsModel.getFrame());
            // A position of -1 only records the new position and frame; it does not touch the
            // frame view.
            if (params.getFramePosition() != -1) {
                ((ImageView) findCachedView(ResourceIds.frame)).setVisibility(View.VISIBLE);
                ((ImageView) findCachedView(ResourceIds.frame)).setImageResource(params.getFrame());
            }
        }
    }

    /**
     * Like an undo stack: a new result discards the forward entries, is appended, and becomes
     * current. Example: with 4 entries at index 1, entries 2 and 3 are removed, the new bitmap
     * becomes entry 2, and historyIndex becomes 2.
     */
    private final void pushHistory() {
        // Drop the states after the current one before recording the new result
        if (historyIndex < recordBitmaps.size() - 1) {
            ArrayList<Bitmap> objs = recordBitmaps;
            List<Bitmap> subList = objs.subList(historyIndex + 1, objs.size());
            // Clearing the subList view removes those elements from recordBitmaps itself.
            subList.clear();
        }
        recordBitmaps.add(ThisUtils.pictureBitmap);
        historyIndex = recordBitmaps.size() - 1;
        ((ImageView) findCachedView(ResourceIds.image_update)).setImageBitmap(recordBitmaps.get(historyIndex));
        ((QMUIAlphaImageButton) findCachedView(ResourceIds.qib_redo)).setEnabled(true);
        ((QMUIAlphaImageButton) findCachedView(ResourceIds.qib_undo)).setEnabled(false);
    }

    /**
     * Sets up the top bar, the save flow and the tool list, then loads the picture. initView
     * finishes at once when the "Picture" extra is missing or empty, before the tool launcher is
     * registered.
     */
    @Override
    protected void initView() {
        ((QMUITopBarLayout) findCachedView(ResourceIds.top_bar)).setTitle("照片边框");
        ((QMUITopBarLayout) findCachedView(ResourceIds.top_bar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                onBackPressed();
            }
        });
        // Only a RESULT_OK reply from the save screen closes this screen; any other code returns
        // the user to editing.
        final ActivityResultLauncher<Intent> finishLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult it) {
                if (it.getResultCode() == RESULT_OK) {
                    finish();
                }
            }
        });
        View rightView = ((QMUITopBarLayout) findCachedView(ResourceIds.top_bar)).addRightImageButton(R.mipmap.ic_ps_save, R.id.top_bar_right_image);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Captures fl_space as currently drawn, so the saved image is the on-screen
                // composition rather than a history bitmap.
                ThisUtils.secondBitmap = ImageUtils.captureView((FrameLayout) findCachedView(ResourceIds.fl_space));
                finishLauncher.launch(new Intent(FrameActivity.this, PsSaveActivity.class));
            }
        });
        adapter = new FrameIconAdapter(getFrameIcons());
        adapter.addChildClickViewIds(R.id.qib_item);
        BaseQuickAdapter quickAdapter = adapter;
        quickAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public final void onItemChildClick(BaseQuickAdapter<?, ?> quickAdapter, View view, int position) {
                // The adapter position doubles as the tool index.
                launchTool(position);
            }
        });
        ((RecyclerView) findCachedView(ResourceIds.recycler_frame)).setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        RecyclerView recyclerView = (RecyclerView) findCachedView(ResourceIds.recycler_frame);
        recyclerView.setAdapter(adapter);
        adapter.setItemSpacing(20);
        String stringExtra = getIntent().getStringExtra("Picture");
        if (stringExtra == null || stringExtra.length() == 0) {
            finish();
            return;
        }
        RequestBuilder<Bitmap> loaded = Glide.with(this).asBitmap();
        loaded.load(stringExtra);
        // Glide delivers the bitmap asynchronously. Until it does, recordBitmaps is empty and
        // launchTool returns without launching anything.
        loaded.into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // The loaded picture is history entry 0, matching the initial historyIndex of 0.
                // Tools open only once it is there.
                recordBitmaps.add(resource);
                // This runs only here, for the loaded picture. Tool results are shown through
                // image_update and do not resize the container.
                showPicture(resource);
            }
        });
        initControls();
        showBannerAd((FrameLayout) findCachedView(ResourceIds.banner_ad));
    }

    /**
     * A view is looked up with findViewById once and then served from viewCache. If the lookup
     * returns null, that null is cached, but the next call finds no entry and looks the view up
     * again.
     */
    public View findCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Opens the screen with the picture passed as the "Picture" extra that initView reads. A
         * null context does nothing.
         */
        public final void start(Context context, String picture) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, FrameActivity.class, new Pair[]{TuplesKt.to("Picture", picture)});
            }
        }
    }
}
