package com.valdania.picture.edit.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.PuzzleUtils;
import com.xiaopo.flying.puzzle.PuzzleView;

/**
 * The jigsaw templates, each shown as a preview of its areas; the selected one is highlighted.
 */
public class JigsawAdapter extends BaseQuickAdapter<PuzzleLayout, BaseViewHolder> {
    /** -1 while no template is selected. */
    private int selectedPosition = -1;

    public JigsawAdapter() {
        super(R.layout.item_jigsaw, PuzzleUtils.getAllPuzzleLayouts());
    }

    @Override
    protected void convert(BaseViewHolder holder, PuzzleLayout layout) {
        ((PuzzleView) holder.getView(ResourceIds.puzzle_view)).setPuzzleLayout(layout);
        // This compares by reference with the selected layout, in the same blue FilterAdapter
        // uses.
        holder.itemView.setBackgroundColor(layout == getSelectedLayout() ? Color.rgb(0x3F, 0x7F, 0xE8) : Color.TRANSPARENT);
    }

    public void selectPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // Only the old and new rows are rebound. With -1, nothing was highlighted before.
        if (old >= 0) {
            notifyItemChanged(old);
        }
        // position must be a valid row, because getSelectedLayout reads it with getItem.
        notifyItemChanged(position);
    }

    /** The selected template, or null when none is selected. */
    public PuzzleLayout getSelectedLayout() {
        // Any negative position counts as no selection.
        return selectedPosition < 0 ? null : getItem(selectedPosition);
    }
}
