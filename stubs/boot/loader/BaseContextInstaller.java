/* Stand-in for the host's boot loader, which no registry serves: installing does nothing here. */
package boot.loader;

import android.app.Application;

public final class BaseContextInstaller {
    public static void install(Application application) {
    }
}
