/* Stand-in for LitePal, which no registry serves: the app keeps no LitePal tables, so there is
   nothing to set up. */
package org.litepal;

import android.content.Context;

public final class LitePal {
    /**
     * This stub ignores the context, which LitePal keeps for its later database calls.
     */
    public static void initialize(Context context) {
    }
}
