/* Stand-in for the MagicShow widget library, which no registry serves: shows the picture fitted and
   centred; with a shape image set, only the part of the picture under the shape's opaque pixels
   shows (the shape fitted and centred over the picture). Written from the app's calls. */
package com.zero.magicshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MaskShapeView extends View {
    private Bitmap picture;
    private Bitmap shape;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public MaskShapeView(Context context) {
        this(context, null);
    }

    public MaskShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setImageBitmap(Bitmap bitmap) {
        picture = bitmap;
        invalidate();
    }

    /** The shape to keep the picture in; null shows the whole picture. */
    public void setMaskShape(Bitmap shape) {
        this.shape = shape;
        invalidate();
    }

    /** A rectangle of the bitmap's proportions, as large as fits in the box, centred in it. */
    private static RectF fit(Bitmap bitmap, float left, float top, float width, float height) {
        float s = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
        float w = bitmap.getWidth() * s, h = bitmap.getHeight() * s;
        float l = left + (width - w) / 2, t = top + (height - h) / 2;
        return new RectF(l, t, l + w, t + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (picture == null) {
            return;
        }
        RectF area = fit(picture, 0, 0, getWidth(), getHeight());
        if (shape == null) {
            canvas.drawBitmap(picture, null, area, paint);
            return;
        }
        RectF shapeArea = fit(shape, area.left, area.top, area.width(), area.height());
        int saved = canvas.saveLayer(area, null);
        canvas.clipRect(shapeArea);
        canvas.drawBitmap(picture, null, area, paint);
        canvas.drawBitmap(shape, null, shapeArea, maskPaint);
        canvas.restoreToCount(saved);
    }
}
