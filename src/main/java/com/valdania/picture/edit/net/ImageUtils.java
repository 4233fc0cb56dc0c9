package com.valdania.picture.edit.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;

import com.valdania.picture.edit.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Bitmap helpers of the editing screens. */
public final class ImageUtils {
    /** A background picture scaled down to at most the screen's width, keeping its ratio. */
    public static Bitmap createBackground(Context context, Bitmap bitmap) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Returns the same bitmap, not a copy, when it already fits.
        if (bitmap.getWidth() <= width) {
            return bitmap;
        }
        // The height keeps the ratio with integer math. For example, 4000x3000 on a 1080 px screen
        // gives 1080x810.
        return Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
    }

    /** The picture with the overlay drawn over it, the overlay stretched to the picture's size. */
    public static Bitmap mergeBitmap(Bitmap picture, Bitmap overlay) {
        // A mutable ARGB_8888 copy, so the picture passed in is left unchanged.
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        // A null source rect takes the whole overlay and scales it to the destination.
        new Canvas(result).drawBitmap(overlay, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        return result;
    }

    /** What the view shows, at its size. */
    public static Bitmap captureView(View view) {
        // Needs a laid-out view; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The result is sized to the rotated bounds, so 90 degrees swaps width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Saves the bitmap as a PNG in the app's pictures folder; the file's path, or null. */
    public static String saveBitmapToPath(Context context, Bitmap bitmap) {
        File folder = new File(App.getContext().getPicturesPath());
        folder.mkdirs();
        // The millisecond timestamp names the file, so two saves in the same millisecond share one
        // name.
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A write failure returns null rather than throwing, so callers must check.
            return null;
        }
        return file.getAbsolutePath();
    }
}
