/*
 * Lists typefaces, each row drawing its sample text in its own typeface, and colours the row at
 * selectedPosition blue (0xFF3F7FE8) and the rest dark grey (0xFF333333). The first item counts as
 * chosen from the start. select and setSelectedItem move the choice and redraw every row.
 */
package com.valdania.picture.edit.adapter;

import android.graphics.Typeface;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valdania.picture.edit.R;

/**
 * 字体列表，每项用自己的字体显示示例文字，选中的高亮
 */
public class TypefaceAdapter extends BaseQuickAdapter<Typeface, BaseViewHolder> {
    private int selectedPosition = 0;

    public TypefaceAdapter() {
        super(R.layout.item_typeface);
    }

    @Override
    protected void convert(BaseViewHolder holder, Typeface item) {
        TextView textView = holder.getView(R.id.tv_typeface);
        textView.setTypeface(item);
        textView.setTextColor(getItemPosition(item) == selectedPosition ? 0xFF3F7FE8 : 0xFF333333);
    }

    /**
     * @return false when the position was already selected
     */
    public boolean select(int position) {
        // Choosing the row that is already chosen returns false with no redraw, so callers can
        // tell whether anything changed.
        if (position == selectedPosition) {
            return false;
        }
        selectedPosition = position;
        notifyDataSetChanged();
        return true;
    }

    public Typeface getSelectedItem() {
        return getItemOrNull(selectedPosition);
    }

    public void setSelectedItem(Typeface typeface) {
        select(getItemPosition(typeface));
    }
}
