/*
 * Shows one image button per icon resource id and spaces them by giving each item half the
 * requested gap as left and right margins.
 */
package com.valdania.picture.edit.adapter;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valdania.picture.edit.R;

import java.util.ArrayList;

/**
 * 编辑工具图标: one button per tool, in the order the screen opens them.
 */
public final class FrameIconAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    private int itemSpacing;

    public FrameIconAdapter(ArrayList<Integer> icons) {
        super(R.layout.item_frame_icon, icons);
    }

    /**
     * The space between two neighbouring icons, in dp.
     */
    public void setItemSpacing(int dp) {
        itemSpacing = dp;
        // Rebinds all items so the new margin reaches rows already shown.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        holder.setImageResource(R.id.qib_item, item);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // Example: 20 dp at density 3 gives 60 px, so each side gets 30 and two neighbours sit 60
        // px apart.
        params.leftMargin = params.rightMargin = Math.round(itemSpacing * getContext().getResources().getDisplayMetrics().density / 2);
        holder.itemView.setLayoutParams(params);
    }
}
