/* Stand-in for the MagicShow widget library, which no registry serves: a seek bar drawn as a track
   line with a second, coloured line from the default value to the thumb; written from the app's
   calls. */
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TwoLineSeekBar extends View {
    /** Decompiled name TwoLineSeekBar.a; onSeekChanged was b(value, ..), onSeekStopped a(value, ..). */
    public interface OnSeekChangeListener {
        /** Called while the thumb is dragged. */
        void onSeekChanged(float value);

        /** Called when the finger is lifted. */
        void onSeekStopped(float value);
    }

    private float min = 0f;
    private float max = 100f;
    private float defaultValue = 0f;
    private float step = 1f;
    private float value = 0f;
    private OnSeekChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public TwoLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Puts the thumb back on the default value (decompiled name w()). */
    public void reset() {
        value = defaultValue;
        invalidate();
    }

    /** Sets the range, the default value and the step, and moves the thumb to the default
     *  (decompiled name x(min, max, default, step)). */
    public void setRange(int min, int max, int defaultValue, float step) {
        this.min = min;
        this.max = max;
        this.defaultValue = defaultValue;
        this.step = step;
        reset();
    }

    /** Moves the thumb without telling the listener. */
    public void setValue(float value) {
        this.value = Math.max(min, Math.min(max, value));
        invalidate();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    private float thumbRadius() {
        return Math.min(getHeight() / 2f, 9 * density);
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    private float xOf(float v) {
        return trackLeft() + (v - min) / (max - min) * (trackRight() - trackLeft());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(2 * density);
        paint.setColor(0xFFCCCCCC);
        canvas.drawLine(trackLeft(), cy, trackRight(), cy, paint);
        paint.setColor(0xFF2E8BFF);
        canvas.drawLine(xOf(defaultValue), cy, xOf(value), cy, paint);
        canvas.drawCircle(xOf(value), cy, thumbRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float fraction = (event.getX() - trackLeft()) / (trackRight() - trackLeft());
        float v = min + Math.round(fraction * (max - min) / step) * step;
        setValue(v);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (listener != null) {
            listener.onSeekChanged(value);
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                listener.onSeekStopped(value);
            }
        }
        return true;
    }
}
