package no.dravivio.common.ftsupport;

import java.io.File;

/**
 * A file of the file transfer library.
 */
public class FTFile {

    protected File file;

    public FTFile(File file) {
        this.file = file;
    }

    /** @return the name of the file */
    public String getName() {
        return file.getName();
    }

    /** @return the name the file is fetched by, relative to its folder */
    public String getFileName() {
        // Here the same as getName(); a subclass may return a path relative to the folder.
        return file.getName();
    }

    public long lastModified() {
        return file.lastModified();
    }

    public String toString() {
        // The full path, unlike getName().
        return file.getPath();
    }
}
