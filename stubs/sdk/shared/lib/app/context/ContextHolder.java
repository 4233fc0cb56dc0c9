/* Stand-in for the host's shared context holder, which no registry serves. */
package sdk.shared.lib.app.context;

import android.content.Context;

public final class ContextHolder {
    public static Context context;
}
