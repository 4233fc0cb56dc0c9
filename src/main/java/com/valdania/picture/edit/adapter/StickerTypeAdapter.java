/*
 * Lists the sticker categories from StickerModel.getStickerTypeModel(), each row showing its icon,
 * and gives the category at selectedPosition its check icon; -1 marks none. Changing the choice
 * redraws every row, so the earlier choice loses its check icon without its position being kept.
 */
package com.valdania.picture.edit.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.entity.StickerModel;

/**
 * 贴纸分类，选中的分类显示 checkIcon；-1 表示没有选中
 */
public class StickerTypeAdapter extends BaseQuickAdapter<StickerModel, BaseViewHolder> {
    private int selectedPosition = -1;

    public StickerTypeAdapter() {
        super(R.layout.item_sticker_type, StickerModel.getStickerTypeModel());
    }

    @Override
    protected void convert(BaseViewHolder holder, StickerModel item) {
        holder.setImageResource(R.id.iv_sticker_type,
                getItemPosition(item) == selectedPosition ? item.getCheckIcon() : item.getIcon());
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
