/*
 * Shows the light effects from LightModel.getLightModel() as a list of icons and keeps one chosen
 * position, whose row shows the checked icon instead. setSelectedPosition redraws only the rows
 * whose look changes: the one chosen before and the new one.
 */
package com.valdania.picture.edit.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.entity.LightModel;

/**
 * 光效列表: the small icon of each effect, the checked icon on the chosen one.
 */
public final class LightAdapter extends BaseQuickAdapter<LightModel, BaseViewHolder> {
    /**
     * -1 while no effect is chosen.
     */
    private int selectedPosition = -1;

    public LightAdapter() {
        super(R.layout.item_light, LightModel.getLightModel());
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // With no earlier choice there is no old row to redraw.
        if (old != -1) {
            notifyItemChanged(old);
        }
        notifyItemChanged(position);
    }

    @Override
    protected void convert(BaseViewHolder holder, LightModel item) {
        holder.setImageResource(R.id.iv_light, getItemPosition(item) == selectedPosition ? item.getCheckIcon() : item.getIcon());
    }
}
