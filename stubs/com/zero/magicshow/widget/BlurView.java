/* Stand-in for the MagicShow widget library, which no registry serves: shows the picture fitted and
   centred, blurred on the CPU by a level 0..1 (a box blur, run twice, whose radius grows with the
   level). Written from the app's calls. */
package com.zero.magicshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BlurView extends View {
    private Bitmap source;
    private Bitmap result;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        result = bitmap;
        invalidate();
    }

    /** Blurs the picture: 0 leaves it sharp, 1 blurs with a radius of 1/40 of its longer side. */
    public void setBlurLevel(float level) {
        int w = source.getWidth(), h = source.getHeight();
        int radius = Math.round(level * Math.max(w, h) / 40f);
        if (radius < 1) {
            result = source;
        } else {
            int[] pixels = new int[w * h];
            int[] temp = new int[w * h];
            source.getPixels(pixels, 0, w, 0, 0, w, h);
            for (int pass = 0; pass < 2; pass++) {
                boxBlur(pixels, temp, w, h, radius, true);
                boxBlur(temp, pixels, w, h, radius, false);
            }
            result = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        }
        invalidate();
    }

    /** The picture as blurred now, at its own size. */
    public Bitmap getImageBitmap() {
        return result;
    }

    /** Averages each pixel with the radius pixels on each side along rows (or columns). */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean rows) {
        int lines = rows ? h : w, length = rows ? w : h, step = rows ? 1 : w;
        int size = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = rows ? line * w : line;
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                int c = src[base + Math.max(0, Math.min(k, length - 1)) * step];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[base + i * step] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | (b / size);
                int out = src[base + Math.max(0, i - radius) * step];
                int in = src[base + Math.min(length - 1, i + radius + 1) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (result == null) {
            return;
        }
        float s = Math.min(getWidth() / (float) result.getWidth(), getHeight() / (float) result.getHeight());
        float w = result.getWidth() * s, h = result.getHeight() * s;
        float left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
        canvas.drawBitmap(result, null, new RectF(left, top, left + w, top + h), paint);
    }
}
