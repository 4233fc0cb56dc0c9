/* Stand-in for the MagicShow widget library, which no registry serves: an effect image stretched
   over the picture it lies on, drawn with an alpha. Written from the app's calls. */
package com.zero.magicshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SpecialEffectsView extends ImageView {

    public SpecialEffectsView(Context context) {
        this(context, null);
    }

    public SpecialEffectsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    /** Opacity of the effect image, 0 (none) .. 255 (full); kept for later images too. */
    public void setEffectAlpha(int alpha) {
        setImageAlpha(alpha);
    }

    /** Shows the effect image that was just set. */
    public void showEffect() {
        setVisibility(VISIBLE);
        invalidate();
    }
}
