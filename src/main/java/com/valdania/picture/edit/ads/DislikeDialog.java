/*
 * Custom dislike dialog for a banner ad. It flattens the ad's reason tree into one list and shows
 * each reason as a centred black TextView in the SDK's list view. On a tap it dismisses itself and
 * hands the chosen reason to the registered listener. AdController passes it to setDislikeDialog
 * and clears the banner container from that listener.
 */
package com.valdania.picture.edit.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.valdania.picture.edit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的dislike弹窗
 */
public class DislikeDialog extends TTDislikeDialogAbstract {
    final DislikeInfo dislikeInfo;
    final List<FilterWord> filterWords;
    final PersonalizationPrompt personalizationPrompt;

    public DislikeDialog(Context context, DislikeInfo info) {
        super(context);
        dislikeInfo = info;
        filterWords = flattenFilterWords(info.getFilterWords());
        personalizationPrompt = info.getPersonalizationPrompt();
    }

    /**
     * Depth-first flatten: an entry with second-level options is replaced by its leaf options,
     * recursively and in order. Example: [A, B{B1, B2}, C] becomes [A, B1, B2, C]. A null list
     * gives an empty list, so filterWords is never null.
     */
    private List<FilterWord> flattenFilterWords(List<FilterWord> filterWords) {
        List<FilterWord> result = new ArrayList<>();
        if (filterWords == null) {
            return result;
        }

        for (FilterWord filterWord : filterWords) {
            if (filterWord.hasSecondOptions()) {
                List<FilterWord> filterWordOptions = flattenFilterWords(filterWord.getOptions());
                result.addAll(filterWordOptions);
            } else {
                result.add(filterWord);
            }
        }
        return result;
    }

    public interface OnFilterSelectListener {
        void onFilterSelected(FilterWord filterWord);
    }

    private OnFilterSelectListener listener;

    /**
     * Only one listener is kept; a later call replaces it.
     */
    public void setOnFilterSelectListener(OnFilterSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_dialog_dislike;
    }

    /**
     * 返回lisitvew的id
     */
    @Override
    public int[] getTTDislikeListViewIds() {
        // Id of the list view the SDK looks for in the layout; onCreate binds the adapter to this
        // same id.
        return new int[]{R.id.lv_dislike_custom};
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTDislikeListView listView = findViewById(R.id.lv_dislike_custom);
        listView.setAdapter(new FilterAdapter());
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
    }

    /**
     * Dismisses before notifying, so the listener runs after the dialog is gone. A failing item
     * lookup is swallowed and the listener still gets called, with a null reason.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (listener != null) {
            FilterWord filterWord = null;
            try {
                filterWord = (FilterWord) parent.getAdapter().getItem(position);
            } catch (Throwable t) {
            }
            listener.onFilterSelected(filterWord);
        }
    }

    class FilterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Counts the flattened leaf reasons, not the top-level entries.
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterWord filterWord = (FilterWord) getItem(position);
            // convertView is not reused: each call builds a new TextView with 40 px padding on
            // every side.
            final TextView view = new TextView(getContext());
            view.setPadding(40, 40, 40, 40);
            view.setTextColor(Color.BLACK);
            view.setGravity(Gravity.CENTER);
            view.setText(filterWord.getName());
            return view;
        }
    }
}
