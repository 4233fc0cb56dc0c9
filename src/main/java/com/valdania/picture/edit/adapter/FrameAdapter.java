package com.valdania.picture.edit.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.entity.LightModel;

/**
 * 边框列表: the small icon of each frame, the checked icon on the chosen one.
 */
public final class FrameAdapter extends BaseQuickAdapter<LightModel, BaseViewHolder> {
    /**
     * -1 while no frame is chosen.
     */
    private int selectedPosition = -1;

    public FrameAdapter() {
        // Entries come from LightModel.getFrameModel, each with a small icon and a checked icon.
        super(R.layout.item_frame, LightModel.getFrameModel());
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full refresh is used because the previous position is not kept.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, LightModel item) {
        // Shows the checked icon only at selectedPosition; every other row shows the small icon.
        holder.setImageResource(R.id.iv_frame, getItemPosition(item) == selectedPosition ? item.getCheckIcon() : item.getIcon());
    }
}
