package com.valdania.picture.edit.net;

import android.graphics.Bitmap;

/** The pictures the editing screens share. */
public final class ThisUtils {
    /** The picture being edited. */
    public static Bitmap pictureBitmap;
    /** The result handed to the save screen. */
    public static Bitmap secondBitmap;
}
