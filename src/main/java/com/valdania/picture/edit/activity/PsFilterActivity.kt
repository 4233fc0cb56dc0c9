/*
 * Applies a chosen filter to a picture and passes the result on. initView builds the top bar, then
 * loadPictureFromIntent either loads a picture path from the intent with Glide or leaves the
 * screen working on ThisUtils.pictureBitmap directly. recordBitmaps and historyIndex hold a linear
 * history that the two arrow buttons step through and recordBitmap extends. Confirming captures
 * the MagicImageView output, either into that history and on to PsSaveActivity, or into
 * ThisUtils.pictureBitmap with RESULT_OK. Filters from adapter position 3 onward are applied only
 * after an ad closes, carried across by pendingFilter.
 */
package com.valdania.picture.edit.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.valdania.picture.edit.R
import com.valdania.picture.edit.net.ThisUtils
import com.valdania.picture.edit.ads.BaseAdActivity
import com.valdania.picture.edit.adapter.FilterAdapter
import com.zero.magicshow.core.widget.MagicImageView
import magic.filter.image.core.base.helper.FilterType
import kotlin.concurrent.thread
import org.jetbrains.anko.startActivity

/**
 * describe : 滤镜
 */

class PsFilterActivity : BaseAdActivity() {
    //保存编辑图片的数据
    private val recordBitmaps = ArrayList<Bitmap>()

    /**
     * Index in recordBitmaps of the bitmap being shown; it stays 0 until recordBitmap or an arrow
     * button moves it.
     */
    private var historyIndex: Int = 0
    private lateinit var filterAdapter: FilterAdapter
    /**
     * Registered only when the intent carries a picture, so it stays null otherwise and the launch
     * calls become no-ops.
     */
    private var saveLauncher: ActivityResultLauncher<Intent>? = null
    private var hasInputPicture = false
    /**
     * -1 means no filter is waiting; any other value is the adapter position picked before an ad,
     * applied and reset in onAdClosed.
     */
    private var pendingFilter = -1

    companion object {
        /**
         * Does nothing when context is null; the path travels in the "Picture" extra that
         * loadPictureFromIntent reads.
         */
        fun start(context: Context?, picture: String) {
            context?.startActivity<PsFilterActivity>("Picture" to picture)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ps_filter
    }

    /**
     * Appends a captured bitmap as the newest history entry, discarding any entries after the
     * current one first.
     */
    private fun recordBitmap(bitmap: Bitmap) {
        // Example: history [A, B, C] with historyIndex 0 clears subList(1, 3), leaving [A]; adding
        // D gives [A, D] and historyIndex 1.
        if (historyIndex < recordBitmaps.size - 1) {
            val list = recordBitmaps.subList(historyIndex + 1, recordBitmaps.size)
            list.clear()
        }
        recordBitmaps.add(bitmap)
        historyIndex = recordBitmaps.size - 1
        // The new entry is the last one, so qib_redo (which steps back) is enabled and qib_undo
        // (which steps forward) is disabled.
        findViewById<QMUIAlphaImageButton>(R.id.qib_redo).isEnabled = true
        findViewById<QMUIAlphaImageButton>(R.id.qib_undo).isEnabled = false
    }

    private fun loadPictureFromIntent() {
        val picture = intent.getStringExtra("Picture")
        // A picture given in the intent puts the screen in standalone mode: it loads the picture,
        // keeps history and passes the result on to PsSaveActivity. Without one, it edits
        // ThisUtils.pictureBitmap and returns RESULT_OK.
        hasInputPicture = !picture.isNullOrEmpty()
        if(hasInputPicture) {
            // The launcher is registered here, inside initView, so that registration happens
            // during creation. A save that reports RESULT_OK closes this screen as well.
            saveLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK)
                    finish()
            }
            picture?.let {
                showLoading("")
                Glide.with(this)
                        .asBitmap()
                        .load(it)
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                hideLoading()
                                ThisUtils.pictureBitmap = resource
                                // The loaded bitmap becomes entry 0, matching the initial
                                // historyIndex of 0.
                                recordBitmaps.add(resource)
                                // Controls and picture view are set up only after the bitmap
                                // arrives, because setupPictureView reads
                                // ThisUtils.pictureBitmap.
                                setupControls()
                                setupPictureView()
                            }

                            // On failure no history entry is added and the controls stay unset, so
                            // the confirm button returns early on the empty list.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                super.onLoadFailed(errorDrawable)
                                hideLoading()
                                showTip(findViewById(R.id.qtl_top_bar), "图片错误")
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                            }
                        })
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupControls() {
        findViewById<QMUIAlphaImageButton>(R.id.qib_contrast).visibility = View.VISIBLE
        findViewById<QMUIAlphaImageButton>(R.id.qib_redo).visibility = View.VISIBLE
        findViewById<QMUIAlphaImageButton>(R.id.qib_undo).visibility = View.VISIBLE
        // Constraining the frame's bottom to the contrast button's top makes the picture area end
        // above the buttons just made visible.
        findViewById<FrameLayout>(R.id.fl_picture).layoutParams.apply {
            (this as ConstraintLayout.LayoutParams).bottomToTop = R.id.qib_contrast
            findViewById<FrameLayout>(R.id.fl_picture).layoutParams = this
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_redo).isEnabled = false
        findViewById<QMUIAlphaImageButton>(R.id.qib_undo).isEnabled = false
        // Steps one entry back; the button is disabled on reaching index 0, so historyIndex cannot
        // go negative through it.
        findViewById<QMUIAlphaImageButton>(R.id.qib_redo).setOnClickListener {
            --historyIndex
            if (historyIndex == 0) {
                findViewById<QMUIAlphaImageButton>(R.id.qib_redo).isEnabled = false
            }
            findViewById<QMUIAlphaImageButton>(R.id.qib_undo).isEnabled = true
            findViewById<MagicImageView>(R.id.magic_image).setImageBitmap(recordBitmaps[historyIndex])
            // Clearing the filter after setting the bitmap shows the stored entry as captured,
            // without the live filter applied on top again.
            findViewById<MagicImageView>(R.id.magic_image).clearFilter()
        }
        // Steps one entry forward; disabled on reaching the last entry, so the index stays within
        // recordBitmaps.
        findViewById<QMUIAlphaImageButton>(R.id.qib_undo).setOnClickListener {
            ++historyIndex
            if (historyIndex == recordBitmaps.size - 1) {
                findViewById<QMUIAlphaImageButton>(R.id.qib_undo).isEnabled = false
            }
            findViewById<QMUIAlphaImageButton>(R.id.qib_redo).isEnabled = true
            findViewById<MagicImageView>(R.id.magic_image).setImageBitmap(recordBitmaps[historyIndex])
            findViewById<MagicImageView>(R.id.magic_image).clearFilter()
        }
        // Pressing and holding shows the unfiltered original; release or cancel hides it again.
        findViewById<QMUIAlphaImageButton>(R.id.qib_contrast).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                findViewById<ImageView>(R.id.image_original).visibility = View.VISIBLE
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                findViewById<ImageView>(R.id.image_original).visibility = View.GONE
            }
            // Returning false leaves the touch unconsumed, so the button's own press handling
            // still runs.
            false
        }
    }

    private fun setupPictureView() {
        findViewById<MagicImageView>(R.id.magic_image).setZOrderOnTop(false)
        // Posting defers the sizing until fl_picture has been laid out; before that its width and
        // height read as 0.
        findViewById<FrameLayout>(R.id.fl_picture).post {
            findViewById<MagicImageView>(R.id.magic_image).layoutParams.apply {
                val ratio = ThisUtils.pictureBitmap.width.toFloat() / ThisUtils.pictureBitmap.height.toFloat()
                val frameRatio = findViewById<FrameLayout>(R.id.fl_picture).width.toFloat() /
                        findViewById<FrameLayout>(R.id.fl_picture).height.toFloat()
                // Fits the picture inside the frame keeping its ratio. Example: 4000×3000 (ratio
                // 1.33) in a 1080×1200 frame (0.9) takes the width branch: 1080 wide, 1080 / 1.33
                // ≈ 810 high.
                if (ratio > frameRatio) {//宽度填充
                    width = findViewById<FrameLayout>(R.id.fl_picture).width
                    height = (findViewById<FrameLayout>(R.id.fl_picture).width / ratio).toInt()
                } else {//高度填充
                    width = (ratio * findViewById<FrameLayout>(R.id.fl_picture).height).toInt()
                    height = findViewById<FrameLayout>(R.id.fl_picture).height
                }
                findViewById<MagicImageView>(R.id.magic_image).layoutParams = this
                findViewById<MagicImageView>(R.id.magic_image).setImageBitmap(ThisUtils.pictureBitmap)
            }
            //原图
            findViewById<ImageView>(R.id.image_original).layoutParams.apply {
                width = findViewById<MagicImageView>(R.id.magic_image).layoutParams.width
                height = findViewById<MagicImageView>(R.id.magic_image).layoutParams.height
                findViewById<ImageView>(R.id.image_original).layoutParams = this
            }
            findViewById<ImageView>(R.id.image_original).setImageBitmap(ThisUtils.pictureBitmap)
        }
    }

    /**
     * Wires the confirm button before loading, so it must cope with an empty history while the
     * picture is still loading.
     */
    override fun initView() {
        findViewById<QMUITopBarLayout>(R.id.qtl_top_bar).setTitle("滤镜")
        findViewById<QMUITopBarLayout>(R.id.qtl_top_bar).addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener {
            finish()
        }
        findViewById<QMUITopBarLayout>(R.id.qtl_top_bar).addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener {
            if (hasInputPicture) {
                // Until the picture has loaded there is nothing to save
                if (recordBitmaps.isEmpty()) return@setOnClickListener
                // With no filter selected the current history entry is passed on unchanged,
                // skipping the capture.
                if (findViewById<MagicImageView>(R.id.magic_image).getFilterType() == FilterType.NONE) {
                    ThisUtils.secondBitmap = recordBitmaps[historyIndex]
                    val intent = Intent(this, PsSaveActivity::class.java)
                    saveLauncher?.launch(intent)
                    return@setOnClickListener
                }
                showLoading("")
                // Capture runs off the UI thread, with a fixed one-second wait before the captured
                // bitmap is read back.
                thread {
                    findViewById<MagicImageView>(R.id.magic_image).capture()
                    Thread.sleep(1000)
                    runOnUiThread {
                        hideLoading()
                        // The captured bitmap goes through recordBitmap, so historyIndex then
                        // points at it and it becomes secondBitmap.
                        recordBitmap(findViewById<MagicImageView>(R.id.magic_image).bitmap)
                        ThisUtils.secondBitmap = recordBitmaps[historyIndex]
                        val intent = Intent(this, PsSaveActivity::class.java)
                        saveLauncher?.launch(intent)
                    }
                }
            } else {
                // With no filter selected there is nothing to write back, so the screen closes
                // without setting RESULT_OK.
                if (findViewById<MagicImageView>(R.id.magic_image).getFilterType() == FilterType.NONE) {
                    finish()
                    return@setOnClickListener
                }
                showLoading("")
                thread {
                    findViewById<MagicImageView>(R.id.magic_image).capture()
                    Thread.sleep(1000)
                    // In standalone-less mode, the result goes back through
                    // ThisUtils.pictureBitmap instead of history.
                    ThisUtils.pictureBitmap = findViewById<MagicImageView>(R.id.magic_image).bitmap
                    runOnUiThread {
                        hideLoading()
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }
        }

        loadPictureFromIntent()

        // With no picture in the intent and no shared bitmap there is nothing to edit; returning
        // skips the adapter and banner setup.
        if(!hasInputPicture) {
            if (ThisUtils.pictureBitmap == null) {
                finish()
                return
            }
            setupPictureView()
        }

        filterAdapter = FilterAdapter()
        filterAdapter.setOnItemClickListener { adapter, view, position ->
            if (filterAdapter.selectedPosition() == position) {
                return@setOnItemClickListener
            }
            // Positions 0–2 apply at once; later positions are stored and applied only once the ad
            // has closed.
            if (position < 3) {
                filterAdapter.selectPosition(position)
                findViewById<MagicImageView>(R.id.magic_image).setFilter(filterAdapter.filterAt(position))
            } else {
                pendingFilter = position
                exitWithAd()
            }
        }
        findViewById<RecyclerView>(R.id.recycler_filter).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (findViewById<RecyclerView>(R.id.recycler_filter).itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        findViewById<RecyclerView>(R.id.recycler_filter).adapter = filterAdapter

        showBannerAd(findViewById(R.id.banner_bottom))
    }

    /**
     * Applies the filter chosen before the ad, if any, and resets pendingFilter so later ad closes
     * change nothing.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        if (pendingFilter == -1) {
            return
        }
        // Posting to the top bar runs the selection on the UI thread after the current callback
        // has returned.
        findViewById<QMUITopBarLayout>(R.id.qtl_top_bar).post {
            filterAdapter.selectPosition(pendingFilter)
            findViewById<MagicImageView>(R.id.magic_image).setFilter(filterAdapter.filterAt(pendingFilter))
            pendingFilter = -1
        }
    }

}
