/*
 * Lets the user lay a vignette image over the shared picture and bake it into that picture. Once
 * the picture frame has been laid out, the picture view and the vignette frame are sized to the
 * picture's aspect ratio inside it, and the vignette image is then grown past that frame. The seek
 * bar grows or shrinks the vignette when the user releases it. Confirming runs the exit-ad flow
 * from BaseAdActivity. Its onAdClosed callback captures the vignette frame, merges the capture
 * onto ThisUtils.pictureBitmap, replaces that shared bitmap and returns RESULT_OK.
 */
package com.valdania.picture.edit.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.ads.BaseAdActivity;
import com.valdania.picture.edit.net.ImageUtils;
import com.valdania.picture.edit.net.ThisUtils;

import java.util.HashMap;

public final class PsVignetteActivity extends BaseAdActivity {
    /**
     * Static entry used by the seek bar listener; it only forwards to the private resizeVignette.
     */
    public static final void resizeVignetteStatic(PsVignetteActivity activity, float scale) {
        activity.resizeVignette(scale);
    }

    // Enlarges the vignette image beyond its frame by the given fraction of the frame size.
    private final void resizeVignette(float scale) {
        ImageView imageView = (ImageView)this.getCachedView(ResourceIds.ivVignette);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        FrameLayout frameLayout = (FrameLayout)this.getCachedView(ResourceIds.flVignette);
        int size = frameLayout.getWidth();
        frameLayout = (FrameLayout)this.getCachedView(ResourceIds.flVignette);
        // Worked example: a 400x300 frame with scale 1.0 gives the image 800x600, and scale 0.25
        // gives 400 + 100 = 500 wide and 300 + 75 = 375 high; only the added part is truncated to
        // an int.
        layoutParams.width = size + (int)((float)frameLayout.getWidth() * scale);
        frameLayout = (FrameLayout)this.getCachedView(ResourceIds.flVignette);
        size = frameLayout.getHeight();
        frameLayout = (FrameLayout)this.getCachedView(ResourceIds.flVignette);
        layoutParams.height = size + (int)((float)frameLayout.getHeight() * scale);
        imageView = (ImageView)this.getCachedView(ResourceIds.ivVignette);
        // Setting the params back is what requests a new layout; editing the returned object alone
        // does not re-measure the view.
        imageView.setLayoutParams(layoutParams);
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout)this.getCachedView(ResourceIds.topBar)).setTitle("暗角");
        ((QMUITopBarLayout)this.getCachedView(ResourceIds.topBar)).addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PsVignetteActivity.this.finish();
            }
        });
        ((QMUITopBarLayout)this.getCachedView(ResourceIds.topBar)).addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Confirm does not save here; saving happens in onAdClosed once the ad step
                // finishes or is skipped.
                PsVignetteActivity.finishWithAdStatic(PsVignetteActivity.this);
            }
        });
        // With no shared picture there is nothing to edit, so the screen closes before any layout,
        // seek bar or banner setup.
        if (ThisUtils.pictureBitmap == null) {
            this.finish();
        } else {
            ((FrameLayout)this.getCachedView(ResourceIds.flPicture)).post(new Runnable() {
                @Override
                public final void run() {
                    // This runs inside post on flPicture, so the frame has been measured; before
                    // the first layout its width and height read 0.
                    ImageView image = (ImageView)PsVignetteActivity.this.getCachedView(ResourceIds.image);
                    ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                    float pictureWidth = (float)ThisUtils.pictureBitmap.getWidth();
                    // pictureRatio is the picture's width/height ratio; frameRatio is the frame's.
                    // A 1000x500 picture has pictureRatio 2.0.
                    float pictureRatio = pictureWidth / (float)ThisUtils.pictureBitmap.getHeight();
                    FrameLayout frame = (FrameLayout)PsVignetteActivity.this.getCachedView(ResourceIds.flPicture);
                    float frameWidth = (float)frame.getWidth();
                    frame = (FrameLayout)PsVignetteActivity.this.getCachedView(ResourceIds.flPicture);
                    float frameRatio = frameWidth / (float)frame.getHeight();
                    // The picture is fitted inside the frame: one proportionally wider than the
                    // frame takes the frame's full width, otherwise it takes the full height.
                    // Example: a 1000x500 picture (2.0) in a 400x600 frame (0.67) gets 400x200,
                    // and a 500x1000 picture (0.5) in the same frame gets 300x600.
                    if (pictureRatio > frameRatio) {
                        frame = (FrameLayout)PsVignetteActivity.this.getCachedView(ResourceIds.flPicture);
                        layoutParams.width = frame.getWidth();
                        frame = (FrameLayout)PsVignetteActivity.this.getCachedView(ResourceIds.flPicture);
                        layoutParams.height = (int)((float)frame.getWidth() / pictureRatio);
                    } else {
                        frame = (FrameLayout)PsVignetteActivity.this.getCachedView(ResourceIds.flPicture);
                        layoutParams.width = (int)(pictureRatio * (float)frame.getHeight());
                        frame = (FrameLayout)PsVignetteActivity.this.getCachedView(ResourceIds.flPicture);
                        layoutParams.height = frame.getHeight();
                    }

                    image = (ImageView)PsVignetteActivity.this.getCachedView(ResourceIds.image);
                    image.setLayoutParams(layoutParams);
                    ((ImageView)PsVignetteActivity.this.getCachedView(ResourceIds.image)).setImageBitmap(ThisUtils.pictureBitmap);
                    FrameLayout frameLayout = (FrameLayout)PsVignetteActivity.this.getCachedView(ResourceIds.flVignette);
                    ViewGroup.LayoutParams vignetteParams = frameLayout.getLayoutParams();
                    // The vignette frame gets the same size as the displayed picture so the
                    // vignette layer lines up with it.
                    vignetteParams.width = layoutParams.width;
                    vignetteParams.height = layoutParams.height;
                    frameLayout = (FrameLayout)PsVignetteActivity.this.getCachedView(ResourceIds.flVignette);
                    frameLayout.setLayoutParams(vignetteParams);
                    ((FrameLayout)PsVignetteActivity.this.getCachedView(ResourceIds.flVignette)).post(new Runnable() {
                        @Override
                        public final void run() {
                            // This is posted again because the vignette frame's new size is only
                            // known after the next layout pass, and resizeVignette reads that
                            // size. Scale 1.0 starts the vignette image at twice the frame in each
                            // dimension.
                            float scale = 1.0F;
                            PsVignetteActivity.this.resizeVignette(scale);
                            ImageView vignette = (ImageView)PsVignetteActivity.this.getCachedView(ResourceIds.ivVignette);
                            // The vignette shows only once it has been sized.
                            vignette.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
            ((SeekBar)this.getCachedView(ResourceIds.sbSize)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Progress maps to 1 - progress/100. With a max of 100, 0 gives scale 1.0
                    // (twice the frame), 50 gives 0.5 and 100 gives 0 (equal to the frame). Only a
                    // released drag applies; moving the thumb changes nothing until release.
                    PsVignetteActivity.resizeVignetteStatic(PsVignetteActivity.this, 1.0F - (float)((SeekBar)PsVignetteActivity.this.getCachedView(ResourceIds.sbSize)).getProgress() / 100.0F);
                }
            });
            // The banner is requested only on the branch that keeps the screen open.
            this.showBannerAd((FrameLayout)this.getCachedView(ResourceIds.bannerContainer));
        }
    }

    /**
     * Static forwarder to the inherited exitWithAd, used by the confirm button.
     */
    public static final void finishWithAdStatic(PsVignetteActivity activity) {
        activity.exitWithAd();
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        ((QMUITopBarLayout)this.getCachedView(ResourceIds.topBar)).post(new Runnable() {
            @Override
            public final void run() {
                // This runs through post on the top bar, so it happens after the current callback
                // returns. The result goes back only through the shared static field; setResult
                // carries no data.
                Bitmap picture = ThisUtils.pictureBitmap;
                FrameLayout vignetteFrame = (FrameLayout)PsVignetteActivity.this.getCachedView(ResourceIds.flVignette);
                ThisUtils.pictureBitmap = ImageUtils.mergeBitmap(picture, ImageUtils.captureView(vignetteFrame));
                PsVignetteActivity.this.setResult(RESULT_OK);
                PsVignetteActivity.this.finish();
            }
        });
    }

    /**
     * Lazily creates the cache, then memoises findViewById per id. A null lookup is stored too,
     * but get returns null for it, so a missing id is searched again on every call.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_vignette;
    }

    private HashMap viewCache;
}
