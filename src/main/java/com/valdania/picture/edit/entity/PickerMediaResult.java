/*
 * Carries the outcome of one pick request: the request code it answers and the chosen MediaModel
 * items, with isPicker marking whether addData has run.
 */
package com.valdania.picture.edit.entity;

import java.util.ArrayList;

public class PickerMediaResult {
    private boolean isPicker = false;
    private final int requestCode;
    private final ArrayList<MediaModel> resultData = new ArrayList<>();

    public PickerMediaResult(int requestCode) {
        this.requestCode = requestCode;
    }

    public void addData(ArrayList<MediaModel> arrayList) {
        // Set even when the list is empty, so it records that a result arrived, not that items
        // were chosen.
        this.isPicker = true;
        this.resultData.clear();
        this.resultData.addAll(arrayList);
    }

    public int getRequestCode() {
        return this.requestCode;
    }

    public ArrayList<MediaModel> getResultData() {
        return this.resultData;
    }

    public boolean isPicker() {
        return this.isPicker;
    }
}
