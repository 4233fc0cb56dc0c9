/*
 * Shows a picture in a MosaicView so the user can paint mosaic over it, with a size slider, undo
 * and reset. It works in two modes, chosen by whether a "Picture" extra is present. With the
 * extra, loadPicture fetches the image through Glide into the shared ThisUtils.pictureBitmap, and
 * confirming hands the result to PsSaveActivity through ThisUtils.secondBitmap. Without the extra,
 * it edits the bitmap a previous screen left in ThisUtils.pictureBitmap and writes the result back
 * in place. initView must call loadPicture before it checks hasPicture, because that call is what
 * sets the flag.
 */
package com.valdania.picture.edit.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.ads.BaseAdActivity;
import com.valdania.picture.edit.net.ThisUtils;
import com.zero.magicshow.widget.MosaicView;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

/**
 * 马赛克编辑
 */
public final class PsMosaicActivity extends BaseAdActivity {
    public static final Companion Companion = new Companion();
    /**
     * Registered only in picture mode, so it stays null when the screen edits in place.
     */
    private ActivityResultLauncher<Intent> launcher;
    /**
     * True only when the "Picture" extra was non-null and non-empty; set once in loadPicture and
     * read again in onAdClosed to pick the exit path.
     */
    private boolean hasPicture;
    private HashMap<Integer, View> viewCache;

    /**
     * 加载传入的图片
     */
    private void loadPicture() {
        final String picture = getIntent().getStringExtra("Picture");
        // A null or empty extra both mean edit-in-place mode, and the method returns before
        // registering the launcher or loading anything.
        hasPicture = !(picture == null || picture.length() == 0);
        if (!hasPicture) {
            return;
        }
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult it) {
                // 保存界面返回成功时一并关闭
                if (it.getResultCode() == RESULT_OK) finish();
            }
        });
        // A picture from an earlier edit must not stand in until this one has loaded
        ThisUtils.pictureBitmap = null;
        // Each loading overlay is matched by hideLoading in both the success and the failure
        // callback, so neither outcome leaves it showing.
        showLoading("");
        RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap();
        requestBuilder.load(picture);
        // A CustomTarget built with no size asks Glide for the bitmap at its original size rather
        // than one scaled to a view.
        requestBuilder.into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                hideLoading();
                ThisUtils.pictureBitmap = resource;
                // Sizing must follow the assignment, since adjustMosaicSize reads
                // ThisUtils.pictureBitmap for its aspect ratio.
                adjustMosaicSize();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                hideLoading();
                // On failure pictureBitmap stays empty, so the save screen gets no picture, and
                // this screen stays open with an error on the top bar.
                showErrorTip((QMUITopBarLayout) findCachedViewById(ResourceIds.top_bar), "图片错误");
            }
        });
    }

    /**
     * 调整大小
     */
    private void adjustMosaicSize() {
        ((FrameLayout) findCachedViewById(ResourceIds.fl_picture)).post(new Runnable() {
            // Posting to the frame defers the work until the frame has been laid out, so its width
            // and height used below are real values.
            @Override
            public final void run() {
                MosaicView mosaic = (MosaicView) findCachedViewById(ResourceIds.mosaic);
                FrameLayout flPicture = (FrameLayout) findCachedViewById(ResourceIds.fl_picture);
                ViewGroup.LayoutParams params = mosaic.getLayoutParams();
                float pictureRatio = (float) ThisUtils.pictureBitmap.getWidth() / (float) ThisUtils.pictureBitmap.getHeight();
                float frameRatio = (float) flPicture.getWidth() / (float) flPicture.getHeight();
                // Fits the picture inside the frame and keeps its shape. For example, a 4000x3000
                // picture (ratio 1.333) in a 1080x1440 frame (ratio 0.75) takes the first branch:
                // width 1080, height 1080 / 1.333 = 810.
                if (pictureRatio > frameRatio) {
                    params.width = flPicture.getWidth();
                    params.height = (int) (flPicture.getWidth() / pictureRatio);
                } else {
                    params.width = (int) (flPicture.getHeight() * pictureRatio);
                    params.height = flPicture.getHeight();
                }
                // The view is resized before the bitmap is set, so the mosaic area matches the
                // picture's proportions instead of filling the whole frame.
                mosaic.setLayoutParams(params);
                mosaic.setImageBitmap(ThisUtils.pictureBitmap);
            }
        });
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) findCachedViewById(ResourceIds.top_bar)).setTitle("马赛克");
        ((QMUITopBarLayout) findCachedViewById(ResourceIds.top_bar)).addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });
        ((QMUITopBarLayout) findCachedViewById(ResourceIds.top_bar)).addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                exitWithAd();
            }
        });
        // Sets hasPicture, which the check below depends on.
        loadPicture();
        if (!hasPicture) {
            if (ThisUtils.pictureBitmap == null) {
                finish();
                // finish() only schedules closing, so the return is what stops the rest of the
                // setup from running with no bitmap.
                return;
            }
            adjustMosaicSize();
        }
        ((SeekBar) findCachedViewById(ResourceIds.sb_size)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // The label shows progress plus 10, the same offset applied when the size is set, so
            // progress 0 reads and applies as 10.
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
                ((TextView) findCachedViewById(ResourceIds.tv_size)).setText(String.valueOf(progress + 10));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The new brush size reaches the MosaicView only when the finger lifts. Dragging
            // updates only the label.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ((MosaicView) findCachedViewById(ResourceIds.mosaic)).setMosaicSize(((SeekBar) findCachedViewById(ResourceIds.sb_size)).getProgress() + 10f);
            }
        });
        ((QMUIAlphaImageButton) findCachedViewById(ResourceIds.ib_undo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ((MosaicView) findCachedViewById(ResourceIds.mosaic)).undo();
            }
        });
        ((QMUIAlphaImageButton) findCachedViewById(ResourceIds.ib_reset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ((MosaicView) findCachedViewById(ResourceIds.mosaic)).reset();
            }
        });
        showBannerAd((FrameLayout) findCachedViewById(ResourceIds.fl_m));
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        ((QMUITopBarLayout) findCachedViewById(ResourceIds.top_bar)).post(new Runnable() {
            // Runs after the base class reports the ad closed, which the confirm button starts
            // through exitWithAd.
            @Override
            public final void run() {
                MosaicView mosaic = (MosaicView) findCachedViewById(ResourceIds.mosaic);
                if (hasPicture) {
                    // When mosaic.isChanged() is false the untouched pictureBitmap is sent on to
                    // the save screen.
                    if (mosaic.isChanged()) {
                        // Passes the painted result on without writing it back to pictureBitmap,
                        // so the source picture stays as loaded.
                        ThisUtils.secondBitmap = mosaic.getImageBitmap();
                    } else {
                        ThisUtils.secondBitmap = ThisUtils.pictureBitmap;
                    }
                    ActivityResultLauncher<Intent> launcher = PsMosaicActivity.this.launcher;
                    if (launcher != null) {
                        // PsSaveActivity reads ThisUtils.secondBitmap. If it returns RESULT_OK,
                        // the callback registered in loadPicture finishes this screen as well.
                        launcher.launch(new Intent(PsMosaicActivity.this, PsSaveActivity.class));
                    }
                } else {
                    // In edit-in-place mode RESULT_OK is set only when isChanged() is true.
                    // Otherwise the screen finishes with no result.
                    if (mosaic.isChanged()) {
                        ThisUtils.pictureBitmap = mosaic.getImageBitmap();
                        setResult(RESULT_OK);
                    }
                    finish();
                }
            }
        });
    }

    /**
     * Looks each id up once and keeps the view in a lazily created map. A null lookup is stored
     * too, but because get then returns null, that id is searched again on the next call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_mosaic;
    }

    public static final class Companion {
        private Companion() {

        }

        /**
         * With a null context it does nothing. Otherwise it starts the screen with the picture
         * under the "Picture" key that loadPicture reads, which selects picture mode.
         */
        @SuppressWarnings("unchecked")
        public final void start(Context context, String picture) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, PsMosaicActivity.class, new Pair[]{TuplesKt.to("Picture", picture)});
            }
        }

    }

}
