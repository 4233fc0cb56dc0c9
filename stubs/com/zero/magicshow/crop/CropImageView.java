/* Stand-in for the MagicShow crop widget, which no registry serves: shows the picture fitted and
   centred, with a crop frame that the finger moves (inside) or resizes (edges and corners), free or
   held to an aspect ratio; getCroppedImage() cuts the frame out of the bitmap. Written from the
   app's calls. */
package com.zero.magicshow.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private Bitmap bitmap;
    /** The crop frame in bitmap pixels. */
    private final RectF frame = new RectF();
    private boolean fixedAspectRatio;
    private float aspectRatio = 1f;
    private boolean dragLeft, dragTop, dragRight, dragBottom, moving;
    private float lastX, lastY;
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.WHITE);
        border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Shows the picture; the frame starts over the whole picture (or the largest one of the ratio). */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        frame.set(0, 0, bm.getWidth(), bm.getHeight());
        if (fixedAspectRatio) {
            fitRatio();
        }
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        if (fixed) {
            fitRatio();
        }
    }

    /** Frame ratio width : height, used while the ratio is fixed. */
    public void setAspectRatio(int width, int height) {
        aspectRatio = width / (float) height;
        if (fixedAspectRatio) {
            fitRatio();
        }
    }

    /** The part of the picture under the frame, at the picture's own resolution. */
    public Bitmap getCroppedImage() {
        int left = Math.round(frame.left), top = Math.round(frame.top);
        int width = Math.min(Math.round(frame.width()), bitmap.getWidth() - left);
        int height = Math.min(Math.round(frame.height()), bitmap.getHeight() - top);
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /** Largest frame of the ratio, centred in the picture. */
    private void fitRatio() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float fw = Math.min(w, h * aspectRatio), fh = Math.min(h, fw / aspectRatio);
        frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        invalidate();
    }

    private float scale() {
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        float s = scale();
        float ox = (getWidth() - bitmap.getWidth() * s) / 2, oy = (getHeight() - bitmap.getHeight() * s) / 2;
        RectF f = new RectF(ox + frame.left * s, oy + frame.top * s, ox + frame.right * s, oy + frame.bottom * s);
        canvas.save();
        canvas.clipRect(f, Region.Op.DIFFERENCE);
        canvas.drawColor(0x99000000);
        canvas.restore();
        canvas.drawRect(f, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float s = scale();
        float x = (event.getX() - (getWidth() - bitmap.getWidth() * s) / 2) / s;
        float y = (event.getY() - (getHeight() - bitmap.getHeight() * s) / 2) / s;
        float slop = 24 * getResources().getDisplayMetrics().density / s;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean alongX = y > frame.top - slop && y < frame.bottom + slop;
                boolean alongY = x > frame.left - slop && x < frame.right + slop;
                dragLeft = alongX && Math.abs(x - frame.left) < slop;
                dragRight = alongX && !dragLeft && Math.abs(x - frame.right) < slop;
                dragTop = alongY && Math.abs(y - frame.top) < slop;
                dragBottom = alongY && !dragTop && Math.abs(y - frame.bottom) < slop;
                moving = !(dragLeft || dragRight || dragTop || dragBottom) && frame.contains(x, y);
                lastX = x;
                lastY = y;
                return moving || dragLeft || dragRight || dragTop || dragBottom;
            case MotionEvent.ACTION_MOVE:
                move(x - lastX, y - lastY, slop);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void move(float dx, float dy, float minSize) {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        RectF r = new RectF(frame);
        if (moving) {
            r.offset(Math.max(-r.left, Math.min(dx, w - r.right)), Math.max(-r.top, Math.min(dy, h - r.bottom)));
            frame.set(r);
            return;
        }
        if (dragLeft) r.left = Math.max(0, r.left + dx);
        if (dragRight) r.right = Math.min(w, r.right + dx);
        if (dragTop) r.top = Math.max(0, r.top + dy);
        if (dragBottom) r.bottom = Math.min(h, r.bottom + dy);
        if (fixedAspectRatio) {
            if (dragLeft || dragRight) {
                float fh = r.width() / aspectRatio;
                if (dragTop) r.top = r.bottom - fh; else r.bottom = r.top + fh;
            } else {
                r.right = r.left + r.height() * aspectRatio;
            }
        }
        // A frame that would leave the picture or get too small is not taken.
        if (r.left >= 0 && r.top >= 0 && r.right <= w && r.bottom <= h
                && r.width() >= minSize && r.height() >= minSize) {
            frame.set(r);
        }
    }
}
