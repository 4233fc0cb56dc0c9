/* Stand-in for the MagicShow widget library, which no registry serves: shows the picture fitted and
   centred and pixelates it in square blocks where the finger goes; block size, undo, reset.
   Written from the app's calls. */
package com.zero.magicshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class MosaicView extends View {
    private Bitmap source;
    /** The picture with the mosaic painted so far, at the picture's own size. */
    private Bitmap result;
    /** The whole picture pixelated with blocks of pixelBlock bitmap pixels. */
    private Bitmap pixelated;
    private int pixelBlock;
    /** Block size (and brush radius) in view pixels. */
    private float mosaicSize = 30f;
    private final ArrayList<Bitmap> undoStack = new ArrayList<>();
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint picturePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float lastX, lastY;

    public MosaicView(Context context) {
        this(context, null);
    }

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        undoStack.clear();
        result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        pixelated = null;
        invalidate();
    }

    /** Size of the mosaic blocks and of the brush, in view pixels; used from the next stroke on. */
    public void setMosaicSize(float size) {
        mosaicSize = size;
    }

    /** Takes back the last stroke. */
    public void undo() {
        if (!undoStack.isEmpty()) {
            result = undoStack.remove(undoStack.size() - 1);
            invalidate();
        }
    }

    /** Back to the untouched picture. */
    public void reset() {
        undoStack.clear();
        result = source.copy(Bitmap.Config.ARGB_8888, true);
        invalidate();
    }

    /** Whether any mosaic is on the picture now. */
    public boolean isChanged() {
        return !undoStack.isEmpty();
    }

    /** The picture with its mosaic, at the picture's own size. */
    public Bitmap getImageBitmap() {
        return result;
    }

    private float scale() {
        return Math.min(getWidth() / (float) result.getWidth(), getHeight() / (float) result.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (result == null) {
            return;
        }
        float s = scale();
        float w = result.getWidth() * s, h = result.getHeight() * s;
        float left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
        canvas.drawBitmap(result, null, new RectF(left, top, left + w, top + h), picturePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (result == null) {
            return false;
        }
        float s = scale();
        float x = (event.getX() - (getWidth() - result.getWidth() * s) / 2) / s;
        float y = (event.getY() - (getHeight() - result.getHeight() * s) / 2) / s;
        Canvas canvas = new Canvas(result);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int block = Math.max(2, Math.round(mosaicSize / s));
                if (pixelated == null || block != pixelBlock) {
                    pixelBlock = block;
                    pixelated = pixelate(source, block);
                    brush.setShader(new BitmapShader(pixelated, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                }
                brush.setStrokeWidth(2 * mosaicSize / s);
                undoStack.add(result.copy(Bitmap.Config.ARGB_8888, true));
                brush.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, mosaicSize / s, brush);
                brush.setStyle(Paint.Style.STROKE);
                break;
            case MotionEvent.ACTION_MOVE:
                canvas.drawLine(lastX, lastY, x, y, brush);
                break;
            default:
                return true;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** The picture cut into block x block squares, each filled with its average colour. */
    private static Bitmap pixelate(Bitmap picture, int block) {
        int w = picture.getWidth(), h = picture.getHeight();
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int by = 0; by < h; by += block) {
            for (int bx = 0; bx < w; bx += block) {
                int ex = Math.min(bx + block, w), ey = Math.min(by + block, h);
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        int c = pixels[y * w + x];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                    }
                }
                int n = (ex - bx) * (ey - by);
                int avg = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        pixels[y * w + x] = avg;
                    }
                }
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
