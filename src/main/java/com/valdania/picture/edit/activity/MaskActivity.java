/*
 * Shows a picture named by the "Picture" extra and keeps an edit history in recordBitmaps, with
 * currentIndex marking the entry on screen. Tapping one of six icons hands the current entry to an
 * editor activity through ThisUtils.pictureBitmap and turnLauncher. A result of RESULT_OK appends
 * the editor's bitmap to the history. A result of 1 carries a ParamsModel whose mask colour,
 * background and mask shape are applied to the views. setupListeners registers turnLauncher, so it
 * must run before any editor is launched; initView calls it only when the picture extra is
 * non-empty.
 */
package com.valdania.picture.edit.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.valdania.picture.edit.ads.BaseAdActivity;
import com.valdania.picture.edit.adapter.FrameIconAdapter;
import com.valdania.picture.edit.entity.ParamsModel;
import com.valdania.picture.edit.net.ImageUtils;
import com.zero.magicshow.widget.MaskShapeView;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MaskActivity extends BaseAdActivity {

    /**
     * Edit history. Index 0 is the loaded picture, added when Glide delivers it; each later entry
     * is one editor result.
     */
    private final ArrayList<Bitmap> recordBitmaps = new ArrayList<>();

    private FrameIconAdapter adapter;

    private ActivityResultLauncher<Intent> turnLauncher;

    /**
     * Mask settings currently applied. applyModel compares returned models against this to update
     * only what changed, and it is sent to the mask-shape and canvas editors as "Model".
     */
    private ParamsModel params = new ParamsModel();

    /**
     * Position in recordBitmaps of the bitmap shown in image_update; the buttons and recordEdit
     * keep it within 0..size-1.
     */
    private int currentIndex;

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * A null picture throws from checkNotNullParameter, while a null context starts nothing;
         * the value travels as the "Picture" extra read in initView.
         */
        public final void start(Context context, String picture) {
            Intrinsics.checkNotNullParameter(picture, "picture");
            if (context != null) {
                AnkoInternals.internalStartActivity(context, MaskActivity.class, new Pair[] {TuplesKt.to("Picture", picture)});
            }
        }
    }

    private final ArrayList<Integer> maskIconIds () {
        // Six entries, one per icon; an icon's list position is passed to launchEditor, whose
        // cases 0 to 5 follow this order.
        return CollectionsKt.arrayListOf(R.mipmap.ic_mask_btn01,  R.mipmap.ic_space_btn02, R.mipmap.ic_space_btn03, R.mipmap.ic_space_btn04, R.mipmap.ic_space_btn05, R.mipmap.ic_space_btn06);
    }

    /**
     * Both history buttons start disabled because the history holds at most the original picture
     * at this point.
     */
    @SuppressLint("ClickableViewAccessibility")
    private final void setupListeners () {
        ((QMUIAlphaImageButton) findCachedView(ResourceIds.qib_redo)).setEnabled(false);
        ((QMUIAlphaImageButton) findCachedView(ResourceIds.qib_undo)).setEnabled(false);
        ((QMUIAlphaImageButton) findCachedView(ResourceIds.qib_redo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MaskActivity maskActivity = MaskActivity.this;
                // qib_redo moves one entry toward index 0, and is disabled on reaching it;
                // qib_undo is re-enabled since a later entry now exists.
                maskActivity.currentIndex = maskActivity.currentIndex - 1;
                if (MaskActivity.this.currentIndex == 0) {
                    ((QMUIAlphaImageButton) MaskActivity.this.findCachedView(ResourceIds.qib_redo)).setEnabled(false);
                }
                ((QMUIAlphaImageButton) MaskActivity.this.findCachedView(ResourceIds.qib_undo)).setEnabled(true);
                ((MaskShapeView) MaskActivity.this.findCachedView(ResourceIds.image_update)).setImageBitmap((Bitmap)MaskActivity.this.recordBitmaps.get(MaskActivity.this.currentIndex));
            }
        });

        ((QMUIAlphaImageButton) findCachedView(ResourceIds.qib_undo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MaskActivity maskActivity = MaskActivity.this;
                // qib_undo moves one entry toward the newest, and is disabled at the last index so
                // the next tap cannot step past the end of the list.
                maskActivity.currentIndex = maskActivity.currentIndex + 1;
                if (MaskActivity.this.currentIndex == MaskActivity.this.recordBitmaps.size() - 1) {
                    ((QMUIAlphaImageButton) MaskActivity.this.findCachedView(ResourceIds.qib_undo)).setEnabled(false);
                }

                ((QMUIAlphaImageButton) MaskActivity.this.findCachedView(ResourceIds.qib_redo)).setEnabled(true);
                ((MaskShapeView) MaskActivity.this.findCachedView(ResourceIds.image_update)).setImageBitmap((Bitmap)MaskActivity.this.recordBitmaps.get(MaskActivity.this.currentIndex));
            }
        });

        // Holding the button shows the original picture instead of the edited one
        ((QMUIAlphaImageButton) findCachedView(ResourceIds.qib_compare)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                // A cancelled gesture (ACTION_CANCEL) ends like a release, so the original does
                // not stay visible.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ImageView originalView = (ImageView) MaskActivity.this.findCachedView(ResourceIds.image_original);
                    originalView.setVisibility( View.VISIBLE);
                    MaskShapeView updateView = (MaskShapeView) MaskActivity.this.findCachedView(ResourceIds.image_update);
                    updateView.setVisibility(View.GONE);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ImageView originalView = (ImageView) MaskActivity.this.findCachedView(ResourceIds.image_original);
                    originalView.setVisibility( View.GONE);
                    MaskShapeView updateView = (MaskShapeView) MaskActivity.this.findCachedView(ResourceIds.image_update);
                    updateView.setVisibility( View.VISIBLE);
                }
                // Returning false leaves the button's own touch handling in place, so the listener
                // only toggles visibility.
                return false;
            }
        });

        // Shared by all six editors. Editors return either RESULT_OK with a new bitmap or result
        // code 1 with a "Model" extra, and each case is handled independently.
        ActivityResultLauncher<Intent> launcher = this.registerForActivityResult((new ActivityResultContracts.StartActivityForResult()), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult it) {
                // The editor is expected to leave its output in
                // ThisUtils.pictureBitmap; if it is null, nothing is recorded.
                if (it.getResultCode() == RESULT_OK && ThisUtils.pictureBitmap != null) {
                    MaskActivity.this.recordEdit();
                }

                if (it.getResultCode() == 1 && it.getData() != null) {
                    MaskActivity.this.applyModel(it.getData() != null ? (ParamsModel) it.getData().getParcelableExtra("Model") : null);
                }

            }
        });
        // Stored for launchEditor; it stays null until this method has run.
        turnLauncher = launcher;
    }

    private final void launchEditor(int index) {
        Intent intent;
        // Until the picture has loaded there is nothing to edit
        if (recordBitmaps.isEmpty()) {
            return;
        }
        // The editor reads this bitmap from ThisUtils.pictureBitmap, and on RESULT_OK the callback
        // reads its output from the same field.
        Bitmap bitmap = Bitmap.createBitmap(recordBitmaps.get(currentIndex));
        ThisUtils.pictureBitmap = bitmap;
        switch(index) {
            case 0:
                // Only the mask-shape and canvas editors receive the current params; the other
                // editors get just the shared bitmap.
                intent = new Intent(this, MaskShapeActivity.class);
                intent.putExtra("Model", params);
                ActivityResultLauncher<Intent> maskShape = turnLauncher;
                if (maskShape != null) {
                    maskShape.launch(intent);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mTurnFun");
                }
                break;
            case 1:
                turnLauncher.launch(new Intent(this, PsFilterActivity.class));
                break;
            case 2:
                intent = new Intent(this, SpaceCanvasActivity.class);
                intent.putExtra("Model", params);
                turnLauncher.launch(intent);
                break;
            case 3:
                turnLauncher.launch(new Intent(this, PsBlurActivity.class));
                break;
            case 4:
                turnLauncher.launch(new Intent(this, PsTxtActivity.class));
                break;
            case 5:
                turnLauncher.launch(new Intent(this, PsStickerActivity.class));
        }
    }

    private final void applyModel(ParamsModel model) {
        if (model == null) {
            return;
        }

        // Each of the three settings is compared and applied separately, so a model that changes
        // only the colour leaves the background and shape untouched.
        if (params.getMaskColor() != model.getMaskColor()) {
            params.setMaskColor(model.getMaskColor());
            View viewMask = (View) findCachedView(ResourceIds.v_mask);
            viewMask.setBackgroundColor(params.getMaskColor());
        }

        if (!Intrinsics.areEqual(params.getBg(), model.getBg())) {
            params.setBg(model.getBg());
            // No background hides iv_bg and makes the mask opaque. A background URL is loaded
            // asynchronously, and once ready the mask drops to 0.3 alpha so the background shows
            // through.
            boolean noBackground = params.getBg() == null || params.getBg().length() == 0;
            if (noBackground) {
                ImageView ivBg = (ImageView) findCachedView(ResourceIds.iv_bg);
                ivBg.setVisibility( View.GONE);
                View maskView = (View) findCachedView(ResourceIds.v_mask);
                maskView.setAlpha(1.0F);
            } else {
                RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap();
                requestBuilder.load(params.getBg());

                CustomTarget<Bitmap> backgroundTarget = new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        ImageView ivBg = (ImageView) MaskActivity.this.findCachedView(ResourceIds.iv_bg);
                        ivBg.setVisibility(View.VISIBLE);
                        ((ImageView) MaskActivity.this.findCachedView(ResourceIds.iv_bg)).setImageBitmap(ImageUtils.createBackground(MaskActivity.this.mContext, resource));
                        View maskView = (View) MaskActivity.this.findCachedView(ResourceIds.v_mask);
                        maskView.setAlpha(0.3F);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {}
                };
                requestBuilder.into(backgroundTarget);
            }
        }

        if (params.getMaskPosition() != model.getMaskPosition()) {
            // A position of -1 clears the shape by passing null to setMaskShape; any other
            // position decodes the drawable resource id stored by setMask.
            params.setMaskPosition(model.getMaskPosition());
            params.setMask(model.getMask());
            ((MaskShapeView) findCachedView(ResourceIds.image_update)).setMaskShape(params.getMaskPosition() != -1 ? BitmapFactory.decodeResource(this.getResources(), params.getMask()) : null);
        }

    }

    /**
     * Adds ThisUtils.pictureBitmap as the newest history entry and shows it. Later entries from
     * stepping back are discarded first, like a normal undo stack.
     */
    private final void recordEdit() {
        // Drop the steps after the current one before adding the new result
        if (currentIndex < recordBitmaps.size() - 1) {
            // Example: history [A, B, C] with currentIndex 0 after two steps back; clearing
            // subList(1, 3) leaves [A], adding D gives [A, D], and currentIndex becomes 1.
            ArrayList<Bitmap> bitmaps = recordBitmaps;
            int index = currentIndex;
            List<Bitmap> laterBitmaps = bitmaps.subList(index + 1, recordBitmaps.size());
            laterBitmaps.clear();
        }

        // The shared field is appended as is, so the history entry is the same object the editor
        // left there.
        recordBitmaps.add(ThisUtils.pictureBitmap);
        currentIndex = recordBitmaps.size() - 1;
        ((MaskShapeView) findCachedView(ResourceIds.image_update)).setImageBitmap((Bitmap)recordBitmaps.get(currentIndex));
        ((QMUIAlphaImageButton) findCachedView(ResourceIds.qib_redo)).setEnabled(true);
        ((QMUIAlphaImageButton) findCachedView(ResourceIds.qib_undo)).setEnabled(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mask;
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) findCachedView(ResourceIds.top_bar)).setTitle("图形遮罩");
        ((QMUITopBarLayout) findCachedView(ResourceIds.top_bar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener () {
            @Override
            public final void onClick(View view) {
                MaskActivity.this.onBackPressed();
            }
        });

        final ActivityResultLauncher<Intent> launcher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult it) {
                if (it.getResultCode() == RESULT_OK) {
                    // A successful save also closes this screen.
                    MaskActivity.this.finish();
                }

            }
        });
        ((QMUITopBarLayout)findCachedView(ResourceIds.top_bar))
                .addRightImageButton(R.mipmap.ic_ps_save, R.id.top_bar_right_image)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The whole fl_picture container is rendered into a bitmap, so the saved
                        // image includes background, mask and edited picture as laid out on
                        // screen.
                        ThisUtils.secondBitmap = ImageUtils.captureView((FrameLayout) MaskActivity.this.findCachedView(ResourceIds.fl_picture));
                        launcher.launch(new Intent(MaskActivity.this, PsSaveActivity.class));
                    }
                });

        // The null checks below cannot trigger here, since the field was just assigned.
        this.adapter = new FrameIconAdapter(maskIconIds());
        FrameIconAdapter iconAdapter = this.adapter;
        if (iconAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
        }

        iconAdapter.addChildClickViewIds(R.id.qib_item);
        iconAdapter = this.adapter;
        if (iconAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
        }

        iconAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public final void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                launchEditor(position);
            }
        });
        RecyclerView layoutRecycler = (RecyclerView) findCachedView(ResourceIds.recycler_mask);
        layoutRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        RecyclerView adapterRecycler = (RecyclerView) findCachedView(ResourceIds.recycler_mask);
        FrameIconAdapter adapterToSet = this.adapter;
        if (adapterToSet == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
        }

        adapterRecycler.setAdapter(adapterToSet);
        adapter.setItemSpacing(20);
        // A missing or empty extra closes the screen at once; nothing below, including listeners
        // and the banner, is set up in that case.
        String picture = getIntent().getStringExtra("Picture");
        boolean isEmpty = picture == null || picture.length() == 0;
        if (isEmpty) {
            finish();
        } else {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap();
            requestBuilder.load(picture);

            CustomTarget<Bitmap> pictureTarget = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                    // Becomes history index 0. Listeners are registered right after the load
                    // starts, and launchEditor returns early until this entry exists.
                    MaskActivity.this.recordBitmaps.add(resource);
                    ((ImageView) MaskActivity.this.findCachedView(ResourceIds.image_original)).setImageBitmap(resource);
                    ((FrameLayout) MaskActivity.this.findCachedView(ResourceIds.fl_picture)).post(new Runnable() {
                        @Override
                        public final void run() {
                            // Fit the edited image into the container keeping the picture's aspect ratio
                            ViewGroup.LayoutParams layoutParams = ((MaskShapeView) MaskActivity.this.findCachedView(ResourceIds.image_update)).getLayoutParams();
                            float resourceRatio = (float)resource.getWidth() / (float)resource.getHeight();
                            FrameLayout pictureLayout = (FrameLayout) MaskActivity.this.findCachedView(ResourceIds.fl_picture);
                            float layoutWidth = (float)pictureLayout.getWidth();
                            FrameLayout heightLayout = (FrameLayout) MaskActivity.this.findCachedView(ResourceIds.fl_picture);
                            // Fits the picture inside the container. Example: a 2000x1000 picture
                            // (ratio 2.0) in a 1080x1200 container (ratio 0.9) is wider, so it
                            // gets width 1080 and height 540. A 1000x2000 picture (ratio 0.5)
                            // instead gets height 1200 and width 600.
                            if (resourceRatio > layoutWidth / (float)heightLayout.getHeight()) {
                                pictureLayout = (FrameLayout) MaskActivity.this.findCachedView(ResourceIds.fl_picture);
                                layoutParams.width = pictureLayout.getWidth();
                                pictureLayout = (FrameLayout) MaskActivity.this.findCachedView(ResourceIds.fl_picture);
                                layoutParams.height = (int)((float)pictureLayout.getWidth() / resourceRatio);
                            } else {
                                pictureLayout = (FrameLayout) MaskActivity.this.findCachedView(ResourceIds.fl_picture);
                                layoutParams.width = (int)(resourceRatio * (float)pictureLayout.getHeight());
                                pictureLayout = (FrameLayout) MaskActivity.this.findCachedView(ResourceIds.fl_picture);
                                layoutParams.height = pictureLayout.getHeight();
                            }

                            MaskShapeView updateView = (MaskShapeView) MaskActivity.this.findCachedView(ResourceIds.image_update);
                            updateView.setLayoutParams(layoutParams);
                            ((MaskShapeView) MaskActivity.this.findCachedView(ResourceIds.image_update)).setImageBitmap(resource);
                        }
                    });
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            };
            requestBuilder.into(pictureTarget);
            this.setupListeners();
            this.showBannerAd((FrameLayout) findCachedView(ResourceIds.fl_banner));
        }
    }

    private HashMap viewCache;

    /**
     * Caches findViewById results by id in a map created on first use. A null lookup is stored,
     * but get then returns null again, so that id is looked up on every call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
