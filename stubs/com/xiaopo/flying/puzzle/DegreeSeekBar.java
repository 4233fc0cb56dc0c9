/* Stand-in for the puzzle library's DegreeSeekBar (com.xiaopo.flying.puzzle), which no registry
 * serves: a horizontal scale of whole values centred on the current one, dragged sideways to
 * change it within a range. Written from the app's calls. */
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DegreeSeekBar extends View {
  public interface ScrollingListener {
    void onScrollStart();

    void onScroll(int currentDegrees);

    void onScrollEnd();
  }

  private int minDegrees = -45;
  private int maxDegrees = 45;
  private int currentDegrees;
  private ScrollingListener listener;

  /** Pixels between two neighbouring values on the scale. */
  private final float spacing;
  private float lastX;
  private float dragged;

  private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public DegreeSeekBar(Context context) {
    this(context, null);
  }

  public DegreeSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    float density = getResources().getDisplayMetrics().density;
    spacing = 8 * density;
    tickPaint.setColor(Color.GRAY);
    tickPaint.setStrokeWidth(density);
    tickPaint.setTextSize(12 * density);
    tickPaint.setTextAlign(Paint.Align.CENTER);
    markPaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
    markPaint.setStrokeWidth(2 * density);
    markPaint.setTextSize(14 * density);
    markPaint.setTextAlign(Paint.Align.CENTER);
  }

  /** Shows the value as it is; setDegreeRange brings it into the range. */
  public void setCurrentDegrees(int degrees) {
    currentDegrees = degrees;
    invalidate();
  }

  public void setDegreeRange(int min, int max) {
    minDegrees = min;
    maxDegrees = max;
    currentDegrees = Math.max(min, Math.min(max, currentDegrees));
    invalidate();
  }

  public void setScrollingListener(ScrollingListener listener) {
    this.listener = listener;
  }

  /** Ticks for every value in range (longer every 5, labelled every 10), the current one marked in the middle. */
  @Override
  protected void onDraw(Canvas canvas) {
    float centerX = getWidth() / 2f;
    float baseY = getHeight() * 0.75f;
    float tick = getHeight() * 0.15f;
    for (int value = minDegrees; value <= maxDegrees; value++) {
      float x = centerX + (value - currentDegrees) * spacing;
      if (x < 0 || x > getWidth()) continue;
      float length = value % 5 == 0 ? tick * 2 : tick;
      canvas.drawLine(x, baseY - length, x, baseY, tickPaint);
      if (value % 10 == 0) {
        canvas.drawText(String.valueOf(value), x, baseY - tick * 2.4f, tickPaint);
      }
    }
    canvas.drawLine(centerX, baseY - tick * 2.2f, centerX, baseY + tick * 0.5f, markPaint);
    canvas.drawText(String.valueOf(currentDegrees), centerX, baseY - tick * 3.6f, markPaint);
  }

  /** Dragging left brings higher values to the middle, one value per spacing dragged. */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        lastX = event.getX();
        dragged = 0;
        getParent().requestDisallowInterceptTouchEvent(true);
        if (listener != null) listener.onScrollStart();
        break;
      case MotionEvent.ACTION_MOVE:
        dragged += lastX - event.getX();
        lastX = event.getX();
        int steps = (int) (dragged / spacing);
        if (steps != 0) {
          dragged -= steps * spacing;
          int value = Math.max(minDegrees, Math.min(maxDegrees, currentDegrees + steps));
          if (value != currentDegrees) {
            currentDegrees = value;
            invalidate();
            if (listener != null) listener.onScroll(currentDegrees);
          }
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (listener != null) listener.onScrollEnd();
        break;
    }
    return true;
  }
}
