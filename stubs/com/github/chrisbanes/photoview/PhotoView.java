/* Stand-in for PhotoView, which no registry serves: the app only shows a bitmap in it, so it is a
   plain ImageView here. Written from the app's calls. */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
