package no.dravivio.common;

import java.io.File;

/**
 * Places the program keeps its own files in.
 */
public class Globals {

    /** @return the directory of the user's own settings and data, created if missing */
    public static File getUserDataDir() {
        File dir = new File(System.getProperty("user.home"), ".dravivio");
        // The result of mkdirs is ignored; the directory is returned whether or not it could be
        // made.
        dir.mkdirs();
        return dir;
    }

    /** @return the named storage directory under the user data directory, created if missing */
    public static File getProductStorageDir(String name) {
        // Goes through getUserDataDir, so the parent is created first.
        File dir = new File(getUserDataDir(), name);
        dir.mkdirs();
        return dir;
    }
}
