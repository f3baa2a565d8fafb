/*
 * Tells the running operating system by matching a prefix of the lowercased os.name property; each
 * check reads the property again.
 */
package no.dravivio.common;

/**
 * The operating system the program runs on.
 */
public class OSUtil {

    private static String os() {
        // Lowercasing lets the lowercase prefixes match however the name is cased.
        return System.getProperty("os.name").toLowerCase();
    }

    public static boolean isWindows() {
        return os().startsWith("windows");
    }

    public static boolean isLinux() {
        return os().startsWith("linux");
    }

    public static boolean isHPUX() {
        return os().startsWith("hp-ux");
    }
}
