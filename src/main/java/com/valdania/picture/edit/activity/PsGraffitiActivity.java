/*
 * Lets the user draw or erase over the shared ThisUtils.pictureBitmap and then merges the drawing
 * into it. initView closes at once if there is no shared bitmap. Otherwise layoutGraffiti sizes
 * the picture and lays a GraffitiView of the same size over it, and initControls wires the color,
 * size, undo and brush/eraser controls to that view. Confirming with nothing drawn just closes.
 * After a drawing, exitWithAd is called, and onAdClosed writes the merged bitmap back to
 * ThisUtils.pictureBitmap and finishes with RESULT_OK.
 */
package com.valdania.picture.edit.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.ads.BaseAdActivity;
import com.valdania.picture.edit.net.ImageUtils;
import com.valdania.picture.edit.net.ThisUtils;
import com.valdania.picture.edit.view.ColorPickerView;
import com.zero.magicshow.widget.GraffitiView;

import java.util.HashMap;

/**
 * @ Describe: 涂鸦
 */
public final class PsGraffitiActivity extends BaseAdActivity {
    /**
     * Lookup cache for findCachedViewById, keyed by view id as an Integer; created on first use.
     */
    private HashMap viewCache;


    /**
     * Starting brush color, pure cyan. It is used both as the middle entry of the color list and
     * as the drawing view's first color.
     */
    private final int paintColor = Color.rgb(0, 255, 255);

    /**
     * Hooks every control to the drawing view. Color applies to the brush; the seek bar applies to
     * whichever of brush or eraser is active when a drag ends.
     */
    private void initControls() {
        ((ColorPickerView) findCachedViewById(ResourceIds.colorPicker)).setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
            @Override
            public void onStartTrackingTouch(ColorPickerView colorPicker) {
            }

            @Override
            public void onStopTrackingTouch(ColorPickerView colorPicker) {
            }

            @Override
            public void onColorChanged(ColorPickerView colorPicker, int color) {
                ((ColorPickerView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.colorList)).setColors(Color.BLACK, color, Color.WHITE);
                // A pick on the big picker rebuilds the three-entry list with black and white at
                // the ends and the pick in the middle, then the drawing view takes the list's
                // current color.
                GraffitiView psGraffiti = (GraffitiView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.graffiti);
                ColorPickerView color_list = (ColorPickerView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.colorList);
                psGraffiti.setColor(color_list.getColor());
            }
        });
        ColorPickerView color_list = (ColorPickerView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.colorList);
        // Seeded with the starting color, so the list matches the brush color that layoutGraffiti
        // sets.
        color_list.setColors(Color.BLACK, this.paintColor, Color.WHITE);
        ((ColorPickerView) findCachedViewById(ResourceIds.colorList)).setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
            @Override
            public void onStartTrackingTouch(ColorPickerView colorPicker) {
            }

            @Override
            public void onStopTrackingTouch(ColorPickerView colorPicker) {
            }

            @Override
            public void onColorChanged(ColorPickerView colorPicker, int color) {
                ((GraffitiView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.graffiti)).setColor(color);
            }
        });
        ((SeekBar) findCachedViewById(ResourceIds.sbSize)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint({"SetTextI18n"})
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows progress plus 5, so the smallest size is 5: progress 0 shows "5"
                // and progress 15 shows "20". No width changes here.
                TextView tv_size = (TextView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.tvSize);
                tv_size.setText(String.valueOf(progress + 5));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The width is applied only when a drag ends, to the eraser or the brush depending
                // on the current mode, with the same +5 offset as the label; progress 15 sets
                // 20.0.
                GraffitiView graffiti = (GraffitiView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.graffiti);
                if (graffiti.isEraser()) {
                    GraffitiView graffiti2 = (GraffitiView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.graffiti);
                    SeekBar sb_size = (SeekBar) PsGraffitiActivity.this.findCachedViewById(ResourceIds.sbSize);
                    graffiti2.setEraserWidth(((float) sb_size.getProgress()) + 5.0f);
                    return;
                }
                GraffitiView graffiti3 = (GraffitiView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.graffiti);
                SeekBar sb_size2 = (SeekBar) PsGraffitiActivity.this.findCachedViewById(ResourceIds.sbSize);
                graffiti3.setGraffitiWidth(((float) sb_size2.getProgress()) + 5.0f);
            }
        });
        ((QMUIAlphaImageButton) findCachedViewById(ResourceIds.btnUndo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ((GraffitiView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.graffiti)).undo();
            }
        });
        ((RadioGroup) findCachedViewById(ResourceIds.rgGraffiti)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public final void onCheckedChanged(RadioGroup radioGroup, int it) {
                // Both mode cases pick the seek bar and the newly active mode's stored width, then
                // share the single setProgress after the switch.
                SeekBar sb_size;
                float graffitiWidth;
                switch (it) {
                    // Drawing mode shows both pickers and turns the eraser off.
                    case R.id.rb_graffiti1:
                        ColorPickerView color_picker = (ColorPickerView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.colorPicker);
                        color_picker.setVisibility(View.VISIBLE);
                        ColorPickerView color_list = (ColorPickerView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.colorList);
                        color_list.setVisibility(View.VISIBLE);
                        GraffitiView graffiti = (GraffitiView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.graffiti);
                        graffiti.setEraser(false);
                        sb_size = (SeekBar) PsGraffitiActivity.this.findCachedViewById(ResourceIds.sbSize);
                        GraffitiView graffiti2 = (GraffitiView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.graffiti);
                        graffitiWidth = graffiti2.getGraffitiWidth();
                        break;
                    // Eraser mode hides the pickers with INVISIBLE, so they keep their space and
                    // the layout does not shift.
                    case R.id.rb_graffiti2:
                        ColorPickerView color_picker2 = (ColorPickerView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.colorPicker);
                        color_picker2.setVisibility(View.INVISIBLE);
                        ColorPickerView color_list2 = (ColorPickerView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.colorList);
                        color_list2.setVisibility(View.INVISIBLE);
                        GraffitiView graffiti3 = (GraffitiView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.graffiti);
                        graffiti3.setEraser(true);
                        sb_size = (SeekBar) PsGraffitiActivity.this.findCachedViewById(ResourceIds.sbSize);
                        GraffitiView graffiti4 = (GraffitiView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.graffiti);
                        graffitiWidth = graffiti4.getEraserWidth();
                        break;
                    default:
                        return;
                }
                // Moves the seek bar to the mode's stored width minus the +5 offset, so an eraser
                // width of 30 gives progress 25. This updates the label but not the width, which
                // is only written when a drag ends.
                sb_size.setProgress(((int) graffitiWidth) - 5);
            }
        });
    }

    // Fits the image to the frame keeping the picture's aspect ratio and lays the drawing view over it.
    private void layoutGraffiti() {
        ((FrameLayout) findCachedViewById(ResourceIds.flPicture)).post(new Runnable() {
            @Override
            public final void run() {
                // Runs from the frame's post queue, so the frame's size is read when the runnable
                // runs rather than during setup.
                ImageView image = (ImageView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.image);
                ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                Bitmap pictureBitmap = ThisUtils.pictureBitmap;
                float pictureWidth = pictureBitmap.getWidth();
                Bitmap pictureBitmap2 = ThisUtils.pictureBitmap;
                // Aspect is width over height in float, so a 1200x800 picture gives 1.5.
                float pictureAspect = pictureWidth / pictureBitmap2.getHeight();
                FrameLayout fl_picture = (FrameLayout) PsGraffitiActivity.this.findCachedViewById(ResourceIds.flPicture);
                float frameWidth = fl_picture.getWidth();
                FrameLayout fl_picture3 = (FrameLayout) PsGraffitiActivity.this.findCachedViewById(ResourceIds.flPicture);
                // A picture proportionally wider than the frame fills the frame's width. For
                // example, aspect 1.5 in a 900x1200 frame (ratio 0.75) gets 900 wide and 900 / 1.5
                // = 600 high.
                if (pictureAspect > frameWidth / fl_picture3.getHeight()) {
                    FrameLayout fl_picture4 = (FrameLayout) PsGraffitiActivity.this.findCachedViewById(ResourceIds.flPicture);
                    layoutParams.width = fl_picture4.getWidth();
                    FrameLayout fl_picture5 = (FrameLayout) PsGraffitiActivity.this.findCachedViewById(ResourceIds.flPicture);
                    layoutParams.height = (int) (fl_picture5.getWidth() / pictureAspect);
                } else {
                    // Otherwise it fills the height. For example, a 600x1200 picture (aspect 0.5)
                    // in the same frame gets 0.5 * 1200 = 600 wide and 1200 high; the int casts
                    // drop any fraction.
                    FrameLayout fl_picture6 = (FrameLayout) PsGraffitiActivity.this.findCachedViewById(ResourceIds.flPicture);
                    layoutParams.width = (int) (pictureAspect * fl_picture6.getHeight());
                    FrameLayout fl_picture7 = (FrameLayout) PsGraffitiActivity.this.findCachedViewById(ResourceIds.flPicture);
                    layoutParams.height = fl_picture7.getHeight();
                }
                ImageView image2 = (ImageView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.image);
                image2.setLayoutParams(layoutParams);
                ((ImageView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.image)).setImageBitmap(ThisUtils.pictureBitmap);
                // The drawing view gets exactly the image's width and height, so the stroke layer
                // and the picture share one size.
                GraffitiView graffiti = (GraffitiView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.graffiti);
                ViewGroup.LayoutParams layoutParams2 = graffiti.getLayoutParams();
                layoutParams2.width = layoutParams.width;
                layoutParams2.height = layoutParams.height;
                GraffitiView graffiti2 = (GraffitiView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.graffiti);
                graffiti2.setLayoutParams(layoutParams2);
                GraffitiView graffiti3 = (GraffitiView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.graffiti);
                // The drawing view becomes visible only after it is sized, and it takes the
                // starting color here.
                graffiti3.setVisibility(View.VISIBLE);
                GraffitiView graffiti4 = (GraffitiView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.graffiti);
                graffiti4.setColor(PsGraffitiActivity.this.paintColor);
            }
        });
    }


    /**
     * Builds the bar buttons first, then checks for a picture before laying out and wiring the
     * controls. The left button closes without setting a result.
     */
    @Override
    protected void initView() {
        ((QMUITopBarLayout) findCachedViewById(ResourceIds.topBar)).setTitle("涂鸦");
        ((QMUITopBarLayout) findCachedViewById(ResourceIds.topBar)).addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PsGraffitiActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) findCachedViewById(ResourceIds.topBar)).addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                GraffitiView graffiti = (GraffitiView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.graffiti);
                // Confirming without any strokes finishes with no result and leaves the shared
                // picture unchanged; only after drawing does it go through exitWithAd.
                if (graffiti.isDrawn()) {
                    PsGraffitiActivity.this.exitWithAd();
                } else {
                    PsGraffitiActivity.this.finish();
                }
            }
        });
        // With no picture to draw on, the screen closes before layout, controls and banner are set
        // up; layoutGraffiti would otherwise read a null bitmap.
        if (ThisUtils.pictureBitmap == null) {
            finish();
            return;
        }
        // layoutGraffiti only posts its work, so the sizing and the starting color land after
        // initControls has returned.
        layoutGraffiti();
        initControls();
        showBannerAd((FrameLayout) findCachedViewById(ResourceIds.adContainer));
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        ((QMUITopBarLayout) findCachedViewById(ResourceIds.topBar)).post(new Runnable() {
            @Override
            public final void run() {
                // Combines the current picture with the stroke layer from getPaintBit through
                // ImageUtils.mergeBitmap, and stores the result as the new shared picture before
                // reporting RESULT_OK.
                Bitmap pictureBitmap = ThisUtils.pictureBitmap;
                GraffitiView graffiti = (GraffitiView) PsGraffitiActivity.this.findCachedViewById(ResourceIds.graffiti);
                ThisUtils.pictureBitmap = ImageUtils.mergeBitmap(pictureBitmap, graffiti.getPaintBit());
                PsGraffitiActivity.this.setResult(RESULT_OK);
                PsGraffitiActivity.this.finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_graffiti;
    }


    /**
     * Calls findViewById only on the first request for an id and returns the cached view after
     * that. A null result is stored as null and so reads as a miss, and that id is looked up again
     * on every call.
     */
    public View findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            view = findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }
}
