/* Stand-in for the MagicShow sticker library, which no registry serves: an image sticker, the
   picture drawn scaled into the sticker's box; written from the app's calls. */
package com.zero.magicshow.stickers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

class BitmapSticker extends Sticker {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    BitmapSticker(Bitmap bitmap, float width, float height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    @Override
    void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + width, top + height), paint);
    }
}
