/*
 * Shows the shared picture in a BlurView sized to fit its frame and sets the blur level from a
 * seek bar when the user lets go of it. Cancel finishes the screen. Confirm calls exitWithAd from
 * the base class, and onAdClosed copies the view's image bitmap into ThisUtils.pictureBitmap and
 * finishes with RESULT_OK. If no bitmap is set, the screen closes at once. Views are fetched
 * through the findCachedViewById cache.
 */
package com.valdania.picture.edit.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.net.ThisUtils;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.ads.BaseAdActivity;
import com.zero.magicshow.widget.BlurView;

import java.util.HashMap;

/**
 * 虚化
 * PsBlurActivity 是一个 [BaseAdActivity] 的类
 */
public final class PsBlurActivity extends BaseAdActivity {
    /**
     * Maps view ids to views for findCachedViewById; created lazily on the first lookup.
     */
    private HashMap viewCache;

    /**
     * 负责Toolbar，加广告和seekbar的监听
     * 无返回
     */
    @Override
    protected void initView() {
        ((QMUITopBarLayout) this.findCachedViewById(ResourceIds.topBar)).setTitle("虚化");
        ((QMUITopBarLayout) this.findCachedViewById(ResourceIds.topBar)).addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                PsBlurActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) this.findCachedViewById(ResourceIds.topBar)).addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                PsBlurActivity.applyBlurAndExit(PsBlurActivity.this);
            }
        });
        // 没有待处理的图片时直接关闭
        if (ThisUtils.pictureBitmap == null) {
            this.finish();
        } else {
            ((FrameLayout) this.findCachedViewById(ResourceIds.flPicture)).post(new Runnable() {
                // Deferred with post so the frame has its measured size; it fits the image to the
                // frame the same way the adjust screen does.
                public final void run() {
                    // 按图片宽高比缩放，使其完整放入 fl_picture
                    ViewGroup.LayoutParams layoutParams = ((BlurView) PsBlurActivity.this.findCachedViewById(ResourceIds.blur)).getLayoutParams();
                    float imgWidth = ((float) ThisUtils.pictureBitmap.getWidth());
                    float imgHeight = ((float) ThisUtils.pictureBitmap.getHeight());
                    float imgRatio = imgWidth / imgHeight;

                    FrameLayout pictureFrame = (FrameLayout) PsBlurActivity.this.findCachedViewById(ResourceIds.flPicture);
                    float frameWidth = pictureFrame.getWidth();
                    FrameLayout pictureFrame1 = (FrameLayout) PsBlurActivity.this.findCachedViewById(ResourceIds.flPicture);
                    int targetHeight;
                    // A wide image fills the frame's width: a 1080x1200 frame with a 4000x3000
                    // image gives 1080x810. A narrower image keeps the frame height, and a
                    // 3000x4000 image gets width 900.
                    if (imgRatio > frameWidth / pictureFrame1.getHeight()) {
                        FrameLayout widthFrame = (FrameLayout) PsBlurActivity.this.findCachedViewById(ResourceIds.flPicture);
                        layoutParams.width = widthFrame.getWidth();
                        FrameLayout heightFrame = (FrameLayout) PsBlurActivity.this.findCachedViewById(ResourceIds.flPicture);
                        targetHeight = (int) (heightFrame.getWidth() / imgRatio);
                    } else {
                        FrameLayout widthFrame = (FrameLayout) PsBlurActivity.this.findCachedViewById(ResourceIds.flPicture);
                        layoutParams.width = (int) (imgRatio * widthFrame.getHeight());
                        FrameLayout heightFrame = (FrameLayout) PsBlurActivity.this.findCachedViewById(ResourceIds.flPicture);
                        targetHeight = heightFrame.getHeight();
                    }

                    layoutParams.height = targetHeight;
                    BlurView blurView = (BlurView) PsBlurActivity.this.findCachedViewById(ResourceIds.blur);
                    blurView.setLayoutParams(layoutParams);
                    BlurView blurView1 = (BlurView) PsBlurActivity.this.findCachedViewById(ResourceIds.blur);
                    blurView1.setImageBitmap(ThisUtils.pictureBitmap);
                }
            });
            // 停止拖动时按进度设置虚化程度
            ((SeekBar) this.findCachedViewById(ResourceIds.sbSize)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                // The level is progress divided by 100 as a float, so 35 gives 0.35; it is applied
                // only on release, not while dragging.
                public void onStopTrackingTouch(SeekBar seekBar) {
                    BlurView view = ((BlurView) PsBlurActivity.this.findCachedViewById(ResourceIds.blur));
                    SeekBar s = (SeekBar) PsBlurActivity.this.findCachedViewById(ResourceIds.sbSize);
                    view.setBlurLevel((float) s.getProgress() / (float) 100);

                }
            });

            FrameLayout adFrame = (FrameLayout) this.findCachedViewById(ResourceIds.adContainer);
            this.showBannerAd(adFrame);

        }
    }

    /**
     * 保存虚化后的图片并返回
     */
    @Override
    public void onAdClosed() {
        super.onAdClosed();
        ((QMUITopBarLayout) findCachedViewById(ResourceIds.topBar)).post(new Runnable() {
            // Reads the view's bitmap and finishes directly on the UI thread, with no worker
            // thread or loader.
            public final void run() {
                BlurView view = (BlurView) PsBlurActivity.this.findCachedViewById(ResourceIds.blur);
                ThisUtils.pictureBitmap = view.getImageBitmap();
                PsBlurActivity.this.setResult(RESULT_OK);
                PsBlurActivity.this.finish();
            }
        });
    }

    /**
     * Looks each id up once and caches the result; a null result is stored but read back as a
     * miss, so a missing id calls findViewById again on every request.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * 页面布局
     *
     * @return R.layout.activity_ps_blur
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_blur;
    }


    /**
     * This is the confirm path, which delegates to exitWithAd in the base class.
     */
    public static final void applyBlurAndExit(PsBlurActivity psBlurActivity) {
        psBlurActivity.exitWithAd();
    }


}
