/*
 * Lets the user crop one picture, taken either from a "Picture" string extra that Glide loads or,
 * when there is no extra, from the shared ThisUtils.pictureBitmap. Both paths leave the bitmap in
 * ThisUtils.pictureBitmap before fitCropImage sizes the crop view, so that method must not run any
 * earlier. The confirm button calls exitWithAd, and the crop itself is taken in onAdClosed. With
 * an extra, the crop goes to ThisUtils.secondBitmap and the save screen opens, and an OK result
 * from it closes this screen. Without one, the crop overwrites ThisUtils.pictureBitmap and this
 * screen finishes with RESULT_OK. The pictureFromExtra flag, set in loadPicture, picks the path at
 * both ends.
 */
package com.valdania.picture.edit.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.ads.BaseAdActivity;
import com.valdania.picture.edit.net.ThisUtils;
import com.zero.magicshow.crop.CropImageView;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

/**
 * @ Describe: 裁剪
 */
public final class PsCropActivity extends BaseAdActivity {

    /**
     * Single shared entry point; the private constructor means callers open the screen through
     * this instance.
     */
    public static final Starter starter = new Starter();

    /**
     * Lookup cache for findCachedViewById, keyed by view id as an Integer; created on first use.
     */
    private HashMap viewCache;

    /**
     * True only when a non-empty "Picture" extra was given; set by loadPicture and read by
     * initView and onAdClosed to choose the picture source and the commit path.
     */
    private boolean pictureFromExtra;
    /**
     * Registered only when an extra is present, so it stays null otherwise; onAdClosed checks for
     * null before launching.
     */
    private ActivityResultLauncher<Intent> cropLauncher;

    public static final class Starter {
        private Starter() {
        }

        /**
         * Passes the picture string under the "Picture" key, the same key loadPicture reads. A
         * null context is ignored and nothing starts; a null picture is still passed and then
         * counts as absent.
         */
        public final void start(Context context, String picture) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, PsCropActivity.class, new Pair[]{TuplesKt.to("Picture", picture)});
            }
        }
    }

    /**
     * A null or empty "Picture" extra counts as absent, and then nothing is registered or loaded
     * here; initView falls back to the shared bitmap.
     */
    private void loadPicture() {
        String picture = getIntent().getStringExtra("Picture");
        boolean isEmpty = picture == null || picture.length() == 0;
        boolean hasPicture = !isEmpty;
        this.pictureFromExtra = hasPicture;
        if (!isEmpty) {
            this.cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public final void onActivityResult(ActivityResult it) {
                    // This screen closes only when the save screen
                    // reports success; any other result leaves the crop open for another try.
                    if (it.getResultCode() == RESULT_OK) {
                        PsCropActivity.this.finish();
                    }
                }
            });
            // The loading indicator stays up until one of the two callbacks below hides it.
            showLoading("");
            RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap();
            requestBuilder.load(picture);
            requestBuilder.into(new CustomTarget<Bitmap>() {
                @Override
                public void onLoadCleared(Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // On failure the shared bitmap is left as it was and fitCropImage is not
                    // called, so the crop view gets no image and only the error tip shows.
                    super.onLoadFailed(errorDrawable);
                    PsCropActivity.this.hideLoading();
                    PsCropActivity psCropActivity = PsCropActivity.this;
                    psCropActivity.showErrorTip((QMUITopBarLayout) psCropActivity.findCachedViewById(ResourceIds.topBar), "图片错误");
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    PsCropActivity.this.hideLoading();
                    // Stored in the shared field first because fitCropImage reads both the size
                    // and the pixels from there.
                    ThisUtils.pictureBitmap = resource;
                    PsCropActivity.this.fitCropImage();
                }
            });
        }
    }

    // Sizes the crop view to the picture's aspect ratio so that it fits inside the picture frame.
    private void fitCropImage() {
        ((FrameLayout) findCachedViewById(ResourceIds.flPicture)).post(new Runnable() {
            @Override
            public final void run() {
                // Runs from the frame's post queue, so the frame's width and height are read when
                // the runnable runs rather than during setup; a frame height of 0 would make the
                // frame ratio infinite and send the code to the second branch with a width of 0.
                PsCropActivity psCropActivity = PsCropActivity.this;
                int cropImageId = ResourceIds.cropImage;
                ImageView crop_image = (CropImageView) psCropActivity.findCachedViewById(cropImageId);
                ViewGroup.LayoutParams layoutParams = crop_image.getLayoutParams();
                Bitmap pictureBitmap = ThisUtils.pictureBitmap;
                float pictureWidth = pictureBitmap.getWidth();
                Bitmap pictureBitmap2 = ThisUtils.pictureBitmap;
                // Aspect is width over height in float, so a 2000x1000 picture gives 2.0.
                float pictureAspect = pictureWidth / pictureBitmap2.getHeight();
                PsCropActivity psCropActivity2 = PsCropActivity.this;
                int pictureFrameId = ResourceIds.flPicture;
                FrameLayout fl_picture = (FrameLayout) psCropActivity2.findCachedViewById(pictureFrameId);
                float frameWidth = fl_picture.getWidth();
                FrameLayout fl_picture3 = (FrameLayout) PsCropActivity.this.findCachedViewById(pictureFrameId);
                // A picture proportionally wider than the frame fills the frame's width. For
                // example, aspect 2.0 in a 1000x1500 frame (ratio 0.667) gets 1000 wide and 1000 /
                // 2.0 = 500 high.
                if (pictureAspect > frameWidth / fl_picture3.getHeight()) {
                    FrameLayout fl_picture4 = (FrameLayout) PsCropActivity.this.findCachedViewById(pictureFrameId);
                    layoutParams.width = fl_picture4.getWidth();
                    FrameLayout fl_picture5 = (FrameLayout) PsCropActivity.this.findCachedViewById(pictureFrameId);
                    layoutParams.height = (int) (fl_picture5.getWidth() / pictureAspect);
                } else {
                    // Otherwise it fills the height. For example, a 1000x2000 picture (aspect 0.5)
                    // in the same frame gets 0.5 * 1500 = 750 wide and 1500 high; the int casts
                    // drop any fraction.
                    FrameLayout fl_picture6 = (FrameLayout) PsCropActivity.this.findCachedViewById(pictureFrameId);
                    layoutParams.width = (int) (pictureAspect * fl_picture6.getHeight());
                    FrameLayout fl_picture7 = (FrameLayout) PsCropActivity.this.findCachedViewById(pictureFrameId);
                    layoutParams.height = fl_picture7.getHeight();
                }
                ImageView crop_image2 = (CropImageView) PsCropActivity.this.findCachedViewById(cropImageId);
                crop_image2.setLayoutParams(layoutParams);
                ((CropImageView) PsCropActivity.this.findCachedViewById(cropImageId)).setImageBitmap(ThisUtils.pictureBitmap);
            }
        });
    }

    /**
     * Sets up the bar buttons, then the picture source, then the ratio choices and the banner. The
     * left button closes without setting a result, and the right one leaves the commit to
     * onAdClosed.
     */
    @Override
    protected void initView() {
        ((QMUITopBarLayout) findCachedViewById(ResourceIds.topBar)).setTitle("裁剪");
        ((QMUITopBarLayout) findCachedViewById(ResourceIds.topBar)).addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PsCropActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) findCachedViewById(ResourceIds.topBar)).addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PsCropActivity.this.exitWithAd();
            }
        });
        // Must run before the flag check below, since it is what sets pictureFromExtra.
        loadPicture();
        if (!this.pictureFromExtra) {
            // With no extra and no shared bitmap there is nothing to crop, so the screen closes
            // and returns before the ratio listener and banner are set up.
            if (ThisUtils.pictureBitmap == null) {
                finish();
                return;
            }
            fitCropImage();
        }
        ((RadioGroup) findCachedViewById(ResourceIds.rgCrop)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // rb_crop1 frees the crop frame. The other five fix it to 10:10 (square), 4:3,
                // 4:5, 3:2 and 2:1, width to height. Any other id changes nothing.
                switch (checkedId) {
                    case R.id.rb_crop1:
                        ((CropImageView) PsCropActivity.this.findCachedViewById(ResourceIds.cropImage)).setFixedAspectRatio(false);
                        return;
                    case R.id.rb_crop2:
                        ((CropImageView) PsCropActivity.this.findCachedViewById(ResourceIds.cropImage)).setFixedAspectRatio(true);
                        ((CropImageView) PsCropActivity.this.findCachedViewById(ResourceIds.cropImage)).setAspectRatio(10, 10);
                        return;
                    case R.id.rb_crop3:
                        ((CropImageView) PsCropActivity.this.findCachedViewById(ResourceIds.cropImage)).setFixedAspectRatio(true);
                        ((CropImageView) PsCropActivity.this.findCachedViewById(ResourceIds.cropImage)).setAspectRatio(4, 3);
                        return;
                    case R.id.rb_crop4:
                        ((CropImageView) PsCropActivity.this.findCachedViewById(ResourceIds.cropImage)).setFixedAspectRatio(true);
                        ((CropImageView) PsCropActivity.this.findCachedViewById(ResourceIds.cropImage)).setAspectRatio(4, 5);
                        return;
                    case R.id.rb_crop5:
                        ((CropImageView) PsCropActivity.this.findCachedViewById(ResourceIds.cropImage)).setFixedAspectRatio(true);
                        ((CropImageView) PsCropActivity.this.findCachedViewById(ResourceIds.cropImage)).setAspectRatio(3, 2);
                        return;
                    case R.id.rb_crop6:
                        ((CropImageView) PsCropActivity.this.findCachedViewById(ResourceIds.cropImage)).setFixedAspectRatio(true);
                        ((CropImageView) PsCropActivity.this.findCachedViewById(ResourceIds.cropImage)).setAspectRatio(2, 1);
                        return;
                    default:
                        return;
                }
            }
        });
        showBannerAd((FrameLayout) findCachedViewById(ResourceIds.adContainer));
    }

    /**
     * Takes the crop from the crop view's current selection via getCroppedImage, on one of the two
     * paths chosen by pictureFromExtra.
     */
    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        ((QMUITopBarLayout) findCachedViewById(ResourceIds.topBar)).post(new Runnable() {
            @Override
            public final void run() {
                // A picture passed in by intent goes on to the save screen; otherwise the crop replaces the edited picture.
                if (PsCropActivity.this.pictureFromExtra) {
                    CropImageView crop_image = (CropImageView) PsCropActivity.this.findCachedViewById(ResourceIds.cropImage);
                    ThisUtils.secondBitmap = crop_image.getCroppedImage();
                    ActivityResultLauncher launcher = PsCropActivity.this.cropLauncher;
                    // Without a registered launcher nothing opens and the screen stays up, though
                    // the cropped bitmap has already been stored.
                    if (launcher != null) {
                        launcher.launch(new Intent(PsCropActivity.this, PsSaveActivity.class));
                        return;
                    }
                    return;
                }
                CropImageView crop_image2 = (CropImageView) PsCropActivity.this.findCachedViewById(ResourceIds.cropImage);
                ThisUtils.pictureBitmap = crop_image2.getCroppedImage();
                // RESULT_OK tells the caller that the shared picture now holds the crop.
                PsCropActivity.this.setResult(RESULT_OK);
                PsCropActivity.this.finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_crop;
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
