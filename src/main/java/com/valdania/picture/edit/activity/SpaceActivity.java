/*
 * Builds a canvas around one picture: the picture sits in fl_picture inside fl_container, whose
 * aspect ratio, background image, mask colour and padding follow a ParamsModel edited in
 * SpaceCanvasActivity. The other four tools edit the picture itself with the same history scheme
 * as PsActivity: the shown entry is copied into ThisUtils.pictureBitmap, a RESULT_OK return
 * appends the tool's output, and back and forward move historyIndex. A result code 1 instead
 * carries a model that applyParams compares field by field. Saving captures the whole container,
 * canvas settings included, into ThisUtils.secondBitmap before starting PsSaveActivity.
 */
package com.valdania.picture.edit.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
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
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.adapter.FrameIconAdapter;
import com.valdania.picture.edit.ads.BaseAdActivity;
import com.valdania.picture.edit.entity.ParamsModel;
import com.valdania.picture.edit.net.ImageUtils;
import com.valdania.picture.edit.net.ThisUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * @Description: 画布
 */
public final class SpaceActivity extends BaseAdActivity {

    public static final Companion Companion = new Companion();
    /**
     * Index into recordBitmaps of the entry shown in image_update; 0 is the picture as loaded.
     */
    private int historyIndex;
    /**
     * Entry 0 is the loaded picture, later entries the outputs of the picture tools; the canvas
     * settings are kept apart in params.
     */
    private final ArrayList<Bitmap> recordBitmaps = new ArrayList<>();
    private ActivityResultLauncher<Intent> turnLauncher;
    /**
     * Starts with ParamsModel defaults; it is sent to the canvas tool and changed only by
     * applyParams.
     */
    private ParamsModel params = new ParamsModel();
    private FrameIconAdapter adapter;
    /**
     * Views keyed by Integer id, created on first use by findCachedView.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_space;
    }

    /**
     * Position 0 opens the canvas tool, then filter, blur, text and stickers, as launchTool reads them.
     */
    private ArrayList<Integer> getSpaceIcons() {
        // Five icons for toolIndex 0 to 4; an icon added here also needs a branch in launchTool,
        // where an unmatched index sets pictureBitmap and starts nothing.
        return CollectionsKt.arrayListOf(new Integer[]{R.mipmap.ic_space_btn01, R.mipmap.ic_space_btn02, R.mipmap.ic_space_btn04, R.mipmap.ic_space_btn05, R.mipmap.ic_space_btn06});
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initControls() {
        ((QMUIAlphaImageButton) findCachedView(ResourceIds.qib_redo)).setEnabled(false);
        ((QMUIAlphaImageButton) findCachedView(ResourceIds.qib_undo)).setEnabled(false);
        ((QMUIAlphaImageButton) findCachedView(ResourceIds.qib_redo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Steps back toward entry 0, the picture as first loaded
                historyIndex--;
                // Example: from index 2 of three entries, two taps reach 0 and only then is this
                // button disabled.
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
                // Steps forward, up to the newest entry
                historyIndex++;
                // Forward is disabled only on reaching the newest entry, size minus one.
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
                // Other actions, such as moves, change nothing; returning false leaves the event
                // to the button's own handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageView) findCachedView(ResourceIds.image_original)).setVisibility(View.VISIBLE);
                    ((ImageView) findCachedView(ResourceIds.image_update)).setVisibility(View.GONE);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ((ImageView) findCachedView(ResourceIds.image_original)).setVisibility(View.GONE);
                    ((ImageView) findCachedView(ResourceIds.image_update)).setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        // The two checks are independent but cannot both hold, since RESULT_OK is -1 and the
        // canvas branch needs 1.
        turnLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult it) {
                // RESULT_OK: the tool left its output in ThisUtils.pictureBitmap
                if (it.getResultCode() == RESULT_OK && ThisUtils.pictureBitmap != null) {
                    pushHistory();
                }
                // Result code 1: the canvas tool sent its ParamsModel back under "Model"
                if (it.getResultCode() == 1 && it.getData() != null) {
                    // applyParams ignores a missing model.
                    applyParams((ParamsModel) it.getData().getParcelableExtra("Model"));
                }
            }
        });
    }

    /**
     * Unlike PsActivity no box fitting happens here; the container's size comes from the canvas
     * ratio.
     */
    private final void showPicture(Bitmap bitmap) {
        ((ImageView) findCachedView(ResourceIds.image_original)).setImageBitmap(bitmap);
        ((ImageView) findCachedView(ResourceIds.image_update)).setImageBitmap(bitmap);
    }

    private final void launchTool(int toolIndex) {
        // Until the picture has loaded there is nothing to edit
        if (recordBitmaps.isEmpty()) {
            return;
        }
        // Each tool gets a copy of the current history entry
        ThisUtils.pictureBitmap = Bitmap.createBitmap(recordBitmaps.get(historyIndex));
        // Every branch receives pictureBitmap, but a result code 1 carrying a model pushes no
        // history entry.
        if (toolIndex == 0) {
            Intent intent = new Intent(this, SpaceCanvasActivity.class);
            // The current params go along so the canvas tool starts from the settings already
            // applied.
            intent.putExtra("Model", params);
            turnLauncher.launch(intent);
        } else if (toolIndex == 1) {
            turnLauncher.launch(new Intent(this, PsFilterActivity.class));
        } else if (toolIndex == 2) {
            turnLauncher.launch(new Intent(this, PsBlurActivity.class));
        } else if (toolIndex == 3) {
            turnLauncher.launch(new Intent(this, PsTxtActivity.class));
        } else if (toolIndex == 4) {
            turnLauncher.launch(new Intent(this, PsStickerActivity.class));
        }
    }

    /**
     * Only fields that differ from the current params are copied and applied.
     */
    private final void applyParams(ParamsModel paramsModel) {
        // A null model, for example a result without the "Model" extra, changes nothing.
        if (paramsModel == null) {
            return;
        }
        // areEqual also handles null on either side. The ratio is a ConstraintLayout
        // dimensionRatio string, so fl_container must be a direct child of a ConstraintLayout for
        // the cast below to hold.
        if (!Intrinsics.areEqual(params.getRatio(), paramsModel.getRatio())) {
            params.setRatio(paramsModel.getRatio());
            FrameLayout container = (FrameLayout) findCachedView(ResourceIds.fl_container);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) container.getLayoutParams();
            layoutParams.dimensionRatio = params.getRatio();
            container.setLayoutParams(layoutParams);
        }
        if (params.getMaskColor() != paramsModel.getMaskColor()) {
            params.setMaskColor(paramsModel.getMaskColor());
            // The mask view's colour lies over the background; its alpha is set by the background
            // branch below.
            findCachedView(ResourceIds.v_mask).setBackgroundColor(params.getMaskColor());
        }
        if (!Intrinsics.areEqual(params.getBg(), paramsModel.getBg())) {
            // The new background is recorded before loading, so a repeat of the same value is
            // skipped even while its load is still running.
            params.setBg(paramsModel.getBg());
            // Without a background the mask is opaque; with one it drops to 0.3 alpha over the image
            if ((params.getBg() == null) || (params.getBg().length() == 0)) {
                ((ImageView) findCachedView(ResourceIds.iv_bg)).setVisibility(View.GONE);
                findCachedView(ResourceIds.v_mask).setAlpha(1.0f);
            } else {
                RequestBuilder<Bitmap> loaded = Glide.with(this).asBitmap();
                loaded.load(params.getBg());
                // The bitmap can be delivered later, so the background appears and the mask fades
                // only once the load finishes.
                loaded.into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        ((ImageView) findCachedView(ResourceIds.iv_bg)).setVisibility(View.VISIBLE);
                        ((ImageView) findCachedView(ResourceIds.iv_bg)).setImageBitmap(ImageUtils.createBackground(mContext, resource));
                        findCachedView(ResourceIds.v_mask).setAlpha(0.3f);
                    }
                });
            }
        }
        // Padding is applied only when the percentage differs; paddingV and paddingH, in pixels as
        // setPadding takes them, are copied with it and not compared themselves.
        if (params.getPaddingPercentage() != paramsModel.getPaddingPercentage()) {
            params.setPaddingPercentage(paramsModel.getPaddingPercentage());
            params.setPaddingV(paramsModel.getPaddingV());
            params.setPaddingH(paramsModel.getPaddingH());
            ((FrameLayout) findCachedView(ResourceIds.fl_picture)).setPadding(params.getPaddingH(), params.getPaddingV(), params.getPaddingH(), params.getPaddingV());
        }
    }

    private final void pushHistory() {
        // Drop the states after the current one before recording the new result
        if (historyIndex < recordBitmaps.size() - 1) {
            List<Bitmap> subList = recordBitmaps.subList(historyIndex + 1, recordBitmaps.size());
            subList.clear();
        }
        recordBitmaps.add(ThisUtils.pictureBitmap);
        historyIndex = recordBitmaps.size() - 1;
        ((ImageView) findCachedView(ResourceIds.image_update)).setImageBitmap(recordBitmaps.get(historyIndex));
        ((QMUIAlphaImageButton) findCachedView(ResourceIds.qib_redo)).setEnabled(true);
        ((QMUIAlphaImageButton) findCachedView(ResourceIds.qib_undo)).setEnabled(false);
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) findCachedView(ResourceIds.top_bar)).setTitle("画布");
        ((QMUITopBarLayout) findCachedView(ResourceIds.top_bar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                onBackPressed();
            }
        });
        // The AndroidX result API requires registration before the activity is started, so this
        // cannot move into the click handler.
        final ActivityResultLauncher<Intent> finishLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult it) {
                // A saved picture closes this screen too
                if (it.getResultCode() == RESULT_OK) {
                    finish();
                }
            }
        });
        View rightView = ((QMUITopBarLayout) findCachedView(ResourceIds.top_bar)).addRightImageButton(R.mipmap.ic_ps_save, R.id.top_bar_right_image);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The saved output is the canvas as shown: ratio, background, mask, padding and picture
                ThisUtils.secondBitmap = ImageUtils.captureView((FrameLayout) findCachedView(ResourceIds.fl_container));
                finishLauncher.launch(new Intent(SpaceActivity.this, PsSaveActivity.class));
            }
        });
        adapter = new FrameIconAdapter(getSpaceIcons());
        // Clicks are taken from the qib_item button inside each row, so the child-click listener,
        // not an item-click one, drives launchTool.
        adapter.addChildClickViewIds(R.id.qib_item);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public final void onItemChildClick(BaseQuickAdapter<?, ?> quickAdapter, View view, int position) {
                // The adapter position is used directly as launchTool's toolIndex, so icon order
                // and branch order must match.
                launchTool(position);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.recycler_space);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        // 20 dp is split by FrameIconAdapter as 10 dp on each side of every icon.
        adapter.setItemSpacing(20);
        String stringExtra = getIntent().getStringExtra("Picture");
        // Without a "Picture" extra there is nothing to edit
        if (stringExtra == null || stringExtra.length() == 0) {
            finish();
            return;
        }
        RequestBuilder<Bitmap> loaded = Glide.with(this).asBitmap();
        loaded.load(stringExtra);
        // The bitmap can arrive after initView returns; until onResourceReady adds entry 0,
        // launchTool returns at once.
        loaded.into(new CustomTarget<Bitmap>() {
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
        showBannerAd((FrameLayout) findCachedView(ResourceIds.banner_ad));
    }

    /**
     * Views are looked up once per id and reused afterwards.
     */
    public View findCachedView(int i) {
        // The map is created lazily on the first lookup.
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(i));
        // A view not found is stored as null and so looked up again next time.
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
         * A null context is ignored. The picture is passed under the "Picture" extra.
         */
        public final void start(Context context, String picture) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, SpaceActivity.class, new Pair[]{TuplesKt.to("Picture", picture)});
            }
        }
    }
}
