/*
 * Composes a canvas around the picture held in ThisUtils.pictureBitmap, using the settings in the
 * ParamsModel passed under "Model": aspect ratio, padding, frame overlay, mask color and an
 * optional background image. The activity finishes at once if the model or the bitmap is missing.
 * The two color pickers and the background menu change that same model in place. When the ad
 * closes, onAdClosed returns the changed model under the same key with result code 1. A loaded
 * background lowers the mask alpha to 0.3, and removing the background sets it back to 1.
 */
package com.valdania.picture.edit.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.valdania.picture.edit.R
import com.valdania.picture.edit.ResourceIds
import com.valdania.picture.edit.ads.BaseAdActivity
import com.valdania.picture.edit.entity.MediaModel
import com.valdania.picture.edit.entity.ParamsModel
import com.valdania.picture.edit.entity.PickerMediaParameter
import com.valdania.picture.edit.net.ImageUtils
import com.valdania.picture.edit.net.ThisUtils
import com.valdania.picture.edit.view.ColorPickerView
import com.valdania.picture.edit.view.PickerMediaContract

/**
 * 画布编辑
 */
class SpaceCanvasActivity : BaseAdActivity() {

    /**
     * Set in initView before any listener can run. The pickers, the background menu and the result
     * returned in onAdClosed all change or read this one instance.
     */
    private lateinit var mModel: ParamsModel
    /**
     * Middle stop of the list picker until the canvas picker first reports a color.
     */
    private val defaultColor = Color.rgb(0, 255, 255)
    override fun getLayoutId() = R.layout.activity_space_canvas
    override fun initView() {
        findViewById<QMUITopBarLayout>(ResourceIds.topbar).setTitle("画布")
        findViewById<QMUITopBarLayout>(ResourceIds.topbar)
            .addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image)
            .setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(ResourceIds.topbar)
            .addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image)
            .setOnClickListener { exitWithAd() }
        // The return is needed: it stops initView before the later lines read mModel while it is
        // still unset.
        mModel = intent.getParcelableExtra("Model") ?: run { finish(); return }
        if (ThisUtils.pictureBitmap == null) {
            finish(); return
        }
        // Posted so that the frame has been measured, because its width and height read as 0
        // before layout.
        findViewById<FrameLayout>(ResourceIds.fl_picture).post {
            val layoutParams = findViewById<FrameLayout>(ResourceIds.fl_picture).layoutParams
            val pictureRatio = ThisUtils.pictureBitmap!!.width.toFloat() / ThisUtils.pictureBitmap!!.height
            val frameRatio = findViewById<FrameLayout>(ResourceIds.fl_picture).width.toFloat() / findViewById<FrameLayout>(ResourceIds.fl_picture).height
            // Fits the picture inside the frame while keeping its ratio. For example, a 2000x1000
            // picture (ratio 2.0) in a 1000x800 frame (ratio 1.25) is wider, so it becomes
            // 1000x500. A 500x1000 picture (ratio 0.5) in the same frame becomes 400x800.
            if (pictureRatio > frameRatio) {
                //以宽度为基准
                layoutParams.width = findViewById<FrameLayout>(ResourceIds.fl_picture).width
                layoutParams.height = (findViewById<FrameLayout>(ResourceIds.fl_picture).width / pictureRatio).toInt()
            } else {
                //以高度为基准
                layoutParams.width = (pictureRatio * findViewById<FrameLayout>(ResourceIds.fl_picture).height).toInt()
                layoutParams.height = findViewById<FrameLayout>(ResourceIds.fl_picture).height
            }
            findViewById<FrameLayout>(ResourceIds.fl_picture).layoutParams = layoutParams
            findViewById<ImageView>(ResourceIds.iv_picture).setImageBitmap(ThisUtils.pictureBitmap)
        }
        // Any other ratio string, such as "16:9", becomes the container's ConstraintLayout
        // dimension ratio. The cast requires the container's parent to be a ConstraintLayout.
        if (mModel.ratio != "1:1") {
            val params = findViewById<FrameLayout>(ResourceIds.fl_container).layoutParams as ConstraintLayout.LayoutParams
            params.dimensionRatio = mModel.ratio
            findViewById<FrameLayout>(ResourceIds.fl_container).layoutParams = params
        }
        // Horizontal padding goes on the left and right, and vertical padding on the top and
        // bottom. Padding is left untouched when both values are 0 or less.
        if (mModel.paddingV > 0 || mModel.paddingH > 0) {
            findViewById<FrameLayout>(ResourceIds.fl_picture).setPadding(mModel.paddingH, mModel.paddingV, mModel.paddingH, mModel.paddingV)
        }
        if (!mModel.bg.isNullOrEmpty()) {
            loadBackground()
        }
        // -1 marks that no frame is chosen. Otherwise mModel.frame is used as a drawable resource
        // id.
        if (mModel.framePosition != -1) {
            findViewById<ImageView>(ResourceIds.frame).visibility = View.VISIBLE
            findViewById<ImageView>(ResourceIds.frame).setImageResource(mModel.frame)
        }
        findViewById<View>(ResourceIds.v_mask).setBackgroundColor(mModel.maskColor)
        // Feeds the list picker. The chosen color becomes its middle stop between black and white,
        // and the mask then takes the color read back from the list picker, not the raw pick.
        findViewById<ColorPickerView>(ResourceIds.color_picker_mask_canvas).setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(picker: ColorPickerView?, color: Int) {
                findViewById<ColorPickerView>(ResourceIds.color_list).setColors(Color.BLACK, color, Color.WHITE)
                mModel.maskColor = findViewById<ColorPickerView>(ResourceIds.color_list).color
                findViewById<View>(ResourceIds.v_mask).setBackgroundColor(mModel.maskColor)
            }

            override fun onStartTrackingTouch(picker: ColorPickerView?) {
            }

            override fun onStopTrackingTouch(picker: ColorPickerView?) {
            }

        })
        findViewById<ColorPickerView>(ResourceIds.color_list).setColors(Color.BLACK, defaultColor, Color.WHITE)
        findViewById<ColorPickerView>(ResourceIds.color_list).setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(picker: ColorPickerView?, color: Int) {
                // A pick on the list picker sets the mask color directly.
                mModel.maskColor = color
                findViewById<View>(ResourceIds.v_mask).setBackgroundColor(mModel.maskColor)
            }

            override fun onStartTrackingTouch(picker: ColorPickerView?) {
            }

            override fun onStopTrackingTouch(picker: ColorPickerView?) {
            }

        })
        // Registered during initView, before the activity is started, as the result API requires.
        // Only the first picked item is used, and a picked image replaces any current background.
        val pickMedia = registerForActivityResult(PickerMediaContract()) { result ->
            if (result.isPicker) {
                // Assumes resultData holds at least one item and that the first item is a
                // MediaModel.
                val mediaModel = result.resultData[0] as MediaModel
                mModel.bg = mediaModel.path
                loadBackground()
            }
        }
        // The listener holds the activity and the launcher, so the menu dialog can pick a new
        // background again or clear it.
        findViewById<QMUIAlphaImageButton>(ResourceIds.btn_bg).setOnClickListener(BgClickListener(this, pickMedia))
        showBannerAd(findViewById<FrameLayout>(ResourceIds.adViewLayout))
    }

    /**
     * 图片设置画布背景图
     */
    private class BgClickListener(private val activity: SpaceCanvasActivity, private val launcher: ActivityResultLauncher<PickerMediaParameter>) : View.OnClickListener {
        override fun onClick(view: View?) {
            // With no background set, the picker opens straight away. Otherwise a two-item menu is
            // shown first.
            if (activity.mModel.bg.isNullOrEmpty()) {
                launcher.launch(PickerMediaParameter())
            } else {
                val builder = QMUIDialog.MenuDialogBuilder(activity)
                builder.addItems(arrayOf("重选画布背景", "移除当前背景"), DialogItemClickListener(this))
                builder.show()
            }
        }

        /** 设置画布背景图 */
        private class DialogItemClickListener(private val bgListener: BgClickListener) : DialogInterface.OnClickListener {
            /**
             * Index 0 opens the picker again. Any other index clears the background: the model's
             * bg is set to null, the image is hidden, and the mask goes back to full opacity.
             */
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
                if (which == 0) {
                    bgListener.launcher.launch(PickerMediaParameter())
                } else {
                    bgListener.activity.mModel.bg = null
                    bgListener.activity.findViewById<ImageView>(ResourceIds.iv_bg).visibility = View.GONE
                    bgListener.activity.findViewById<View>(ResourceIds.v_mask).alpha = 1f
                }
            }
        }
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Posted, so that setting the result and finishing run after super.onAdClosed and any work
        // it queues.
        findViewById<QMUITopBarLayout>(ResourceIds.topbar).post {
            val intent = Intent()
            intent.putExtra("Model", mModel)
            setResult(1, intent)
            finish()
        }
    }

    /** 加载画布背景图，加载完成后显示并调淡遮罩 */
    private fun loadBackground() {
        // Loads mModel.bg as a bitmap. When it is ready, the image view shows the bitmap after
        // ImageUtils.createBackground processes it.
        val builder: RequestBuilder<Bitmap> = Glide.with(this).asBitmap()
        builder.load(mModel.bg)
        builder.into(object : CustomTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {
            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                findViewById<ImageView>(ResourceIds.iv_bg).visibility = View.VISIBLE
                findViewById<ImageView>(ResourceIds.iv_bg).setImageBitmap(ImageUtils.createBackground(mContext, resource))
                // Lowers the mask to 0.3 alpha so the background shows through it. Removing the
                // background in the menu sets the alpha back to 1.
                findViewById<View>(ResourceIds.v_mask).alpha = 0.3f
            }
        })
    }
}
