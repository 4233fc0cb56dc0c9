/*
 * Holds one media path so it can pass between screens as a Parcelable. The parcel carries only
 * that string: writeToParcel writes it and CREATOR reads it back, in the same order.
 */
package com.valdania.picture.edit.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** A picked picture, video or audio file: its path or content uri. */
public class MediaModel implements Parcelable {
    public static final Parcelable.Creator<MediaModel> CREATOR = new Parcelable.Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel parcel) {
            return new MediaModel(parcel.readString());
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    private final String path;

    public MediaModel(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(path);
    }
}
