/* Stand-in for the MagicShow sticker library, which no registry serves: one sticker held by a
   StickerView, placed by its top-left corner; written from the app's calls. */
package com.zero.magicshow.stickers;

import android.graphics.Canvas;

public abstract class Sticker {
    float left;
    float top;
    float width;
    float height;

    abstract void draw(Canvas canvas);

    boolean contains(float x, float y) {
        return x >= left && x <= left + width && y >= top && y <= top + height;
    }
}
