/*
 * Shows the shared picture in an adjustment screen where a radio group selects one of six settings
 * (brightness, contrast, exposure, saturation, sharpening, hue) and a two-line seek bar sets its
 * value. Each setting keeps its raw slider value in its own field. When the slider is released,
 * convertSeekValue records that value and maps it to a filter parameter, which
 * MagicImageView.adjust applies with the current filterType. Confirming while every value is still
 * at its start value just closes the screen. Otherwise it goes through exitWithAd, and onAdClosed
 * captures the filtered image on a worker thread, stores it in ThisUtils.pictureBitmap and
 * finishes with RESULT_OK.
 */
package com.valdania.picture.edit.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.net.ThisUtils;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.ads.BaseAdActivity;
import com.zero.magicshow.core.widget.MagicImageView;
import com.zero.magicshow.core.widget.TwoLineSeekBar;

import magic.filter.image.core.base.helper.FilterType;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.math.MathKt;

/**
 * 调整
 * PsAdjustActivity 是一个 [BaseAdActivity] 的类
 */
public final class PsAdjustActivity extends BaseAdActivity {
    /**
     * Maps view ids to views for findCachedViewById; created lazily on the first lookup.
     */
    private HashMap viewCache;
    /**
     * Filter passed to adjust when the slider is released; the radio listener changes it together
     * with the checked button, and it starts as BRIGHTNESS.
     */
    private FilterType filterType;
    /**
     * Raw slider values, one per setting, kept so that switching back to a setting restores its
     * slider position and label; all start at 0 except contrast, which starts at -50.
     */
    private float brightness;
    private float contrast;
    private float exposure;
    private float saturation;
    private float sharpness;
    private float hue;

    /**
     * 负责Toolbar，加广告和seekbar的监听
     * 无返回
     */
    @Override
    protected void initView() {
        ((QMUITopBarLayout) this.findCachedViewById(ResourceIds.topBar)).setTitle("调整");
        ((QMUITopBarLayout) this.findCachedViewById(ResourceIds.topBar)).addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                PsAdjustActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) this.findCachedViewById(ResourceIds.topBar)).addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // 所有数值仍为初始值时直接关闭
                if (contrast == -50 && exposure == 0F && saturation == 0F
                        && sharpness == 0F && brightness == 0F && hue == 0F) {
                    finish();
                } else {
                    // Any changed value goes through the base class's exitWithAd; the image itself
                    // is saved later in onAdClosed.
                    PsAdjustActivity.applyChanges(PsAdjustActivity.this);
                }
            }
        });
        // Without a bitmap there is nothing to edit, so the screen closes before the image, the ad
        // or the controls are set up.
        if (ThisUtils.pictureBitmap == null) {
            this.finish();
        } else {
            ((MagicImageView) this.findCachedViewById(ResourceIds.magicImage)).setZOrderOnTop(false);
            ((FrameLayout) this.findCachedViewById(ResourceIds.flPicture)).post(new Runnable() {
                // Deferred with post so the frame's width and height are read after the pending
                // layout pass instead of during initView.
                public final void run() {
                    // 按图片宽高比缩放，使其完整放入 fl_picture
                    ViewGroup.LayoutParams layoutParams = ((MagicImageView) PsAdjustActivity.this.findCachedViewById(ResourceIds.magicImage)).getLayoutParams();
                    float imgWidth = ThisUtils.pictureBitmap.getWidth();
                    float imgHeight = ((float) ThisUtils.pictureBitmap.getHeight());
                    float imgRatio = imgWidth / imgHeight;
                    FrameLayout pictureFrame = (FrameLayout) PsAdjustActivity.this.findCachedViewById(ResourceIds.flPicture);
                    float frameWidth = (float) pictureFrame.getWidth();
                    FrameLayout pictureFrame1 = (FrameLayout) PsAdjustActivity.this.findCachedViewById(ResourceIds.flPicture);
                    float frameHeight = pictureFrame1.getHeight();
                    float frameRatio = frameWidth / (float) frameHeight;

                    FrameLayout pictureFrame2 = (FrameLayout) PsAdjustActivity.this.findCachedViewById(ResourceIds.flPicture);
                    // Starts as the frame height, which the else branch keeps unchanged.
                    int targetHeight = pictureFrame2.getHeight();
                    // An image wider than the frame fills the frame's width and gets a derived
                    // height: a 1080x1200 frame (ratio 0.9) with a 4000x3000 image (1.33) gives
                    // 1080x810; a 3000x4000 image (0.75) keeps height 1200 and gets width
                    // 0.75*1200 = 900.
                    if (imgRatio > frameRatio) {
                        FrameLayout widthFrame = (FrameLayout) PsAdjustActivity.this.findCachedViewById(ResourceIds.flPicture);
                        FrameLayout heightFrame = (FrameLayout) PsAdjustActivity.this.findCachedViewById(ResourceIds.flPicture);
                        layoutParams.width = widthFrame.getWidth();
                        targetHeight = (int) ((float) heightFrame.getWidth() / imgRatio);

                    } else {
                        FrameLayout widthFrame2 = (FrameLayout) PsAdjustActivity.this.findCachedViewById(ResourceIds.flPicture);
                        layoutParams.width = (int) (imgRatio * (float) widthFrame2.getHeight());

                    }
                    layoutParams.height = targetHeight;
                    MagicImageView magicImageView = (MagicImageView) PsAdjustActivity.this.findCachedViewById(ResourceIds.magicImage);
                    magicImageView.setLayoutParams(layoutParams);
                    ((MagicImageView) PsAdjustActivity.this.findCachedViewById(ResourceIds.magicImage)).setImageBitmap(ThisUtils.pictureBitmap);
                    ((MagicImageView) PsAdjustActivity.this.findCachedViewById(ResourceIds.magicImage)).setFilter(FilterType.IMAGE_ADJUST);
                }
            });

            FrameLayout adFrame = (FrameLayout) this.findCachedViewById(ResourceIds.adContainer);
            this.showBannerAd(adFrame);

            // The controls are wired only in this branch, so they exist only when a bitmap is
            // present.
            setupAdjustControls();
        }

    }

    /**
     * 在后台线程截取调整后的图片，保存后返回
     */
    @Override
    public void onAdClosed() {
        // Runs the base handling first, then posts the save work to the UI queue through the top
        // bar.
        super.onAdClosed();
        ((QMUITopBarLayout) findCachedViewById(ResourceIds.topBar)).post(new Runnable() {
            public final void run() {

                // Shows the loader with an empty message while the capture runs.
                PsAdjustActivity.showLoadingMessage(PsAdjustActivity.this, "");
                // Kotlin's thread(start = true, isDaemon = false, no class loader, no name,
                // priority -1 for the default) starts the block at once.
                ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
                    public final void capture() {
                        try {
                            ((MagicImageView) PsAdjustActivity.this.findCachedViewById(ResourceIds.magicImage)).capture();
                            // After capture, the thread waits one second before it reads the
                            // bitmap back from the view.
                            Thread.sleep(1000);
                            MagicImageView magicImageView = (MagicImageView) PsAdjustActivity.this.findCachedViewById(ResourceIds.magicImage);
                            // Replaces the shared bitmap that initView loaded into the view.
                            ThisUtils.pictureBitmap = magicImageView.getBitmap();
                            // Hiding the loader, setting the result and finishing all run back on
                            // the UI thread.
                            PsAdjustActivity.this.runOnUiThread(new Runnable() {

                                public final void run() {
                                    PsAdjustActivity.hideLoading(PsAdjustActivity.this);
                                    PsAdjustActivity.this.setResult(RESULT_OK);
                                    PsAdjustActivity.this.finish();
                                }
                            });
                        } catch (Throwable thrown) {
                            // 原样抛出，不做包装（包括受检异常）
                            throw rethrow(thrown);
                        }
                    }

                    // Entry point that Kotlin's thread calls: it runs capture and returns Unit.
                    @Override
                    public Unit invoke() {
                        this.capture();
                        return Unit.INSTANCE;
                    }

                    // The cast to T is erased at run time, so the original throwable, checked or
                    // not, propagates from the worker thread unchanged; the RuntimeException
                    // return type lets the caller write throw rethrow(...).
                    @SuppressWarnings("unchecked")
                    private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                        throw (T) thrown;
                    }
                });
            }
        });
    }

    /**
     * Looks each id up once and caches the result, with the int boxed as the key; a null result is
     * stored but read back as a miss, so a missing id calls findViewById again on every request.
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
     * @return R.layout.activity_ps_adjust
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_adjust;
    }

    /**
     * 把0~100的进度映射到[min, max]
     *
     * @param progress
     * @param min
     * @param max
     * @return
     */

    private float scaleToRange(int progress, float min, float max) {
        // Linear map of 0 to 100 progress onto [min, max]: progress 70 on [-0.5, 0.5] gives -0.5 +
        // 1.0*70/100 = 0.2; progress outside 0 to 100 extends past the bounds.
        return min + (max - min) * progress / 100;
    }

    /**
     * 切换调整项时重置进度条，拖动进度条时实时预览
     */

    private void setupAdjustControls() {
        ((RadioGroup) this.findCachedViewById(ResourceIds.rgAdjust)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // For each setting the listener switches the filter, resets the bar, sets its range,
            // then restores that setting's stored value and label. Contrast passes -50 as the
            // third range argument, matching its start value, and the others pass 0. Unknown ids
            // leave everything as it was.
            public final void onCheckedChanged(RadioGroup group, int checkId) {
                switch (checkId) {

                    case R.id.rb_adjust_sharpening:
                        PsAdjustActivity.setFilterType(PsAdjustActivity.this, FilterType.SHARPEN);
                        ((TwoLineSeekBar) PsAdjustActivity.this.findCachedViewById(ResourceIds.twoLineSeekBar)).reset();
                        ((TwoLineSeekBar) PsAdjustActivity.this.findCachedViewById(ResourceIds.twoLineSeekBar)).setRange(-100, 100, 0, 1.0F);
                        TwoLineSeekBar twoLineSeekBar = (TwoLineSeekBar) PsAdjustActivity.this.findCachedViewById(ResourceIds.twoLineSeekBar);
                        twoLineSeekBar.setValue(sharpness);
                        TextView textView = (TextView) PsAdjustActivity.this.findCachedViewById(ResourceIds.tvAdjust);
                        textView.setText(String.valueOf(sharpness));
                        break;

                    case R.id.rb_adjust_hue:
                        PsAdjustActivity.setFilterType(PsAdjustActivity.this, FilterType.HUE);
                        ((TwoLineSeekBar) PsAdjustActivity.this.findCachedViewById(ResourceIds.twoLineSeekBar)).reset();
                        ((TwoLineSeekBar) PsAdjustActivity.this.findCachedViewById(ResourceIds.twoLineSeekBar)).setRange(0, 360, 0, 1.0F);
                        TwoLineSeekBar twoLineSeekBar1 = (TwoLineSeekBar) PsAdjustActivity.this.findCachedViewById(ResourceIds.twoLineSeekBar);
                        twoLineSeekBar1.setValue(hue);
                        TextView textView1 = (TextView) PsAdjustActivity.this.findCachedViewById(ResourceIds.tvAdjust);
                        textView1.setText(String.valueOf(hue));
                        break;
                    case R.id.rb_adjust_contrast:
                        PsAdjustActivity.setFilterType(PsAdjustActivity.this, FilterType.CONTRAST);
                        ((TwoLineSeekBar) PsAdjustActivity.this.findCachedViewById(ResourceIds.twoLineSeekBar)).reset();
                        ((TwoLineSeekBar) PsAdjustActivity.this.findCachedViewById(ResourceIds.twoLineSeekBar)).setRange(-100, 100, -50, 1.0F);
                        TwoLineSeekBar twoLineSeekBar2 = (TwoLineSeekBar) PsAdjustActivity.this.findCachedViewById(ResourceIds.twoLineSeekBar);
                        twoLineSeekBar2.setValue(contrast);
                        TextView textView2 = (TextView) PsAdjustActivity.this.findCachedViewById(ResourceIds.tvAdjust);
                        textView2.setText(String.valueOf(contrast));
                        break;

                    case R.id.rb_adjust_exposure:
                        PsAdjustActivity.setFilterType(PsAdjustActivity.this, FilterType.EXPOSURE);
                        ((TwoLineSeekBar) PsAdjustActivity.this.findCachedViewById(ResourceIds.twoLineSeekBar)).reset();
                        ((TwoLineSeekBar) PsAdjustActivity.this.findCachedViewById(ResourceIds.twoLineSeekBar)).setRange(-100, 100, 0, 1.0F);
                        TwoLineSeekBar twoLineSeekBar3 = (TwoLineSeekBar) PsAdjustActivity.this.findCachedViewById(ResourceIds.twoLineSeekBar);
                        twoLineSeekBar3.setValue(exposure);
                        TextView textView3 = (TextView) PsAdjustActivity.this.findCachedViewById(ResourceIds.tvAdjust);
                        textView3.setText(String.valueOf(exposure));
                        break;
                    case R.id.rb_adjust_saturation:
                        PsAdjustActivity.setFilterType(PsAdjustActivity.this, FilterType.SATURATION);
                        ((TwoLineSeekBar) PsAdjustActivity.this.findCachedViewById(ResourceIds.twoLineSeekBar)).reset();
                        ((TwoLineSeekBar) PsAdjustActivity.this.findCachedViewById(ResourceIds.twoLineSeekBar)).setRange(-100, 100, 0, 1.0F);
                        TwoLineSeekBar twoLineSeekBar4 = (TwoLineSeekBar) PsAdjustActivity.this.findCachedViewById(ResourceIds.twoLineSeekBar);
                        twoLineSeekBar4.setValue(saturation);
                        TextView textView4 = (TextView) PsAdjustActivity.this.findCachedViewById(ResourceIds.tvAdjust);
                        textView4.setText(String.valueOf(saturation));
                        break;
                    case R.id.rb_adjust_brightness:
                        PsAdjustActivity.setFilterType(PsAdjustActivity.this, FilterType.BRIGHTNESS);
                        ((TwoLineSeekBar) PsAdjustActivity.this.findCachedViewById(ResourceIds.twoLineSeekBar)).reset();
                        ((TwoLineSeekBar) PsAdjustActivity.this.findCachedViewById(ResourceIds.twoLineSeekBar)).setRange(-100, 100, 0, 1.0F);
                        TwoLineSeekBar twoLineSeekBar5 = (TwoLineSeekBar) PsAdjustActivity.this.findCachedViewById(ResourceIds.twoLineSeekBar);
                        twoLineSeekBar5.setValue(brightness);
                        TextView textView5 = (TextView) PsAdjustActivity.this.findCachedViewById(ResourceIds.tvAdjust);
                        textView5.setText(String.valueOf(brightness));
                        break;
                }

            }
        });
        ((RadioGroup) this.findCachedViewById(ResourceIds.rgAdjust)).check(R.id.rb_adjust_brightness);
        // The check call just before this runs after the listener is installed, so brightness is
        // set up as the first setting through that same listener.
        TwoLineSeekBar twoLineSeekBar = (TwoLineSeekBar) this.findCachedViewById(ResourceIds.twoLineSeekBar);
        twoLineSeekBar.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {


            // While dragging, only the label follows the value; the image is not changed.
            public void onSeekChanged(float deltaValue) {
                TextView textView6 = (TextView) PsAdjustActivity.this.findCachedViewById(ResourceIds.tvAdjust);
                textView6.setText(String.valueOf(deltaValue));
            }

            // On release the value is converted and applied with filterType, which matches the
            // checked button because the radio listener changes both together.
            public void onSeekStopped(float deltaValue) {
                ((MagicImageView) PsAdjustActivity.this.findCachedViewById(ResourceIds.magicImage)).adjust(convertSeekValue(deltaValue), filterType);
            }
        });
    }

    /**
     * 记录当前调整项的数值，并换算成滤镜参数
     *
     * @param deltaValue
     * @return
     */
    private float convertSeekValue(float deltaValue) {
        // Stores the raw value in the checked setting's field, then maps it; the -100 to 100
        // settings are first halved into progress 0 to 100.
        RadioGroup rgAdjust = (RadioGroup) this.findCachedViewById(ResourceIds.rgAdjust);
        switch (rgAdjust.getCheckedRadioButtonId()) {
            // Brightness 40 gives round(140/2) = 70, and then 0.2 on [-0.5, 0.5].
            case R.id.rb_adjust_brightness:
                brightness = deltaValue;
                // 映射到[-0.5, 0.5]

                int progress = MathKt.roundToInt((deltaValue + 100) / 2);
                return this.scaleToRange(progress, -0.5F, 0.5F);

            // The start value -50 gives progress 25, and then 4*25/100 = 1.0.
            case R.id.rb_adjust_contrast:
                contrast = deltaValue;
                progress = MathKt.roundToInt((deltaValue + 100) / 2);

                return this.scaleToRange(progress, 0F, 4F);

            // An exposure of 100 gives progress 100, and then 2.0; -100 gives -2.0.
            case R.id.rb_adjust_exposure:
                exposure = deltaValue;

                // 映射到[-2, 2]

                progress = MathKt.roundToInt((deltaValue + 100) / 2);
                return this.scaleToRange(progress, -2.0F, 2.0F);

            // Saturation -100 gives 0.0 and saturation 0 gives progress 50, which is 1.0.
            case R.id.rb_adjust_saturation:
                saturation = deltaValue;
                progress = MathKt.roundToInt((deltaValue + 100) / 2);
                return this.scaleToRange(progress, 0F, 2F);

            // Sharpness 0 gives progress 50, which lands on 0.0 in the middle of [-4, 4].
            case R.id.rb_adjust_sharpening:
                sharpness = deltaValue;

                progress = MathKt.roundToInt((deltaValue + 100) / 2);

                return this.scaleToRange(progress, -4.0F, 4.0F);

            // Hue is scaled down to progress and back up, so the output moves in steps of 3.6: 100
            // gives round(27.78) = 28, and then 100.8.
            case R.id.rb_adjust_hue:
                // 映射到[0, 360]
                hue = deltaValue;
                progress = MathKt.roundToInt((100 * deltaValue) / 360);
                return this.scaleToRange(progress, 0F, 360F);

            // With no checked button, nothing is stored and 0 is returned.
            default:
                return 0.0F;
        }
    }

    /**
     * The static helpers that follow each forward to one private member of the given instance.
     */
    public static final float mapSeekValue(PsAdjustActivity psAdjustActivity, float deltaValue) {
        return psAdjustActivity.convertSeekValue(deltaValue);
    }

    public static final float getBrightness(PsAdjustActivity psAdjustActivity) {
        return psAdjustActivity.brightness;
    }

    public static final float getContrast(PsAdjustActivity psAdjustActivity) {
        return psAdjustActivity.contrast;
    }

    public static final float getExposure(PsAdjustActivity psAdjustActivity) {
        return psAdjustActivity.exposure;
    }

    public static final float getHue(PsAdjustActivity psAdjustActivity) {
        return psAdjustActivity.hue;
    }

    public static final float getSaturation(PsAdjustActivity psAdjustActivity) {
        return psAdjustActivity.saturation;
    }

    public static final float getSharpness(PsAdjustActivity psAdjustActivity) {
        return psAdjustActivity.sharpness;
    }

    public static final FilterType getFilterType(PsAdjustActivity psAdjustActivity) {
        return psAdjustActivity.filterType;
    }

    public static final void hideLoading(PsAdjustActivity psAdjustActivity) {
        psAdjustActivity.hideLoading();
    }


    public static final void setFilterType(PsAdjustActivity psAdjustActivity, FilterType filterType) {
        psAdjustActivity.filterType = filterType;
    }

    public static final void showLoadingMessage(PsAdjustActivity psAdjustActivity, String msg) {
        psAdjustActivity.showLoading(msg);
    }

    /**
     * This is the confirm path, which delegates to exitWithAd in the base class.
     */
    public static final void applyChanges(PsAdjustActivity psAdjustActivity) {
        psAdjustActivity.exitWithAd();
    }

    /**
     * Contrast -50 is the value the confirm button compares against and the contrast bar's third
     * range argument; BRIGHTNESS matches the button checked in setupAdjustControls.
     */
    public PsAdjustActivity() {
        this.filterType = FilterType.BRIGHTNESS;
        this.contrast = -50.0F;
        this.brightness = 0.0F;
        this.exposure = 0.0F;
        this.saturation = 0.0F;
        this.sharpness = 0.0F;
        this.hue = 0.0F;
    }

}
