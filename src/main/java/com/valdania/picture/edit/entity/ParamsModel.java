/*
 * Holds one set of edit settings and moves it between Android components as a Parcelable. The
 * settings are an aspect-ratio string, vertical and horizontal padding, a padding percentage, a
 * background string, a mask colour, and frame and mask ids with their positions. writeToParcel and
 * the Parcel constructor share one fixed field order, and CREATOR is the static field Android
 * reads to rebuild instances. Fields are plain mutable state, and the setters store values without
 * checks.
 */
package com.valdania.picture.edit.entity;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParamsModel implements Parcelable {
    /**
     * Android finds this by the field name CREATOR, so the name must stay; it holds an instance of
     * the nested class of the same name.
     */
    public static final CREATOR CREATOR = new CREATOR();
    private String bg;
    private int frame;
    private int framePosition;
    private int mask;
    private int maskColor;
    private int maskPosition;
    private int paddingPercentage;
    private String ratio;
    private int paddingH = 0;
    private int paddingV = 0;

    public static final class CREATOR implements Parcelable.Creator<ParamsModel> {
        private CREATOR() {
        }

        @Override // android.os.Parcelable.Creator
        public ParamsModel createFromParcel(Parcel parcel) {
            return new ParamsModel(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public ParamsModel[] newArray(int i) {
            return new ParamsModel[i];
        }
    }

    /**
     * Defaults are ratio "1:1", paddingPercentage 100, and -1 in maskColor, frame, framePosition,
     * mask and maskPosition; bg stays null and both paddings stay 0.
     */
    public ParamsModel() {
        this.ratio = "1:1";
        this.paddingPercentage = 100;
        this.maskColor = -1;
        this.frame = -1;
        this.framePosition = -1;
        this.mask = -1;
        this.maskPosition = -1;
    }

    public ParamsModel(Parcel parcel) {
        // Runs the defaults first, although every field is then overwritten from the parcel. Only
        // ratio falls back, to "1:1", when the string read is null, while bg may stay null.
        this();
        String readString = parcel.readString();
        this.ratio = readString == null ? "1:1" : readString;
        // Vertical padding is read before horizontal to mirror writeToParcel; swapping the order
        // on either side would exchange the two values.
        this.paddingV = parcel.readInt();
        this.paddingH = parcel.readInt();
        this.paddingPercentage = parcel.readInt();
        this.bg = parcel.readString();
        this.maskColor = parcel.readInt();
        this.frame = parcel.readInt();
        this.framePosition = parcel.readInt();
        this.mask = parcel.readInt();
        this.maskPosition = parcel.readInt();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public final String getBg() {
        return this.bg;
    }

    public final int getFrame() {
        return this.frame;
    }

    public final int getFramePosition() {
        return this.framePosition;
    }

    public final int getMask() {
        return this.mask;
    }

    public final int getMaskColor() {
        return this.maskColor;
    }

    public final int getMaskPosition() {
        return this.maskPosition;
    }

    public final int getPaddingH() {
        return this.paddingH;
    }

    public final int getPaddingPercentage() {
        return this.paddingPercentage;
    }

    public final int getPaddingV() {
        return this.paddingV;
    }

    public final String getRatio() {
        return this.ratio;
    }

    public final void setBg(String bg) {
        this.bg = bg;
    }

    public final void setFrame(int frame) {
        this.frame = frame;
    }

    public final void setFramePosition(int framePosition) {
        this.framePosition = framePosition;
    }

    public final void setMask(int mask) {
        this.mask = mask;
    }

    public final void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public final void setMaskPosition(int maskPosition) {
        this.maskPosition = maskPosition;
    }

    public final void setPaddingH(int paddingH) {
        this.paddingH = paddingH;
    }

    public final void setPaddingPercentage(int paddingPercentage) {
        this.paddingPercentage = paddingPercentage;
    }

    public final void setPaddingV(int paddingV) {
        this.paddingV = paddingV;
    }

    public final void setRatio(String ratio) {
        this.ratio = ratio;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        // The order here must match the Parcel constructor read for read: ratio, paddingV,
        // paddingH, paddingPercentage, bg, maskColor, frame, framePosition, mask, maskPosition. A
        // new field has to go at the same position in both.
        parcel.writeString(this.ratio);
        parcel.writeInt(this.paddingV);
        parcel.writeInt(this.paddingH);
        parcel.writeInt(this.paddingPercentage);
        parcel.writeString(this.bg);
        parcel.writeInt(this.maskColor);
        parcel.writeInt(this.frame);
        parcel.writeInt(this.framePosition);
        parcel.writeInt(this.mask);
        parcel.writeInt(this.maskPosition);
    }
}
