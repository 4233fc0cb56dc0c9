/*
 * Lets the user lay text stickers over the shared picture in ThisUtils.pictureBitmap, style them,
 * and write the merged result back into that same field. initView sizes the image and the
 * StickerView to the picture's aspect ratio and wires the controls, and the typeface list then
 * loads on a background thread. The typeface list, the two color pickers and the alpha slider
 * restyle the current TextSticker; checking a sticker pushes its typeface and alpha back into the
 * controls. textColor, the adapter's selected typeface and the slider progress also seed each new
 * sticker. On confirm with stickers present, exitWithAd runs, and onAdClosed merges the sticker
 * layer and returns RESULT_OK.
 */
package com.valdania.picture.edit.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.valdania.picture.edit.R
import com.valdania.picture.edit.ResourceIds
import com.valdania.picture.edit.adapter.TypefaceAdapter
import com.valdania.picture.edit.ads.BaseAdActivity
import com.valdania.picture.edit.net.ImageUtils
import com.valdania.picture.edit.net.ThisUtils
import com.valdania.picture.edit.view.ColorPickerView
import com.zero.magicshow.stickers.Sticker
import com.zero.magicshow.stickers.StickerHelper
import com.zero.magicshow.stickers.StickerView
import com.zero.magicshow.stickers.TextInputDialog
import com.zero.magicshow.stickers.TextSticker

import kotlin.concurrent.thread

/**
 * Relies on BaseAdActivity to call initView and to call onAdClosed after exitWithAd; the layout
 * comes from getLayoutId.
 */
class PsTxtActivity : BaseAdActivity() {


    private lateinit var mTypefaceAdapter: TypefaceAdapter
    /**
     * Default color for new stickers, cyan, and also the middle stop of the colorList gradient set
     * up in setupViews.
     */
    private var textColor = Color.rgb(0, 255, 255)

    /**
     * Posted so the container has its measured size; the image and sticker view get the largest
     * size with the picture's aspect ratio that fits the container.
     */
    private fun fitPictureLayout() {
        findViewById<FrameLayout>(ResourceIds.flPicture).post {
            val imageLayoutParams = findViewById<ImageView>(ResourceIds.image).layoutParams
            val pictureRatio = ThisUtils.pictureBitmap.width / ThisUtils.pictureBitmap.height.toFloat()
            val containerRatio = findViewById<FrameLayout>(ResourceIds.flPicture).width / findViewById<FrameLayout>(ResourceIds.flPicture).height.toFloat()
            // A 2000x1000 picture (ratio 2.0) in a 1000x1500 container (about 0.67) takes the
            // first branch and becomes 1000x500; a taller picture fills the height instead.
            if (pictureRatio > containerRatio) {
                imageLayoutParams.width = findViewById<FrameLayout>(ResourceIds.flPicture).width
                imageLayoutParams.height = (findViewById<FrameLayout>(ResourceIds.flPicture).width / pictureRatio).toInt()
            } else {
                imageLayoutParams.width = (findViewById<FrameLayout>(ResourceIds.flPicture).height * pictureRatio).toInt()
                imageLayoutParams.height = findViewById<FrameLayout>(ResourceIds.flPicture).height
            }
            findViewById<ImageView>(ResourceIds.image).layoutParams = imageLayoutParams
            findViewById<ImageView>(ResourceIds.image).setImageBitmap(ThisUtils.pictureBitmap)

            // The sticker view is given exactly the image's size, so sticker coordinates line up
            // with the picture when the layers are merged.
            val stickerLayoutParams = findViewById<StickerView>(ResourceIds.sticker).layoutParams
            stickerLayoutParams.width = imageLayoutParams.width
            stickerLayoutParams.height = imageLayoutParams.height
            findViewById<StickerView>(ResourceIds.sticker).layoutParams = stickerLayoutParams
        }
    }

    private fun setupViews() {
        mTypefaceAdapter = TypefaceAdapter()
        // The font is applied only when select reports a change; the sticker is then re-measured
        // with resizeText and redrawn.
        mTypefaceAdapter.setOnItemClickListener { _, _, position ->
            if (mTypefaceAdapter.select(position)) {
                findViewById<StickerView>(ResourceIds.sticker).currentSticker?.let {
                    if (it is TextSticker) {
                        it.setTypeface(mTypefaceAdapter.getItem(position))
                        it.resizeText()
                        findViewById<StickerView>(ResourceIds.sticker).invalidate()
                    }
                }
            }
        }
        findViewById<RecyclerView>(ResourceIds.recyclerTypeface).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (findViewById<RecyclerView>(ResourceIds.recyclerTypeface).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        findViewById<RecyclerView>(ResourceIds.recyclerTypeface).adapter = mTypefaceAdapter


        // The picked hue becomes the middle of a black-to-color-to-white gradient in colorList,
        // and textColor is then read back from colorList rather than taken straight from the
        // picker.
        findViewById<ColorPickerView>(ResourceIds.colorPicker).setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(picker: ColorPickerView?, color: Int) {
                findViewById<ColorPickerView>(ResourceIds.colorList).setColors(Color.BLACK, color, Color.WHITE)
                textColor = findViewById<ColorPickerView>(ResourceIds.colorList).getColor()
                findViewById<StickerView>(ResourceIds.sticker).currentSticker?.let {
                    if (it is TextSticker) {
                        it.setTextColor(textColor)
                        findViewById<StickerView>(ResourceIds.sticker).invalidate()
                    }
                }
            }

            override fun onStartTrackingTouch(picker: ColorPickerView?) {

            }

            override fun onStopTrackingTouch(picker: ColorPickerView?) {

            }

        })
        // Seeds colorList's gradient with the initial textColor before any picker event.
        findViewById<ColorPickerView>(ResourceIds.colorList).setColors(Color.BLACK, textColor, Color.WHITE)
        // Picking on the gradient sets the exact color directly and recolors the current text
        // sticker.
        findViewById<ColorPickerView>(ResourceIds.colorList).setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(picker: ColorPickerView?, color: Int) {
                textColor = color
                findViewById<StickerView>(ResourceIds.sticker).currentSticker?.let {
                    if (it is TextSticker) {
                        it.setTextColor(textColor)
                        findViewById<StickerView>(ResourceIds.sticker).invalidate()
                    }
                }

            }

            override fun onStartTrackingTouch(picker: ColorPickerView?) {

            }

            override fun onStopTrackingTouch(picker: ColorPickerView?) {

            }

        })
        // The percentage label follows the thumb live, but the sticker's alpha is set only once
        // the drag ends.
        findViewById<SeekBar>(ResourceIds.sbAlpha).setOnSeekBarChangeListener(
                object : SeekBar.OnSeekBarChangeListener {
                    @SuppressLint("SetTextI18n")
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        findViewById<TextView>(ResourceIds.tvAlpha).text = progress.toString() + "%"
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {

                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        findViewById<StickerView>(ResourceIds.sticker).currentSticker?.let {
                            if (it is TextSticker) {
                                // The seek bar position maps linearly onto the sticker alpha
                                val textAlpha = seekBar.progress * 2 + 55
                                // Progress 0 gives alpha 55 and progress 50 gives 155; the offset
                                // keeps the text from becoming fully transparent.
                                it.setTextAlpha(textAlpha)
                                findViewById<StickerView>(ResourceIds.sticker).invalidate()
                            }
                        }
                    }
                }
        )

        // Selecting a sticker syncs the typeface list and the slider to it; the color controls are
        // left unchanged.
        findViewById<StickerView>(ResourceIds.sticker).setOnCheckStickerListener(object : StickerView.OnCheckStickerListener {
            override fun onCheckSticker(sticker: Sticker?) {
                if (sticker is TextSticker) {
                    mTypefaceAdapter.setSelectedItem(sticker.getTypeface())
                    // Inverse of the progress*2+55 mapping: alpha 155 maps back to progress 50.
                    findViewById<SeekBar>(ResourceIds.sbAlpha).progress = (sticker.getTextAlpha() - 55) / 2
                }
            }
        })
        findViewById<QMUIAlphaImageButton>(ResourceIds.btnAddText).setOnClickListener {
            showTextDialog()
        }

        // Each tab shows one panel (typefaces, colors, or the alpha slider with its label) and
        // hides the others.
        findViewById<RadioGroup>(ResourceIds.rgTextTab).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_txt1 -> {
                    findViewById<RecyclerView>(ResourceIds.recyclerTypeface).visibility = View.VISIBLE
                    findViewById<LinearLayout>(ResourceIds.llTxt).visibility = View.GONE
                    findViewById<SeekBar>(ResourceIds.sbAlpha).visibility = View.GONE
                    findViewById<TextView>(ResourceIds.tvAlpha).visibility = View.GONE
                }
                R.id.rb_txt2 -> {
                    findViewById<RecyclerView>(ResourceIds.recyclerTypeface).visibility = View.GONE
                    findViewById<LinearLayout>(ResourceIds.llTxt).visibility = View.VISIBLE
                    findViewById<SeekBar>(ResourceIds.sbAlpha).visibility = View.GONE
                    findViewById<TextView>(ResourceIds.tvAlpha).visibility = View.GONE
                }
                R.id.rb_txt3 -> {
                    findViewById<RecyclerView>(ResourceIds.recyclerTypeface).visibility = View.GONE
                    findViewById<LinearLayout>(ResourceIds.llTxt).visibility = View.GONE
                    findViewById<SeekBar>(ResourceIds.sbAlpha).visibility = View.VISIBLE
                    findViewById<TextView>(ResourceIds.tvAlpha).visibility = View.VISIBLE
                }
            }

        }
        // Runs after the adapter is attached so the loaded list has somewhere to go.
        loadTypefaces()

    }

    private fun loadTypefaces() {
        // The loading indicator stays up until the background thread posts its result.
        showLoading("")
        // Fonts are read from the assets off the main thread, the default typeface first
        thread {
            val typefaceList = ArrayList<Typeface>()
            typefaceList.add(Typeface.DEFAULT)
            // If the asset folder lists nothing, or list returns null, only the default typeface
            // is offered.
            assets.list("typeface")?.forEach {
                typefaceList.add(Typeface.createFromAsset(assets, "typeface/$it"))
            }
            // Adapter updates and hideLoading must run on the main thread.
            runOnUiThread {
                hideLoading()
                mTypefaceAdapter.setList(typefaceList)
            }
        }
    }

    /**
     * New stickers take the current textColor, the selected typeface and the slider's alpha, with
     * the same mapping used in onStopTrackingTouch.
     */
    private fun showTextDialog() {
        val builder = TextInputDialog(this)
        builder.setOnConfirmListener(object : TextInputDialog.OnConfirmListener {
            override fun onConfirm(dialog: TextInputDialog) {
                val text = dialog.getInputText()
                // Empty input keeps the dialog open and only shows a toast; dismissal happens just
                // on valid text.
                if (text == null || text.isEmpty()) {
                    Toast.makeText(this@PsTxtActivity, "请输入文字！", Toast.LENGTH_SHORT).show()
                } else {
                    dialog.dismiss()
                    StickerHelper.addTextSticker(findViewById<StickerView>(ResourceIds.sticker),
                            text,
                            textColor,
                            mTypefaceAdapter.getSelectedItem(), findViewById<SeekBar>(ResourceIds.sbAlpha).progress * 2 + 55)
                }
            }
        })
        builder.show()
    }

    /**
     * Back button discards everything; the confirm button skips the ad and merging when no sticker
     * was added.
     */
    override
    fun initView() {
        findViewById<QMUITopBarLayout>(ResourceIds.topBar).setTitle("文字")
        findViewById<QMUITopBarLayout>(ResourceIds.topBar)
                .addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image)
                .setOnClickListener {
                    finish()
                }
        findViewById<QMUITopBarLayout>(ResourceIds.topBar).addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image)
                .setOnClickListener {
                    if (findViewById<StickerView>(ResourceIds.sticker).hasNoStickers()) {
                        finish()
                    } else {
                        exitWithAd()
                    }
                }
        // Without a picture the activity closes before fitPictureLayout, which reads the bitmap's
        // size.
        if (ThisUtils.pictureBitmap == null) {
            finish()
        } else {
            fitPictureLayout()
            setupViews()
            showBannerAd(findViewById<FrameLayout>(ResourceIds.flBanner))
        }
    }

    /**
     * Merging is posted to the UI thread; stickers are locked before createStickerBitmap, and the
     * merged bitmap replaces ThisUtils.pictureBitmap before RESULT_OK is set.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        findViewById<QMUITopBarLayout>(ResourceIds.topBar).post {
            findViewById<StickerView>(ResourceIds.sticker).setLocked(true)
            ThisUtils.pictureBitmap = ImageUtils.mergeBitmap(ThisUtils.pictureBitmap, findViewById<StickerView>(ResourceIds.sticker).createStickerBitmap())
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Layout inflated by BaseAdActivity; every ResourceIds view looked up here must exist in it.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_ps_txt
    }
}
