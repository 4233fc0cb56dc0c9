/* Stand-in for the MagicShow sticker library, which no registry serves: a text sticker (one or
   more lines) with its colour, typeface and alpha; written from the app's calls. */
package com.zero.magicshow.stickers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TextSticker extends Sticker {
    private final String[] lines;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Typeface typeface;
    private int textColor = 0xFF000000;
    private int textAlpha = 255;

    TextSticker(String text, float textSize) {
        lines = text.split("\n");
        paint.setTextSize(textSize);
        resizeText();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        paint.setTypeface(typeface);
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /** 0..255. */
    public void setTextAlpha(int alpha) {
        textAlpha = alpha;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    /** Measures the text again (after a typeface change), keeping the sticker's centre in place. */
    public void resizeText() {
        float centreX = left + width / 2;
        float centreY = top + height / 2;
        width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        height = lines.length * paint.getFontSpacing();
        left = centreX - width / 2;
        top = centreY - height / 2;
    }

    @Override
    void draw(Canvas canvas) {
        paint.setColor(textColor);
        paint.setAlpha(textAlpha);
        float baseline = top - paint.ascent();
        for (String line : lines) {
            canvas.drawText(line, left, baseline, paint);
            baseline += paint.getFontSpacing();
        }
    }
}
