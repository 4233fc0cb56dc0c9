/*
 * Lets the user lay a light effect over the shared picture held in ThisUtils.pictureBitmap, set
 * its strength and merge it into that picture. initView() wires the top bar buttons, sizes the
 * image and the effects overlay once the frame is laid out, fills a horizontal list from
 * LightAdapter and links the seek bar to the overlay's alpha. Picking one of the first three items
 * shows its effect at once; a later item is kept in selectedIndex while exitWithAd() runs, and
 * onAdClosed() then applies it. The confirm button writes the merged result back to
 * ThisUtils.pictureBitmap and returns RESULT_OK.
 */
package com.valdania.picture.edit.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.valdania.picture.edit.R
import com.valdania.picture.edit.ResourceIds
import com.valdania.picture.edit.ads.BaseAdActivity
import com.valdania.picture.edit.adapter.LightAdapter
import com.valdania.picture.edit.net.ImageUtils
import com.valdania.picture.edit.net.ThisUtils
import com.zero.magicshow.widget.SpecialEffectsView

class PsLightActivity : BaseAdActivity() {

    /**
     * Holds the current pick; getSelectedPosition() returns -1 while nothing is chosen, and the
     * confirm button merges only when it is not -1.
     */
    private lateinit var lightAdapter: LightAdapter

    /**
     * Position waiting for onAdClosed() to apply, or -1 when none is waiting.
     */
    private var selectedIndex = -1

    override fun initView() {

        findViewById<QMUITopBarLayout>(ResourceIds.topBar).setTitle("光效")
        findViewById<QMUITopBarLayout>(ResourceIds.topBar).addLeftImageButton(R.mipmap.ic_ps_cancel,
            R.id.top_bar_left_image).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<QMUITopBarLayout>(ResourceIds.topBar).addRightImageButton(R.mipmap.ic_ps_sure,
            R.id.top_bar_right_image).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // With no effect chosen the activity closes without setting a result, so the
                // caller gets RESULT_CANCELED and the shared bitmap is left as it was.
                if (lightAdapter.getSelectedPosition() != -1) {
                    // Captures the overlay as it is drawn, with the chosen alpha, and replaces the
                    // shared bitmap with its merge onto the picture.
                    ThisUtils.pictureBitmap = ImageUtils.mergeBitmap(
                        ThisUtils.pictureBitmap,
                        ImageUtils.captureView(findViewById<SpecialEffectsView>(ResourceIds.specialEffects))
                    )
                    setResult(Activity.RESULT_OK)
                }
                finish()
            }
        })

        // Returning here skips the sizing, list, seek bar and banner setup below.
        if (ThisUtils.pictureBitmap == null) {
            finish()
            return
        }


        // Posted so the frame already has its measured width and height. The image fits by aspect
        // ratio: a 2000x1000 bitmap (ratio 2.0) in a 1000x1500 frame (ratio about 0.67) takes the
        // first branch and gets 1000x500, while a 1000x2000 bitmap (0.5) takes the else branch and
        // gets 750x1500.
        findViewById<FrameLayout>(ResourceIds.flPicture).post(object : Runnable {
            override fun run() {
                val imgView: ImageView = findViewById(ResourceIds.image)
                val layoutParams: ViewGroup.LayoutParams = imgView.layoutParams
                val bitmapW: Float = ThisUtils.pictureBitmap!!.width.toFloat()
                val bitmapH: Float = ThisUtils.pictureBitmap!!.height.toFloat()
                val ratio: Float = bitmapW / bitmapH
                if (ratio > findViewById<FrameLayout>(ResourceIds.flPicture).width.toFloat() / findViewById<FrameLayout>(ResourceIds.flPicture).height.toFloat()) {
                    layoutParams.width = findViewById<FrameLayout>(ResourceIds.flPicture).width
                    layoutParams.height =
                        (findViewById<FrameLayout>(ResourceIds.flPicture).width / ratio).toInt()
                } else {
                    layoutParams.width =
                        (findViewById<FrameLayout>(ResourceIds.flPicture).height * ratio).toInt()
                    layoutParams.height = findViewById<FrameLayout>(ResourceIds.flPicture).height
                }
                findViewById<ImageView>(ResourceIds.image).layoutParams =
                    layoutParams
                imgView.setImageBitmap(ThisUtils.pictureBitmap)

                // The overlay gets the same size as the shown image, so the effect covers just the
                // picture and the captured view matches its area.
                val specialEffectsView: ImageView =
                    findViewById<SpecialEffectsView>(ResourceIds.specialEffects)
                val seLP = specialEffectsView.layoutParams
                seLP.width = layoutParams.width
                seLP.height = layoutParams.height
                findViewById<SpecialEffectsView>(ResourceIds.specialEffects).layoutParams =
                    seLP
            }
        })

        lightAdapter = LightAdapter()

        lightAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

                // Tapping the item already chosen does nothing, so showEffect() does not restart
                // the effect.
                if (lightAdapter.getSelectedPosition() == position) {
                    return
                }

                // Positions 0 to 2 are applied directly; any higher position is stored and goes
                // through exitWithAd() first.
                if (position < 3) {
                    lightAdapter.setSelectedPosition(position)
                    findViewById<SpecialEffectsView>(ResourceIds.specialEffects)
                        .setImageResource(lightAdapter.getItem(position).getBigIcon())
                    findViewById<SpecialEffectsView>(ResourceIds.specialEffects).showEffect()
                } else {
                    selectedIndex = position
                    exitWithAd()
                }

            }
        })

        findViewById<RecyclerView>(ResourceIds.recyclerLight).setLayoutManager(
            LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false
            )
        )

        (findViewById<RecyclerView>(ResourceIds.recyclerLight).itemAnimator as SimpleItemAnimator)
            .setSupportsChangeAnimations(false)
        // Change animations are turned off just above, so an item that is bound again is redrawn
        // without the cross-fade.
        findViewById<RecyclerView>(ResourceIds.recyclerLight).setAdapter(lightAdapter)


        findViewById<SpecialEffectsView>(ResourceIds.specialEffects).setEffectAlpha(215)

        findViewById<SeekBar>(ResourceIds.sbLight).setOnSeekBarChangeListener(
            object :
                SeekBar.OnSeekBarChangeListener {

                @SuppressLint("SetTextI18n")
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // The label follows every progress change, while the alpha is only set when
                    // the drag ends.
                    findViewById<TextView>(ResourceIds.tvLight).text =
                        findViewById<SeekBar>(ResourceIds.sbLight).progress.toString() + "%"
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }

                // Setting the alpha only on release means the effect is not redrawn at every step
                // of the drag.
                override fun onStopTrackingTouch(seekBar: SeekBar) {

                    // Dragging the bar fully up lowers the value given to setEffectAlpha() by twice
                    // the progress, so 0% gives 255 and 50% gives 155; the start value 215 matches
                    // a bar near 20%.
                    findViewById<SpecialEffectsView>(ResourceIds.specialEffects).setEffectAlpha(
                        255 - findViewById<SeekBar>(
                            ResourceIds.sbLight
                        ).progress * 2
                    )
                }
            })

        showBannerAd(findViewById<FrameLayout>(ResourceIds.bannerContainer))
    }

    // Applies the effect that was picked before the ad was shown.
    override fun onAdClosed() {
        super.onAdClosed()

        // When no locked item is waiting, closing the ad changes nothing here.
        if (selectedIndex == -1) {
            return
        }

        findViewById<QMUITopBarLayout>(ResourceIds.topBar).post(object : Runnable {
            override fun run() {

                // Same steps as a direct pick of positions 0 to 2, now for the stored position.
                lightAdapter.setSelectedPosition(selectedIndex)
                findViewById<SpecialEffectsView>(ResourceIds.specialEffects)
                    .setImageResource(lightAdapter.getItem(selectedIndex).getBigIcon())
                findViewById<SpecialEffectsView>(ResourceIds.specialEffects).showEffect()

                // Cleared so a later ad close does not apply the same effect again.
                selectedIndex = -1

            }
        })
    }

    /**
     * Layout that supplies the top bar, picture frame, list, seek bar and banner container looked
     * up in initView().
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_ps_light
    }
}
