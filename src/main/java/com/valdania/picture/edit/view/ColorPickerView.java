/*
 * Draws a horizontal bar filled with a linear gradient through the colours and turns a touch into
 * a position from 0 to 1 along it. getColor mixes the two neighbouring colours at that position
 * channel by channel, so it matches the evenly spaced gradient. The shader is built lazily in
 * onDraw and dropped whenever the colours or the size change, so it spans the current width.
 */
package com.valdania.picture.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal colour bar: a gradient through its colours (the hue rainbow unless set), where
 * touching picks the colour under the finger. It starts at its middle.
 */
public class ColorPickerView extends View {
    public interface OnColorPickerChangeListener {
        void onColorChanged(ColorPickerView picker, int color);

        void onStartTrackingTouch(ColorPickerView picker);

        void onStopTrackingTouch(ColorPickerView picker);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    /**
     * 0 is the left end and 1 the right; it stays 0.5 until the first touch.
     */
    private float position = 0.5f;
    private OnColorPickerChangeListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int... colors) {
        this.colors = colors;
        paint.setShader(null);
        invalidate();
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        this.listener = listener;
    }

    /** The colour at the picked position along the bar. */
    public int getColor() {
        // With the 7 default colours, position 0.5 gives scaled 3.0, index 3 (cyan) and fraction
        // 0, so the colour is cyan.
        float scaled = position * (colors.length - 1);
        // Capping at length - 2 keeps index + 1 inside the array at position 1: scaled 6.0 becomes
        // index 5 with fraction 1, which gives the last colour.
        int index = Math.min((int) scaled, colors.length - 2);
        float fraction = scaled - index;
        int from = colors[index];
        int to = colors[index + 1];
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paint.getShader() == null) {
            // Null positions spread the colours evenly, matching the index arithmetic in getColor.
            paint.setShader(new LinearGradient(0, 0, getWidth(), 0, colors, null, Shader.TileMode.CLAMP));
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        paint.setShader(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamps to 0..1 even when the finger leaves the bar; Math.max(1, width) avoids dividing
        // by zero before layout.
        position = Math.max(0, Math.min(1, event.getX() / Math.max(1, getWidth())));
        if (listener != null) {
            // Every event, down and up included, reports a colour; the start and stop calls
            // bracket those reports.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                listener.onStartTrackingTouch(this);
            }
            listener.onColorChanged(this, getColor());
            if (event.getAction() == MotionEvent.ACTION_UP) {
                listener.onStopTrackingTouch(this);
            }
        }
        return true;
    }
}
