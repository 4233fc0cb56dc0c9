/*
 * Lets the user choose a mask shape for the shared picture and returns the edited ParamsModel. The
 * model arrives under "Model" and the picture is read from ThisUtils.pictureBitmap. Each grid tap
 * updates mask and maskPosition, then redraws MaskShapeView through showShape. The confirm button
 * sends the model back, while cancel returns nothing.
 */
package com.valdania.picture.edit.activity

import android.content.Intent
import android.graphics.BitmapFactory
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.valdania.picture.edit.R
import com.valdania.picture.edit.ResourceIds
import com.valdania.picture.edit.adapter.StickerAdapter
import com.valdania.picture.edit.ads.BaseAdActivity
import com.valdania.picture.edit.entity.ParamsModel
import com.valdania.picture.edit.entity.StickerModel
import com.valdania.picture.edit.net.ThisUtils
import com.zero.magicshow.widget.MaskShapeView

/**
 * 图形遮罩: picks the shape the picture is kept inside; result code 1 carries it back in "Model".
 */
class MaskShapeActivity : BaseAdActivity() {

    private lateinit var mModel: ParamsModel

    override fun getLayoutId() = R.layout.activity_mask_shape

    override fun initView() {
        val topBar = findViewById<QMUITopBarLayout>(ResourceIds.top_bar)
        topBar.setTitle("形状")
        // Cancel finishes without setResult, so the caller receives RESULT_CANCELED and no model.
        topBar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener { finish() }
        topBar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener {
            setResult(1, Intent().putExtra("Model", mModel))
            finish()
        }
        mModel = intent.getParcelableExtra("Model") ?: run { finish(); return }
        // The picture comes from the shared static field, not the intent; when it is null there is
        // nothing to preview and the screen closes.
        val picture = ThisUtils.pictureBitmap ?: run { finish(); return }
        val shapeView = findViewById<MaskShapeView>(R.id.mask_shape)
        shapeView.setImageBitmap(picture)
        showShape(shapeView)
        val adapter = StickerAdapter()
        adapter.setList(StickerModel.getMaskShapeModel())
        adapter.setOnItemClickListener { _, _, position ->
            // Picking the shape already chosen clears it; -1 in mask and maskPosition means none.
            if (mModel.maskPosition == position) {
                mModel.mask = -1
                mModel.maskPosition = -1
            } else {
                // mask holds a drawable resource id, the item's checked icon, which showShape
                // decodes into the mask bitmap.
                mModel.mask = adapter.getItem(position).checkIcon
                mModel.maskPosition = position
            }
            showShape(shapeView)
        }
        findViewById<RecyclerView>(R.id.recycler_mask_shape).apply {
            layoutManager = GridLayoutManager(this@MaskShapeActivity, 6)
            this.adapter = adapter
        }
    }

    private fun showShape(shapeView: MaskShapeView) {
        // The shape is decoded afresh on each call; for example after tapping position 3 twice,
        // maskPosition is -1 again and the view gets null, showing no mask.
        shapeView.setMaskShape(if (mModel.maskPosition != -1) BitmapFactory.decodeResource(resources, mModel.mask) else null)
    }
}
