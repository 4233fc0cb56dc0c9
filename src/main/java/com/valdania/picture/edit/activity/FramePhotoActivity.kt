/*
 * Lets the user frame the shared picture held in ThisUtils.pictureBitmap by editing a ParamsModel
 * read from the "Model" extra. The picture is shown sized to its own aspect ratio, and the seek
 * bar, background, mask and frame list each write their choice into that model as the user works.
 * Frames at position 3 or later are not applied on tap but are held in selectedFramePosition until
 * onAdClosed runs. The confirm button sends the edited model back and finishes, while cancel
 * finishes without a result.
 */
package com.valdania.picture.edit.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.valdania.picture.edit.R
import com.valdania.picture.edit.ResourceIds
import com.valdania.picture.edit.ads.BaseAdActivity
import com.valdania.picture.edit.adapter.FrameAdapter
import com.valdania.picture.edit.entity.ParamsModel
import com.valdania.picture.edit.net.ImageUtils
import com.valdania.picture.edit.net.ThisUtils

class FramePhotoActivity : BaseAdActivity() {

    // frames from position 3 on are applied in onAdClosed
    private var selectedFramePosition: Int = -1
    private lateinit var mModel: ParamsModel
    private lateinit var mAdapter: FrameAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_frame_photo
    }

    private fun loadBackground() {
        // Every view change happens in onResourceReady, so if loading fails iv_bg and the mask are
        // left as initView set them.
        Glide.with(this).asBitmap().load(mModel.bg).into(object : CustomTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {

            }

            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                findViewById<ImageView>(ResourceIds.iv_bg).visibility = View.VISIBLE
                findViewById<ImageView>(ResourceIds.iv_bg).setImageBitmap(
                    ImageUtils.createBackground(
                        mContext, resource
                    )
                )
                // The mask over the background is set to 30% opacity only once a background has
                // been shown; its colour comes from maskColor in initView.
                findViewById<View>(ResourceIds.v_mask).alpha = 0.3f
            }
        })
    }

    private fun returnResult() {

        val intent = Intent()
        intent.putExtra("Model", mModel)
        // The result code is 1, not RESULT_OK, so the caller must check for 1 before reading the
        // edited model from the "Model" extra.
        setResult(1, intent)
        finish()
    }

    override fun initView() {
        val topBar = findViewById<QMUITopBarLayout>(ResourceIds.top_bar)
        topBar.setTitle("画框")
        topBar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener {
            finish()
        }
        //确定
        topBar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener {
            returnResult()
        }

        // Without a model or a shared picture there is nothing to edit, so the screen closes and
        // the rest of the setup is skipped.
        mModel = intent.getParcelableExtra<ParamsModel>("Model") ?: run {
            finish()
            return
        }

        if (ThisUtils.pictureBitmap == null) {
            finish()
            return
        }

        // This runs after layout, so fl_picture has its real size. The container is then resized
        // to the picture's aspect ratio, filling the width when the picture is relatively wider
        // and the height otherwise. For example, a 1000x500 bitmap (ratio 2) in a 900x1200
        // container (ratio 0.75) becomes 900x450.
        findViewById<FrameLayout>(ResourceIds.fl_picture).post {
            val layoutParams = findViewById<FrameLayout>(ResourceIds.fl_picture).layoutParams
            val pictureRatio = ThisUtils.pictureBitmap!!.width.toFloat() / ThisUtils.pictureBitmap!!.height
            val frameRatio = findViewById<FrameLayout>(ResourceIds.fl_picture).width.toFloat() / findViewById<FrameLayout>(
                ResourceIds.fl_picture).height
            if (pictureRatio > frameRatio) {
                layoutParams.width = findViewById<FrameLayout>(ResourceIds.fl_picture).width
                layoutParams.height = (findViewById<FrameLayout>(ResourceIds.fl_picture).width/pictureRatio).toInt()
            } else {
                layoutParams.width = (pictureRatio*findViewById<FrameLayout>(ResourceIds.fl_picture).height).toInt()
                layoutParams.height = findViewById<FrameLayout>(ResourceIds.fl_picture).height
            }
            findViewById<FrameLayout>(ResourceIds.fl_picture).layoutParams = layoutParams
            findViewById<ImageView>(ResourceIds.iv_picture).setImageBitmap(ThisUtils.pictureBitmap)
        }

        // Restores padding saved in the model by an earlier session; when both values are zero,
        // the layout's own padding stays in place.
        if (mModel.paddingV > 0 || mModel.paddingH > 0) {
            findViewById<FrameLayout>(ResourceIds.fl_picture).setPadding(mModel.paddingH,mModel.paddingV,mModel.paddingH,mModel.paddingV)
        }
        // Progress is set before the listener is attached, so the restored paddings above are not
        // recalculated here.
        findViewById<SeekBar>(ResourceIds.sb_position).progress = mModel.paddingPercentage
        findViewById<TextView>(ResourceIds.tv_position).text = mModel.paddingPercentage.toString()
        findViewById<SeekBar>(ResourceIds.sb_position).setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(ResourceIds.tv_position).text = progress.toString()
                mModel.paddingPercentage = progress
                // Vertical padding shrinks as the percentage grows: height/600 × (100 −
                // percentage). With a 1200 px container and 40, paddingV = 2 × 60 = 120, and at
                // 100 it becomes 0.
                mModel.paddingV = (findViewById<FrameLayout>(ResourceIds.fl_picture).height/600f * (100 - mModel.paddingPercentage)).toInt()
                // Horizontal padding follows the picture's aspect ratio: with paddingV 120 and an
                // 800x1000 bitmap, paddingH = 120/1000 × 800 = 96.
                mModel.paddingH = ((mModel.paddingV*1f)/ThisUtils.pictureBitmap!!.height*ThisUtils.pictureBitmap!!.width).toInt()
                findViewById<FrameLayout>(ResourceIds.fl_picture).setPadding(mModel.paddingH,mModel.paddingV,mModel.paddingH,mModel.paddingV)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

        // A null or empty bg means no background is loaded.
        mModel.bg?.let {
            if (it.isNotEmpty()) {
                loadBackground()
            }
        }

        findViewById<View>(ResourceIds.v_mask).setBackgroundColor(mModel.maskColor)

        mAdapter = FrameAdapter()
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                // Tapping the selected frame again clears it: -1 in both the model and the adapter
                // means no frame, and the overlay is hidden.
                if (mAdapter.selectedPosition == i) {
                    mModel.frame = -1
                    mModel.framePosition = -1
                    mAdapter.selectedPosition = -1
                    findViewById<ImageView>(ResourceIds.frame).visibility = View.GONE
                } else {
                    // Frames 0 to 2 are applied at once, with the model, the adapter selection and
                    // the overlay all updated together.
                    if (i < 3) {
                        val item = mAdapter.getItem(i)
                        mModel.frame = item.bigIcon
                        mModel.framePosition = i
                        mAdapter.selectedPosition = i
                        findViewById<ImageView>(ResourceIds.frame).visibility = View.VISIBLE
                        findViewById<ImageView>(ResourceIds.frame).setImageResource(mModel.frame)
                    } else {
                        // The model is left unchanged here; this position is only remembered until
                        // onAdClosed applies it.
                        selectedFramePosition = i
                        exitWithAd()
                    }
                }
            }

        })
        // The list scrolls horizontally, and change animations are turned off so that changing
        // selectedPosition does not animate the items.
        findViewById<RecyclerView>(ResourceIds.recycler_frame_photo).apply {
            layoutManager =
                LinearLayoutManager(
                    this@FramePhotoActivity,
                    RecyclerView.HORIZONTAL,
                    false
                )
            (findViewById<RecyclerView>(ResourceIds.recycler_frame_photo).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                false
            adapter = this@FramePhotoActivity.mAdapter
        }
        // Shows the frame chosen in an earlier session, which is kept in the model.
        if (mModel.framePosition != -1) {
            mAdapter.selectedPosition = mModel.framePosition
            findViewById<ImageView>(ResourceIds.frame).visibility = View.VISIBLE
            findViewById<ImageView>(ResourceIds.frame).setImageResource(mModel.frame)
        }

        showBannerAd(findViewById(ResourceIds.fl_banner))
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Acts only when a frame tap is pending; any other ad close returns here.
        if (selectedFramePosition == -1) return
        findViewById<QMUITopBarLayout>(ResourceIds.top_bar).post {
            val item = mAdapter.getItem(selectedFramePosition)
            mModel.frame = item.bigIcon
            mModel.framePosition = selectedFramePosition
            mAdapter.selectedPosition = selectedFramePosition
            findViewById<ImageView>(ResourceIds.frame).visibility = View.VISIBLE
            findViewById<ImageView>(ResourceIds.frame).setImageResource(mModel.frame)
            // Cleared so that a later ad close does not apply the same frame again.
            selectedFramePosition = -1
        }
    }

}
