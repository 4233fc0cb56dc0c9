/* Stand-in for QMUI arch's swipe-back manager, which no registry serves: BaseActivity does the
   swipe back itself, so init only keeps the application. */
package com.qmuiteam.qmui.arch;

import android.app.Application;

public final class QMUISwipeBackActivityManager {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
