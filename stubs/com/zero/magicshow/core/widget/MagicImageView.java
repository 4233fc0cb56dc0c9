/* Stand-in for the MagicShow widget library, which no registry serves: an image view that shows
   the picture with a colour filter and the adjust values applied on the CPU (a ColorMatrix drawn
   on a Canvas, and a pixel pass for sharpening), written from the app's calls. */
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import magic.filter.image.core.base.helper.FilterType;

public class MagicImageView extends ImageView {
    /** Longest side of the on-screen preview; capture() works at the picture's full size. */
    private static final int PREVIEW_SIZE = 1280;

    private Bitmap source;
    private Bitmap result;
    private FilterType filterType = FilterType.NONE;
    // Adjust values, in the ranges the adjust screen sends; these defaults change nothing.
    private float brightness = 0f;  // -0.5..0.5, added to each channel (times 255)
    private float contrast = 1f;    // 0..4, stretch around mid grey
    private float exposure = 0f;    // -2..2 stops
    private float saturation = 1f;  // 0..2
    private float sharpness = 0f;   // -4..4, below 0 softens
    private float hue = 0f;         // 0..360 degrees

    public MagicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The original drew on a GL surface; this view has no surface, so there is nothing to order. */
    public void setZOrderOnTop(boolean onTop) {
    }

    /** Sets the picture to work on and shows it with the current filter and adjust values. */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        refresh();
    }

    public void setFilter(FilterType type) {
        filterType = type;
        refresh();
    }

    public FilterType getFilterType() {
        return filterType;
    }

    /** Drops the filter, so the picture is shown as it is (decompiled name g()). */
    public void clearFilter() {
        filterType = FilterType.NONE;
        refresh();
    }

    /** Sets one adjust value (decompiled name h(value, type)). */
    public void adjust(float value, FilterType type) {
        switch (type) {
            case BRIGHTNESS: brightness = value; break;
            case CONTRAST: contrast = value; break;
            case EXPOSURE: exposure = value; break;
            case SATURATION: saturation = value; break;
            case SHARPEN: sharpness = value; break;
            case HUE: hue = value; break;
            default: return;
        }
        refresh();
    }

    /** Renders the picture at full size with the filter and adjust values (decompiled name i()).
     *  Safe to call off the UI thread; getBitmap() returns what it made. */
    public void capture() {
        result = render(source);
    }

    public Bitmap getBitmap() {
        return result;
    }

    private void refresh() {
        if (source == null) {
            return;
        }
        float scale = Math.min(1f, PREVIEW_SIZE / (float) Math.max(source.getWidth(), source.getHeight()));
        Bitmap preview = source;
        if (scale < 1f) {
            preview = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale),
                    Math.round(source.getHeight() * scale), true);
        }
        super.setImageBitmap(render(preview));
    }

    private Bitmap render(Bitmap in) {
        Bitmap out = Bitmap.createBitmap(in.getWidth(), in.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix()));
        new Canvas(out).drawBitmap(in, 0, 0, paint);
        if (sharpness != 0f) {
            sharpen(out, sharpness >= 0f ? sharpness : sharpness / 4f);
        }
        return out;
    }

    /** The filter's matrix followed by exposure, contrast, brightness, saturation and hue. */
    private ColorMatrix colorMatrix() {
        ColorMatrix m = filterMatrix(filterType);
        float e = (float) Math.pow(2, exposure);
        m.postConcat(scaleOffset(e, e, e, 0f));
        m.postConcat(scaleOffset(contrast, contrast, contrast, 128f * (1f - contrast)));
        m.postConcat(scaleOffset(1f, 1f, 1f, brightness * 255f));
        ColorMatrix sat = new ColorMatrix();
        sat.setSaturation(saturation);
        m.postConcat(sat);
        m.postConcat(hueRotation(hue));
        return m;
    }

    private static ColorMatrix filterMatrix(FilterType type) {
        ColorMatrix m = new ColorMatrix();
        switch (type) {
            case WARM:
                m.set(new float[]{1.1f, 0, 0, 0, 12, 0, 1.02f, 0, 0, 4, 0, 0, 0.85f, 0, -8, 0, 0, 0, 1, 0});
                break;
            case COOL:
                m.set(new float[]{0.88f, 0, 0, 0, -8, 0, 1f, 0, 0, 2, 0, 0, 1.15f, 0, 14, 0, 0, 0, 1, 0});
                break;
            case GRAYSCALE:
                m.setSaturation(0f);
                break;
            case SEPIA:
                m.set(new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0});
                break;
            case VIVID:
                m.setSaturation(1.6f);
                m.postConcat(scaleOffset(1.15f, 1.15f, 1.15f, 128f * (1f - 1.15f)));
                break;
            case VINTAGE:
                // Faded, yellowed and less saturated.
                m.setSaturation(0.55f);
                m.postConcat(scaleOffset(0.85f, 0.8f, 0.65f, 0f));
                m.postConcat(scaleOffset(1f, 1f, 1f, 30f));
                break;
            default:
                break;
        }
        return m;
    }

    private static ColorMatrix scaleOffset(float r, float g, float b, float offset) {
        return new ColorMatrix(new float[]{r, 0, 0, 0, offset, 0, g, 0, 0, offset, 0, 0, b, 0, offset, 0, 0, 0, 1, 0});
    }

    /** Hue rotation that keeps luminance (the hueRotate matrix of the SVG filter spec). */
    private static ColorMatrix hueRotation(float degrees) {
        float c = (float) Math.cos(Math.toRadians(degrees));
        float s = (float) Math.sin(Math.toRadians(degrees));
        return new ColorMatrix(new float[]{
                0.213f + c * 0.787f - s * 0.213f, 0.715f - c * 0.715f - s * 0.715f, 0.072f - c * 0.072f + s * 0.928f, 0, 0,
                0.213f - c * 0.213f + s * 0.143f, 0.715f + c * 0.285f + s * 0.140f, 0.072f - c * 0.072f - s * 0.283f, 0, 0,
                0.213f - c * 0.213f - s * 0.787f, 0.715f - c * 0.715f + s * 0.715f, 0.072f + c * 0.928f + s * 0.072f, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Each inner pixel moves away from (amount > 0) or towards (amount < 0) the mean of its four
     *  neighbours: p + amount * (p - mean). amount -1 gives that mean, a soft blur. */
    private static void sharpen(Bitmap bitmap, float amount) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] in = new int[w * h];
        bitmap.getPixels(in, 0, w, 0, 0, w, h);
        int[] out = in.clone();
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                int p = in[i];
                int up = in[i - w], down = in[i + w], left = in[i - 1], right = in[i + 1];
                int r = channel(Color.red(p), Color.red(up) + Color.red(down) + Color.red(left) + Color.red(right), amount);
                int g = channel(Color.green(p), Color.green(up) + Color.green(down) + Color.green(left) + Color.green(right), amount);
                int b = channel(Color.blue(p), Color.blue(up) + Color.blue(down) + Color.blue(left) + Color.blue(right), amount);
                out[i] = Color.argb(Color.alpha(p), r, g, b);
            }
        }
        bitmap.setPixels(out, 0, w, 0, 0, w, h);
    }

    private static int channel(int value, int neighbourSum, float amount) {
        int v = Math.round(value + amount * (value - neighbourSum / 4f));
        return Math.max(0, Math.min(255, v));
    }
}
