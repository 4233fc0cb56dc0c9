/*
 * Button listener that launches the shared media picker with request code 1; MainActivity's result
 * callback then opens PsFilterActivity with the first picked image's path.
 */
package com.valdania.picture.edit.activity;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.valdania.picture.edit.entity.PickerMediaParameter;

final class FilterClickListener implements View.OnClickListener {
    final ActivityResultLauncher launcher;

    FilterClickListener(ActivityResultLauncher launcher) {
        this.launcher = launcher;
    }

    public final void onClick(View it) {
        launcher.launch((new PickerMediaParameter())
                .requestCode(1));
    }
}
