/*
 * Shows puzzle layout templates in a three-column grid and lets the user pick one. It then asks
 * the media picker for exactly as many pictures as the layout has areas. When the picker returns a
 * selection, it starts JigsawActivity with the template's type, area count and theme plus the
 * picked data, and closes itself. The three template values are written by the next button, read
 * in the picker callback and carried across recreation through the saved state.
 */
package com.valdania.picture.edit.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.valdania.picture.edit.R
import com.valdania.picture.edit.ResourceIds
import com.valdania.picture.edit.ads.BaseAdActivity
import com.valdania.picture.edit.adapter.JigsawAdapter
import com.valdania.picture.edit.entity.PickerMediaParameter
import com.valdania.picture.edit.view.PickerMediaContract
import com.xiaopo.flying.puzzle.layout.slant.NumberSlantLayout
import com.xiaopo.flying.puzzle.layout.straight.NumberStraightLayout
import com.xiaopo.flying.puzzle.slant.SlantPuzzleLayout

class JigsawModelActivity : BaseAdActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_jigsaw_model
    }

    private lateinit var mAdapter: JigsawAdapter

    // Set by the next button before the picker opens and read when it returns; -1 means not
    // chosen yet. They are kept in the saved state, as the picker's result may reach a recreated
    // screen.
    private var layoutType : Int = -1
    private var areaCount : Int = -1
    private var theme : Int = -1

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The array order is layoutType, areaCount, theme, and onRestoreInstanceState reads the
        // same indices under the same key.
        outState.putIntArray("Template", intArrayOf(layoutType, areaCount, theme))
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // If the array is missing, all three values stay at -1.
        savedInstanceState.getIntArray("Template")?.let {
            layoutType = it[0]
            areaCount = it[1]
            theme = it[2]
        }
    }

    override fun initView() {
        val topBar = findViewById<QMUITopBarLayout>(ResourceIds.top_bar)
        topBar.setTitle("拼图")
        topBar.addLeftBackImageButton().setOnClickListener {  finish()}

        val pickerLauncher =
            registerForActivityResult(PickerMediaContract()) {
                // If the picker closes without a selection, this screen stays open with the
                // template still chosen.
                if (it.isPicker) {
                    JigsawActivity.launcher.start(this, layoutType, areaCount, theme, it.resultData)
                    finish()
                }
            }

        //下一步
        topBar.addRightTextButton("下一步", R.id.top_bar_right_text).setOnClickListener {
            val layout = mAdapter.selectedLayout
            // If no template is chosen, a tip is shown and the picker is not opened.
            if (layout == null) {
                showTip(
                    findViewById<QMUITopBarLayout>(ResourceIds.top_bar),
                    "请先选择模板"
                )
                return@setOnClickListener
            }
            // Only numbered slant and straight layouts carry a theme; any other layout gets -1.
            if (layout is NumberSlantLayout) {
                theme = layout.theme
            } else if (layout is NumberStraightLayout) {
                theme = layout.theme
            } else {
                theme = -1
            }
            // Type 0 marks a slant layout and 1 marks every other kind; for example, a
            // NumberStraightLayout gives 1.
            layoutType = if (layout is SlantPuzzleLayout) 0 else 1
            areaCount = layout.areaCount

            // min and max are both areaCount, so a four-area layout needs exactly four pictures.
            pickerLauncher.launch(PickerMediaParameter().picture().min(areaCount).max(areaCount))


        }

        findViewById<RecyclerView>(ResourceIds.recycler_jigsaw).post {
            mAdapter = JigsawAdapter()
            mAdapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                    // The selection lives in the adapter: selectPosition marks the tapped
                    // template, and the next button reads it back through selectedLayout.
                    mAdapter.selectPosition(i)
                }

            })
            findViewById<RecyclerView>(ResourceIds.recycler_jigsaw).apply {
                layoutManager = GridLayoutManager(this@JigsawModelActivity, 3)
                (findViewById<RecyclerView>(ResourceIds.recycler_jigsaw).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                    false
                adapter = this@JigsawModelActivity.mAdapter
            }
        }

        showBannerAd(findViewById(ResourceIds.fl_banner))
    }

}
