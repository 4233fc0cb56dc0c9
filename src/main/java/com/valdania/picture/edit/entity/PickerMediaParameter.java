/*
 * Describes a media pick request through chained setters that each return this. The request sets a
 * media type, minimum and maximum counts, a request code and a list of preselected MediaModel
 * items. The Parcelable part writes and reads type, min and max, in that order. The public
 * constants give the type codes and the keys and codes shared with the code that runs the pick.
 */
package com.valdania.picture.edit.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PickerMediaParameter implements Parcelable {
    public static final Parcelable.Creator<PickerMediaParameter> CREATOR = new Parcelable.Creator<PickerMediaParameter>() {

        @Override // android.os.Parcelable.Creator
        public PickerMediaParameter createFromParcel(Parcel parcel) {
            return new PickerMediaParameter(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public PickerMediaParameter[] newArray(int i) {
            return new PickerMediaParameter[i];
        }
    };
    public static final int DEFAULT_REQUEST_CODE = 1001;
    public static final String PICKER_MEDIA = "PickerMediaOptions";
    public static final String PICKER_MEDIA_DATA = "PickerMedia";
    public static final int RESULT_OK = 1000;
    public static final int TYPE_AUDIO = 3;
    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_VIDEO = 2;
    /**
     * Final and returned directly by getPickerData, so callers edit this same list.
     */
    private final ArrayList<MediaModel> pickerData = new ArrayList<>();
    private int type = TYPE_PICTURE;
    private int min = 1;
    /**
     * The defaults ask for exactly one picture; min and max are stored as given, with no check
     * that min is at most max.
     */
    private int max = 1;
    private int requestCode = DEFAULT_REQUEST_CODE;

    public PickerMediaParameter() {
    }

    /**
     * Reads in the order writeToParcel writes; fields not in the parcel keep their initializer
     * values.
     */
    protected PickerMediaParameter(Parcel parcel) {
        this.type = parcel.readInt();
        this.min = parcel.readInt();
        this.max = parcel.readInt();
    }

    public PickerMediaParameter audio() {
        this.type = TYPE_AUDIO;
        return this;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public int getMax() {
        return this.max;
    }

    public int getMin() {
        return this.min;
    }

    public ArrayList<MediaModel> getPickerData() {
        return this.pickerData;
    }

    public int getRequestCode() {
        return this.requestCode;
    }

    public int getType() {
        return this.type;
    }

    public PickerMediaParameter max(int max) {
        this.max = max;
        return this;
    }

    public PickerMediaParameter min(int min) {
        this.min = min;
        return this;
    }

    public PickerMediaParameter pickerData(List<MediaModel> list) {
        // Clears before copying, so passing the list from getPickerData empties it. A null list
        // also leaves it empty, because the clear runs before addAll throws.
        this.pickerData.clear();
        this.pickerData.addAll(list);
        return this;
    }

    public PickerMediaParameter picture() {
        this.type = TYPE_PICTURE;
        return this;
    }

    public PickerMediaParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PickerMediaParameter video() {
        this.type = TYPE_VIDEO;
        return this;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.type);
        parcel.writeInt(this.min);
        parcel.writeInt(this.max);
    }
}
