package com.valdania.picture.edit.config;

import com.valdania.picture.edit.App;
import com.valdania.picture.edit.R;

/** App settings read from resources at start. */
public final class AppConfig {
    /**
     * Empty until load() runs, which needs App's context ready.
     */
    public static String customerServiceQq = "";

    public static void load() {
        customerServiceQq = App.getContext().getString(R.string.customer_service_qq);
    }
}
