/*
 * Binds the sticker thumbnails of one category, each row's image view showing the model's icon. It
 * is built without data, so whoever owns it fills the list later.
 */
package com.valdania.picture.edit.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.entity.StickerModel;

/**
 * 一个分类的贴纸缩略图
 */
public class StickerAdapter extends BaseQuickAdapter<StickerModel, BaseViewHolder> {

    public StickerAdapter() {
        super(R.layout.item_sticker);
    }

    @Override
    protected void convert(BaseViewHolder holder, StickerModel item) {
        holder.setImageResource(R.id.iv_sticker, item.getIcon());
    }
}
