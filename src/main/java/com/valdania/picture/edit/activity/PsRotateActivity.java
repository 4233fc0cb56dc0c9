/*
 * Rotates and flips the bitmap a previous screen left in ThisUtils.pictureBitmap. Each button
 * replaces the working copy mBitmap with a new bitmap derived from its current value, so steps
 * stack, while the shared bitmap stays untouched until the user confirms. Refresh drops every step
 * by going back to the shared bitmap, and the ad-closed callback writes mBitmap back and returns
 * RESULT_OK.
 */
package com.valdania.picture.edit.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.ads.BaseAdActivity;
import com.valdania.picture.edit.net.ImageUtils;
import com.valdania.picture.edit.net.ThisUtils;

import java.util.HashMap;

/**
 * 图片旋转
 */
public final class PsRotateActivity extends BaseAdActivity {
    /**
     * The working bitmap, which starts as the shared picture and is replaced after each rotate or
     * flip.
     */
    private Bitmap mBitmap;
    private HashMap<Integer, View> viewCache;

    /**
     * Mirrors left to right by scaling x by -1. It builds the result from the whole of bmp with
     * filtering on and keeps the width and height unchanged.
     */
    private Bitmap flipHorizontally(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(-1f, 1f); // 水平翻转
        return Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
    }

    /**
     * Mirrors top to bottom by scaling y by -1, otherwise the same as flipHorizontally.
     */
    private Bitmap flipVertically(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(1f, -1f); // 竖直翻转
        return Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) findCachedViewById(ResourceIds.top_bar)).setTitle("旋转");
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
        // With no shared picture there is nothing to edit. The return keeps the listeners below
        // from being set on a closing screen.
        if (ThisUtils.pictureBitmap == null) {
            finish();
            return;
        } else {
            mBitmap = ThisUtils.pictureBitmap;
            ((PhotoView) findCachedViewById(ResourceIds.photo_view)).setImageBitmap(mBitmap);
        }
        ((QMUIAlphaImageButton) findCachedViewById(ResourceIds.ib_refresh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Discards every rotate and flip, since ThisUtils.pictureBitmap is not changed
                // until the user confirms.
                mBitmap = ThisUtils.pictureBitmap;
                ((PhotoView) findCachedViewById(ResourceIds.photo_view)).setImageBitmap(mBitmap);
            }
        });
        ((QMUIAlphaImageButton) findCachedViewById(ResourceIds.ib_left_rotate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Rotates the current state by -90 degrees through ImageUtils, so four presses add
                // up to a full -360 degrees.
                mBitmap = ImageUtils.rotateBitmap(mBitmap, -90);
                ((PhotoView) findCachedViewById(ResourceIds.photo_view)).setImageBitmap(mBitmap);
            }
        });
        ((QMUIAlphaImageButton) findCachedViewById(ResourceIds.ib_horizontal_flip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Flips the current state rather than the original, so two presses cancel each
                // other out.
                mBitmap = flipHorizontally(mBitmap);
                ((PhotoView) findCachedViewById(ResourceIds.photo_view)).setImageBitmap(mBitmap);
            }
        });
        ((QMUIAlphaImageButton) findCachedViewById(ResourceIds.ib_vertical_flip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                mBitmap = flipVertically(mBitmap);
                ((PhotoView) findCachedViewById(ResourceIds.photo_view)).setImageBitmap(mBitmap);
            }
        });
        showBannerAd((FrameLayout) findCachedViewById(ResourceIds.fl_m));
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        ((QMUITopBarLayout) findCachedViewById(ResourceIds.top_bar)).post(new Runnable() {
            @Override
            public final void run() {
                // Commits the edits to the shared bitmap, which the caller can read after the
                // RESULT_OK below.
                ThisUtils.pictureBitmap = mBitmap;
                setResult(RESULT_OK);
                finish();
            }
        });
    }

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
        return R.layout.activity_ps_rotate;
    }
}
