/* Stand-in for the MagicShow sticker library, which no registry serves: a layer over the picture
   holding image and text stickers; a touch selects the top sticker under the finger and a drag
   moves it; createStickerBitmap() renders the stickers at the view's size. Written from the app's
   calls. */
package com.zero.magicshow.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View {
    public interface OnCheckStickerListener {
        /** A sticker was selected, or null when a touch selected none. */
        void onCheckSticker(Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Sticker currentSticker;
    private OnCheckStickerListener listener;
    private boolean locked;
    private float lastX;
    private float lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        framePaint.setColor(0xFFFFFFFF);
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public void setOnCheckStickerListener(OnCheckStickerListener listener) {
        this.listener = listener;
    }

    public boolean hasNoStickers() {
        return stickers.isEmpty();
    }

    /** A locked view ignores touches and draws no selection frame. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** The stickers alone, on a transparent bitmap of the view's size. */
    public Bitmap createStickerBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        return bitmap;
    }

    /** Adds the sticker centred in the view, on top, and selects it. */
    void addSticker(Sticker sticker) {
        sticker.left = (getWidth() - sticker.width) / 2;
        sticker.top = (getHeight() - sticker.height) / 2;
        stickers.add(sticker);
        select(sticker);
    }

    private void select(Sticker sticker) {
        invalidate();
        if (sticker == currentSticker) {
            return;
        }
        currentSticker = sticker;
        if (listener != null) {
            listener.onCheckSticker(sticker);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (!locked && currentSticker != null) {
            canvas.drawRect(currentSticker.left, currentSticker.top, currentSticker.left + currentSticker.width,
                    currentSticker.top + currentSticker.height, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Sticker touched = null;
            for (int i = stickers.size() - 1; i >= 0 && touched == null; i--) {
                if (stickers.get(i).contains(x, y)) {
                    touched = stickers.get(i);
                }
            }
            if (touched != null) {
                // The touched sticker comes to the top.
                stickers.remove(touched);
                stickers.add(touched);
            }
            select(touched);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && currentSticker != null) {
            currentSticker.left += x - lastX;
            currentSticker.top += y - lastY;
            invalidate();
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
