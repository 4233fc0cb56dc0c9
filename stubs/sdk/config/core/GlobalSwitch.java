/* Stand-in for the host's global switch, which no registry serves: it only keeps the flag. */
package sdk.config.core;

public final class GlobalSwitch {
    private static boolean enabled;

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
