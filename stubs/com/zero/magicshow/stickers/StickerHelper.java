/* Stand-in for the MagicShow sticker library, which no registry serves: adds image and text
   stickers to a StickerView, sized to the view; written from the app's calls. */
package com.zero.magicshow.stickers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

public final class StickerHelper {
    private StickerHelper() {
    }

    /** Adds the image resource (drawable, mipmap or raw) as a sticker whose longer side is 40% of
     *  the view's shorter side. */
    public static void addSticker(StickerView view, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), resId);
        float scale = 0.4f * Math.min(view.getWidth(), view.getHeight()) / Math.max(bitmap.getWidth(), bitmap.getHeight());
        view.addSticker(new BitmapSticker(bitmap, bitmap.getWidth() * scale, bitmap.getHeight() * scale));
    }

    /** Adds a text sticker; the text size is an eighth of the view's shorter side; alpha 0..255. */
    public static void addTextSticker(StickerView view, String text, int color, Typeface typeface, int alpha) {
        TextSticker sticker = new TextSticker(text, Math.min(view.getWidth(), view.getHeight()) / 8f);
        sticker.setTextColor(color);
        sticker.setTypeface(typeface);
        sticker.setTextAlpha(alpha);
        sticker.resizeText();
        view.addSticker(sticker);
    }
}
