package no.dravivio.common;

import java.io.File;

/**
 * File path helpers.
 */
public class FileUtil {

    /**
     * @return the path relative to the working directory, or the path itself if it has none
     */
    public static String getRelativePath(String path) {
        // Both paths are made canonical first, so "." and links resolve before relativizing.
        try {
            return new File(".").getCanonicalFile().toPath()
                    .relativize(new File(path).getCanonicalFile().toPath()).toString();
        } catch (Exception e) {
            // Any failure, such as paths on different roots, returns the input unchanged.
            return path;
        }
    }
}
