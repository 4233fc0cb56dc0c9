package com.valdania.picture.edit.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.valdania.picture.edit.entity.MediaModel;
import com.valdania.picture.edit.entity.PickerMediaParameter;
import com.valdania.picture.edit.entity.PickerMediaResult;

import java.util.ArrayList;

/**
 * Opens the system picker for the parameter's media type, several items when max > 1. The result
 * carries the parameter's request code and, when min <= count <= max, the picked items.
 */
public class PickerMediaContract extends ActivityResultContract<PickerMediaParameter, PickerMediaResult> {
    // Shared, as only one picker is open at a time and the screen that opened it may be recreated
    // with a new contract before the result comes back.
    private static PickerMediaParameter parameter = new PickerMediaParameter();

    /**
     * Runs before the picker opens. The stored parameter is what parseResult reads, because
     * parseResult is not given the input.
     */
    @Override
    public Intent createIntent(Context context, PickerMediaParameter input) {
        parameter = input;
        // Any type other than video or audio opens the image picker.
        String type = input.getType() == PickerMediaParameter.TYPE_VIDEO ? "video/*"
                : input.getType() == PickerMediaParameter.TYPE_AUDIO ? "audio/*" : "image/*";
        // Multiple selection is only offered when max is above 1. With max 1 the picker returns a
        // single item.
        return new Intent(Intent.ACTION_GET_CONTENT)
                .setType(type)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, input.getMax() > 1);
    }

    @Override
    public PickerMediaResult parseResult(int resultCode, Intent intent) {
        PickerMediaResult result = new PickerMediaResult(parameter.getRequestCode());
        // A cancelled or empty return still reports the request code, just with no items.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return result;
        }
        ArrayList<MediaModel> picked = new ArrayList<>();
        // Several picked items arrive as ClipData and a single one as getData, so ClipData is
        // checked first.
        ClipData clip = intent.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                picked.add(new MediaModel(clip.getItemAt(i).getUri().toString()));
            }
        } else if (intent.getData() != null) {
            picked.add(new MediaModel(intent.getData().toString()));
        }
        // A count outside the range drops the whole pick. For example, with min 2 and max 5,
        // picking one item gives no data.
        if (picked.size() >= parameter.getMin() && picked.size() <= parameter.getMax()) {
            result.addData(picked);
        }
        return result;
    }
}
