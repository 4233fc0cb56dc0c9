/*
 * Lists the seven filters, the original included, by name and colours the selected one. The
 * selection is kept here and read back through selectedPosition and filterAt.
 */
package com.valdania.picture.edit.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valdania.picture.edit.R;

import java.util.ArrayList;
import java.util.Arrays;

import magic.filter.image.core.base.helper.FilterType;

/**
 * 滤镜列表：原图和六种滤镜，选中的名字高亮
 */
public class FilterAdapter extends BaseQuickAdapter<FilterType, BaseViewHolder> {
    /**
     * Parallel to the list passed to super: the name at index i labels the filter at position i,
     * so both need the same order and length.
     */
    private static final String[] NAMES = {"原图", "暖色", "冷色", "黑白", "怀旧", "鲜艳", "复古"};
    private int selectedPosition = 0;

    public FilterAdapter() {
        super(R.layout.item_filter, new ArrayList<>(Arrays.asList(FilterType.NONE, FilterType.WARM, FilterType.COOL,
                FilterType.GRAYSCALE, FilterType.SEPIA, FilterType.VIVID, FilterType.VINTAGE)));
    }

    @Override
    protected void convert(BaseViewHolder holder, FilterType item) {
        int position = getItemPosition(item);
        holder.setText(R.id.tv_filter, NAMES[position]);
        // Both colours are opaque ARGB ints, blue for the selected item, dark grey otherwise.
        holder.setTextColor(R.id.tv_filter, position == selectedPosition ? 0xFF3F7FE8 : 0xFF333333);
    }

    public int selectedPosition() {
        return selectedPosition;
    }

    public void selectPosition(int position) {
        selectedPosition = position;
        // Every row is rebound so the old highlight is cleared too.
        notifyDataSetChanged();
    }

    public FilterType filterAt(int position) {
        return getItem(position);
    }
}
