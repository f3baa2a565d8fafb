package no.dravivio.client.gui.template;

import java.io.IOException;

/**
 * Key names for file properties, plus the prefix used for unnamed documents.
 */
public interface IFileOperations {
    public static final String UNTITLED_PREFIX = "Untitled";
    public static final String FILENAME = "filename";
    public static final String PATH = "path";
    public static final String NOFILE = "nofile";
    public static final String EXTENSION = "extension";
    /**
     * Open: Opens the file named by the <code>filename</code> argument.
     * @exception java.io.IOException
     */
    public void open(String filename) throws IOException;

    /**
     * Save: Save the current text to the file named by the
     * <code>filename</code> argument.
     * @param filename The full path and filename to save the current
     * opened file to.
     * @exception java.io.IOException
     */
    public void save(String filename) throws IOException;
}
