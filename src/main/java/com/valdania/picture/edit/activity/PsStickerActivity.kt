package com.valdania.picture.edit.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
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
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.valdania.picture.edit.R
import com.valdania.picture.edit.adapter.StickerAdapter
import com.valdania.picture.edit.adapter.StickerTypeAdapter
import com.valdania.picture.edit.ads.BaseAdActivity
import com.valdania.picture.edit.entity.StickerModel
import com.valdania.picture.edit.net.ImageUtils
import com.valdania.picture.edit.net.ThisUtils
import com.zero.magicshow.stickers.StickerHelper
import kotlinx.android.synthetic.main.activity_ps_sticker.*
import org.jetbrains.anko.startActivity

class PsStickerActivity : BaseAdActivity() {
    private var hasPicture = false
    private lateinit var stickerTypeAdapter: StickerTypeAdapter
    private lateinit var stickerAdapter: StickerAdapter
    private var selectedStickerIndex = -1

    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    companion object {
        fun start(context: Context?, picture: String) {
            context?.startActivity<PsStickerActivity>("Picture" to picture)
        }
    }

    override fun initView() {
        topbar.setTitle("\u8d34\u7eb8")
        topbar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener { finish() }
        topbar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener { saveAndFinish() }

        loadPicture()
        // With a uri the bitmap arrives later in onResourceReady, which sizes the picture itself;
        // without one an existing shared bitmap is required or the screen closes.
        if (!hasPicture) {
            if (ThisUtils.pictureBitmap == null) {
                finish()
                return
            }
            adjustPictureSize()
        }
        setupRecyclers()
        showBannerAd(fl_ad)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ps_sticker
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // -1 means no sticker is waiting, so ads closed for other reasons add nothing.
        if (selectedStickerIndex == -1) return
        // add the sticker that was picked before the ad was shown
        topbar.post {
            StickerHelper.addSticker(sticker, stickerAdapter.getItem(selectedStickerIndex).checkIcon)
            selectedStickerIndex = -1
            hideStickerPanel()
        }
    }

    override fun doOnBackPressed() {
        if (hideStickerPanel()) super.doOnBackPressed()
    }

    /**
     * Hides the sticker panel if it is visible.
     * Returns false if the panel was visible, true if it was already hidden.
     */
    private fun hideStickerPanel(): Boolean {
        // Inverted return: true means the panel was already hidden, so back-press callers only
        // finish the screen when nothing had to be closed.
        val needClose = fl_sticker.visibility == View.VISIBLE
        if (needClose) {
            stickerTypeAdapter.setSelectedPosition(-1)
            QMUIViewHelper.slideOut(fl_sticker, 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
        }
        return !needClose
    }

    private fun setupRecyclers() {
        stickerTypeAdapter = StickerTypeAdapter()
        stickerTypeAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Tapping the category already selected closes the panel instead of reloading it.
                if (stickerTypeAdapter.getSelectedPosition() == position) {
                    hideStickerPanel()
                    return
                }
                stickerTypeAdapter.setSelectedPosition(position)
                when (position) {
                    0 -> stickerAdapter.K(StickerModel.stickerModel1)
                    1 -> stickerAdapter.K(StickerModel.stickerModel2)
                    2 -> stickerAdapter.K(StickerModel.stickerModel3)
                    3 -> stickerAdapter.K(StickerModel.stickerModel4)
                }
                if (fl_sticker.visibility != View.VISIBLE) {
                    QMUIViewHelper.slideIn(fl_sticker, 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
                }
            }
        })
        recycler_sticker_type.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (recycler_sticker_type.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_sticker_type.adapter = stickerTypeAdapter

        stickerAdapter = StickerAdapter()
        stickerAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Only the first three stickers of the first category are added at once; every
                // other pick is stored in selectedStickerIndex and applied in onAdClosed after the
                // ad.
                if (stickerTypeAdapter.getSelectedPosition() == 0 && position < 3) {
                    StickerHelper.addSticker(sticker, stickerAdapter.getItem(position).checkIcon)
                    hideStickerPanel()
                } else {
                    selectedStickerIndex = position
                    exitWithAd()
                }
            }
        })
        recycler_sticker.layoutManager = GridLayoutManager(this, 3)
        recycler_sticker.adapter = stickerAdapter

        qib_close.setOnClickListener { hideStickerPanel() }
    }

    private fun loadPicture() {
        val uri = intent.getStringExtra("Picture")

        hasPicture = !uri.isNullOrEmpty()
        if (!hasPicture) return

        // Registered only when a picture uri is given, since only that path opens PsSaveActivity;
        // a RESULT_OK from there closes this screen too.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                finish()
            }
        }

        showLoading("")
        Glide.with(this).asBitmap().load(uri).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                hideLoading()
                ThisUtils.pictureBitmap = resource
                adjustPictureSize()
            }

            // Nothing is held here; the bitmap is kept in ThisUtils.pictureBitmap.
            override fun onLoadCleared(placeholder: Drawable?) {}

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                hideLoading()
                showErrorTip(topbar, "\u56fe\u7247\u9519\u8bef")
            }
        })
    }

    private fun saveAndFinish() {
        // Without a uri the edit works in place on ThisUtils.pictureBitmap and only reports
        // RESULT_OK when a sticker was merged; with a uri the result goes to
        // ThisUtils.secondBitmap and the save screen.
        if (!hasPicture) {
            //一级页面的贴纸，只有存在叠加贴纸，返回数据才不是RESULT_CANCELED
            if (!sticker.isNoneSticker()) {
                // The sticker view is locked around createBitmap and unlocked again, so the merge
                // captures a fixed state.
                sticker.setLocked(true)
                ThisUtils.pictureBitmap = ImageUtils.mergeBitmap(ThisUtils.pictureBitmap, sticker.createBitmap())
                sticker.setLocked(false)
                setResult(Activity.RESULT_OK)
            }
            finish()
        } else {
            if (sticker.isNoneSticker()) {
                // With no stickers the save screen gets the loaded picture unchanged.
                ThisUtils.secondBitmap = ThisUtils.pictureBitmap
            } else {
                sticker.setLocked(true)
                ThisUtils.secondBitmap = ImageUtils.mergeBitmap(ThisUtils.pictureBitmap, sticker.createBitmap())
                sticker.setLocked(false)
            }
            resultLauncher?.launch(Intent(this, PsSaveActivity::class.java))
        }
    }

    private fun adjustPictureSize() {
        //wait for picture container size initialized
        fl_picture.post {
            image.run {
                val layoutParams = this.layoutParams
                // Picture is fitted inside fl_picture keeping its aspect ratio: e.g. a 2000x1000
                // bitmap (ratio 2.0) in a 1080x1500 container (ratio 0.72) fills the width, giving
                // 1080x540.
                val whRatio = ThisUtils.pictureBitmap.width.toFloat() / ThisUtils.pictureBitmap.height
                val containterWhRatio = fl_picture.width.toFloat() / fl_picture.height
                when {
                    // A wider picture fills the container width; otherwise it fills the height,
                    // e.g. 1000x2000 (0.5) in 1080x1500 becomes 750x1500.
                    whRatio > containterWhRatio -> {
                        layoutParams.width = fl_picture.width
                        layoutParams.height = (fl_picture.width / whRatio).toInt()
                    }
                    else -> {
                        layoutParams.width = (whRatio * fl_picture.height).toInt()
                        layoutParams.height = fl_picture.height
                    }
                }
                setLayoutParams(layoutParams)
                image.setImageBitmap(ThisUtils.pictureBitmap)

                //resize sticker view to the picture size
                sticker.run {
                    // The sticker layer takes the same size as the shown picture so the merged
                    // sticker bitmap matches the image bounds.
                    val stickerLayoutParams = this.layoutParams
                    stickerLayoutParams.width = image.layoutParams.width
                    stickerLayoutParams.height = image.layoutParams.height
                    sticker.setLayoutParams(stickerLayoutParams)
                }
            }
        }
    }
}
