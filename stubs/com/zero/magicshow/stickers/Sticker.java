/* Stand-in for the MagicShow sticker library, which no registry serves: one sticker held by a
   StickerView, placed by its top-left corner; written from the app's calls. */
package com.zero.magicshow.stickers;

import android.graphics.Canvas;

public abstract class Sticker {
    float left;
    float top;

    abstract float getWidth();

    abstract float getHeight();

    abstract void draw(Canvas canvas);

    boolean contains(float x, float y) {
        return x >= left && x <= left + getWidth() && y >= top && y <= top + getHeight();
    }
}
