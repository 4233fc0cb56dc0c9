/*
 * Shows a picture with a sticker layer over it, lets the user pick stickers from category lists,
 * and writes the stickered result into shared bitmaps on ThisUtils. With a "Picture" extra, it
 * loads that image with Glide and on confirm hands the merged bitmap to PsSaveActivity through a
 * result launcher, finishing itself once that screen returns RESULT_OK. Without the extra, it
 * edits ThisUtils.pictureBitmap in place and returns RESULT_OK only if stickers were added.
 * initView loads the picture, sizes the image and sticker views to one rectangle, then wires both
 * lists. Most sticker picks are stored in selectedStickerIndex and applied later in onAdClosed.
 */
package com.valdania.picture.edit.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.valdania.picture.edit.R
import com.valdania.picture.edit.ResourceIds
import com.valdania.picture.edit.adapter.StickerAdapter
import com.valdania.picture.edit.adapter.StickerTypeAdapter
import com.valdania.picture.edit.ads.BaseAdActivity
import com.valdania.picture.edit.entity.StickerModel
import com.valdania.picture.edit.net.ImageUtils
import com.valdania.picture.edit.net.ThisUtils
import com.zero.magicshow.stickers.StickerHelper
import com.zero.magicshow.stickers.StickerView
import org.jetbrains.anko.startActivity

class PsStickerActivity : BaseAdActivity() {
    /**
     * True only when a non-empty "Picture" extra was passed; it selects which branch saveAndFinish
     * takes.
     */
    private var hasPicture = false
    private lateinit var stickerTypeAdapter: StickerTypeAdapter
    private lateinit var stickerAdapter: StickerAdapter
    /**
     * Index into the current sticker list, kept between a pick and onAdClosed; -1 means nothing is
     * pending.
     */
    private var selectedStickerIndex = -1

    /**
     * Registered only in picture mode, so it stays null otherwise and the launch in saveAndFinish
     * is skipped.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    companion object {
        /**
         * The string goes under the "Picture" key that loadPicture reads; with a null context
         * nothing starts.
         */
        fun start(context: Context?, picture: String) {
            context?.startActivity<PsStickerActivity>("Picture" to picture)
        }
    }

    override fun initView() {
        findViewById<QMUITopBarLayout>(ResourceIds.topbar).setTitle("\u8d34\u7eb8")
        findViewById<QMUITopBarLayout>(ResourceIds.topbar).addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(ResourceIds.topbar).addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener { saveAndFinish() }

        // Must run before the hasPicture check, because loadPicture is what sets that flag.
        loadPicture()
        // Without an extra, the screen needs a bitmap already present in ThisUtils and closes
        // itself if there is none.
        if (!hasPicture) {
            if (ThisUtils.pictureBitmap == null) {
                finish()
                return
            }
            adjustPictureSize()
        }
        setupRecyclers()
        showBannerAd(findViewById<FrameLayout>(ResourceIds.fl_ad))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ps_sticker
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // -1 means the ad was not opened from a sticker pick, so there is nothing to add.
        if (selectedStickerIndex == -1) return
        // add the sticker that was picked before the ad was shown
        findViewById<QMUITopBarLayout>(ResourceIds.topbar).post {
            StickerHelper.addSticker(findViewById<StickerView>(ResourceIds.sticker), stickerAdapter.getItem(selectedStickerIndex).checkIcon)
            selectedStickerIndex = -1
            hideStickerPanel()
        }
    }

    override fun doOnBackPressed() {
        // The first back press only closes an open panel; the screen handles back normally only
        // when the panel was already hidden.
        if (hideStickerPanel()) super.doOnBackPressed()
    }

    /**
     * Hides the sticker panel if it is visible.
     * Returns false if the panel was visible, true if it was already hidden.
     */
    private fun hideStickerPanel(): Boolean {
        val needClose = findViewById<FrameLayout>(ResourceIds.fl_sticker).visibility == View.VISIBLE
        if (needClose) {
            // Clearing the selection means the next tap on any category counts as a new pick and
            // reopens the panel.
            stickerTypeAdapter.setSelectedPosition(-1)
            QMUIViewHelper.slideOut(findViewById<FrameLayout>(ResourceIds.fl_sticker), 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
        }
        return !needClose
    }

    private fun setupRecyclers() {
        stickerTypeAdapter = StickerTypeAdapter()
        stickerTypeAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Tapping the category that is already selected works as a toggle and closes the
                // panel.
                if (stickerTypeAdapter.getSelectedPosition() == position) {
                    hideStickerPanel()
                    return
                }
                stickerTypeAdapter.setSelectedPosition(position)
                // Positions past 3 still become selected but leave the sticker list as it was.
                when (position) {
                    0 -> stickerAdapter.setList(StickerModel.getStickerModel1())
                    1 -> stickerAdapter.setList(StickerModel.getStickerModel2())
                    2 -> stickerAdapter.setList(StickerModel.getStickerModel3())
                    3 -> stickerAdapter.setList(StickerModel.getStickerModel4())
                }
                // The panel slides in only when hidden, so switching categories while it is open
                // just swaps the list.
                if (findViewById<FrameLayout>(ResourceIds.fl_sticker).visibility != View.VISIBLE) {
                    QMUIViewHelper.slideIn(findViewById<FrameLayout>(ResourceIds.fl_sticker), 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
                }
            }
        })
        findViewById<RecyclerView>(ResourceIds.recycler_sticker_type).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (findViewById<RecyclerView>(ResourceIds.recycler_sticker_type).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        findViewById<RecyclerView>(ResourceIds.recycler_sticker_type).adapter = stickerTypeAdapter

        stickerAdapter = StickerAdapter()
        stickerAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Only the first three stickers of the first category are added at once; every
                // other pick is stored for onAdClosed and goes through exitWithAd.
                if (stickerTypeAdapter.getSelectedPosition() == 0 && position < 3) {
                    StickerHelper.addSticker(findViewById<StickerView>(ResourceIds.sticker), stickerAdapter.getItem(position).checkIcon)
                    hideStickerPanel()
                } else {
                    selectedStickerIndex = position
                    exitWithAd()
                }
            }
        })
        findViewById<RecyclerView>(ResourceIds.recycler_sticker).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(ResourceIds.recycler_sticker).adapter = stickerAdapter

        findViewById<QMUIAlphaImageButton>(ResourceIds.qib_close).setOnClickListener { hideStickerPanel() }
    }

    private fun loadPicture() {
        val uri = intent.getStringExtra("Picture")

        // A null or empty extra counts as no picture, and the shared ThisUtils bitmap is used
        // instead.
        hasPicture = !uri.isNullOrEmpty()
        if (!hasPicture) return

        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                finish()
            }
        }

        // A picture from an earlier edit must not stand in until this one has loaded
        ThisUtils.pictureBitmap = null
        showLoading("")
        // For example, a 4000x3000 image is delivered as a Bitmap, stored in ThisUtils, and then
        // laid out by adjustPictureSize.
        Glide.with(this).asBitmap().load(uri).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                hideLoading()
                ThisUtils.pictureBitmap = resource
                adjustPictureSize()
            }

            // The loaded bitmap stays referenced from ThisUtils even after Glide clears this
            // target.
            override fun onLoadCleared(placeholder: Drawable?) {}

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                hideLoading()
                // On failure pictureBitmap stays null, so saveAndFinish returns early on confirm.
                showErrorTip(findViewById<QMUITopBarLayout>(ResourceIds.topbar), "\u56fe\u7247\u9519\u8bef")
            }
        })
    }

    private fun saveAndFinish() {
        // In the mode without an extra, the merged result replaces pictureBitmap itself, so the
        // caller sees the change through ThisUtils.
        if (!hasPicture) {
            //一级页面的贴纸，只有存在叠加贴纸，返回数据才不是RESULT_CANCELED
            if (!findViewById<StickerView>(ResourceIds.sticker).hasNoStickers()) {
                // The sticker view is locked around createStickerBitmap and unlocked again, so the
                // merge captures a fixed state.
                findViewById<StickerView>(ResourceIds.sticker).setLocked(true)
                ThisUtils.pictureBitmap = ImageUtils.mergeBitmap(ThisUtils.pictureBitmap, findViewById<StickerView>(ResourceIds.sticker).createStickerBitmap())
                findViewById<StickerView>(ResourceIds.sticker).setLocked(false)
                setResult(Activity.RESULT_OK)
            }
            finish()
        } else {
            // Nothing is saved until the picture has loaded
            if (ThisUtils.pictureBitmap == null) return
            if (findViewById<StickerView>(ResourceIds.sticker).hasNoStickers()) {
                // With no stickers, secondBitmap refers to the same bitmap object as
                // pictureBitmap, and no merge is done.
                ThisUtils.secondBitmap = ThisUtils.pictureBitmap
            } else {
                findViewById<StickerView>(ResourceIds.sticker).setLocked(true)
                ThisUtils.secondBitmap = ImageUtils.mergeBitmap(ThisUtils.pictureBitmap, findViewById<StickerView>(ResourceIds.sticker).createStickerBitmap())
                findViewById<StickerView>(ResourceIds.sticker).setLocked(false)
            }
            // secondBitmap is set before the launch, so the save screen finds the final image in
            // ThisUtils.
            resultLauncher?.launch(Intent(this, PsSaveActivity::class.java))
        }
    }

    /**
     * Fits the bitmap inside fl_picture while keeping its aspect ratio, then gives the sticker
     * view the same size so that sticker positions line up with the image.
     */
    private fun adjustPictureSize() {
        //wait for picture container size initialized
        findViewById<FrameLayout>(ResourceIds.fl_picture).post {
            findViewById<ImageView>(ResourceIds.image).run {
                val layoutParams = this.layoutParams
                val whRatio = ThisUtils.pictureBitmap.width.toFloat() / ThisUtils.pictureBitmap.height
                val containerWhRatio = this@PsStickerActivity.findViewById<FrameLayout>(ResourceIds.fl_picture).width.toFloat() / this@PsStickerActivity.findViewById<FrameLayout>(ResourceIds.fl_picture).height
                when {
                    // For example, a 4000x3000 bitmap (ratio 1.33) in a 1080x1200 container (ratio
                    // 0.9) is limited by width: it becomes 1080 wide and 810 high.
                    whRatio > containerWhRatio -> {
                        layoutParams.width = this@PsStickerActivity.findViewById<FrameLayout>(ResourceIds.fl_picture).width
                        layoutParams.height = (this@PsStickerActivity.findViewById<FrameLayout>(ResourceIds.fl_picture).width / whRatio).toInt()
                    }
                    else -> {
                        // For example, a 1000x2000 bitmap (ratio 0.5) in the same 1080x1200
                        // container is limited by height: it becomes 600 wide and 1200 high.
                        layoutParams.width = (whRatio * this@PsStickerActivity.findViewById<FrameLayout>(ResourceIds.fl_picture).height).toInt()
                        layoutParams.height = this@PsStickerActivity.findViewById<FrameLayout>(ResourceIds.fl_picture).height
                    }
                }
                setLayoutParams(layoutParams)
                this@PsStickerActivity.findViewById<ImageView>(ResourceIds.image).setImageBitmap(ThisUtils.pictureBitmap)

                //resize sticker view to the picture size
                this@PsStickerActivity.findViewById<StickerView>(ResourceIds.sticker).run {
                    val stickerLayoutParams = this.layoutParams
                    // The sticker view copies the width and height just written to the image's
                    // layout params, not its measured size, because layout has not run again yet.
                    stickerLayoutParams.width = this@PsStickerActivity.findViewById<ImageView>(ResourceIds.image).layoutParams.width
                    stickerLayoutParams.height = this@PsStickerActivity.findViewById<ImageView>(ResourceIds.image).layoutParams.height
                    this@PsStickerActivity.findViewById<StickerView>(ResourceIds.sticker).setLayoutParams(stickerLayoutParams)
                }
            }
        }
    }
}
