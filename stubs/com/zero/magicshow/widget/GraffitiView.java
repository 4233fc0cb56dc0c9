/* Stand-in for the MagicShow widget library, which no registry serves: a transparent layer the size
   of the view, laid over the picture, on which the finger draws brush strokes or erases them;
   colour, widths, undo. Written from the app's calls. */
package com.zero.magicshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class GraffitiView extends View {
    /** The strokes drawn so far, in view pixels. */
    private Bitmap layer;
    private final ArrayList<Path> paths = new ArrayList<>();
    private final ArrayList<Paint> paints = new ArrayList<>();
    private int color = Color.RED;
    private float graffitiWidth = 15f;
    private float eraserWidth = 15f;
    private boolean eraser;
    private float lastX, lastY;

    public GraffitiView(Context context) {
        super(context);
    }

    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setGraffitiWidth(float width) {
        graffitiWidth = width;
    }

    public float getGraffitiWidth() {
        return graffitiWidth;
    }

    public void setEraserWidth(float width) {
        eraserWidth = width;
    }

    public float getEraserWidth() {
        return eraserWidth;
    }

    /** true: the finger erases strokes; false: it draws with the brush. */
    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    public boolean isEraser() {
        return eraser;
    }

    /** Whether any stroke (brush or eraser) has been made and not taken back. */
    public boolean isDrawn() {
        return !paths.isEmpty();
    }

    /** Takes back the last stroke. */
    public void undo() {
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
            paints.remove(paints.size() - 1);
            redraw();
        }
    }

    /** The strokes layer, transparent where nothing is drawn, the size of the view. */
    public Bitmap getPaintBit() {
        return layer;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        redraw();
    }

    private void redraw() {
        layer.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(layer);
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layer != null) {
            canvas.drawBitmap(layer, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (layer == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(eraser ? eraserWidth : graffitiWidth);
                if (eraser) {
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                } else {
                    paint.setColor(color);
                }
                Path path = new Path();
                path.moveTo(x, y);
                path.lineTo(x, y);
                paths.add(path);
                paints.add(paint);
                new Canvas(layer).drawPath(path, paint);
                break;
            case MotionEvent.ACTION_MOVE:
                paths.get(paths.size() - 1).lineTo(x, y);
                new Canvas(layer).drawLine(lastX, lastY, x, y, paints.get(paints.size() - 1));
                break;
            default:
                return true;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
