package no.dravivio.common;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Access to the resource files of the program (under the resource root, ../res/).
 */
public class ResourceRepository {

    private static ResourceRepository instance = new ResourceRepository();

    public static ResourceRepository getInstance() {
        return instance;
    }

    public boolean exists(File f) {
        return f.exists();
    }

    public boolean isDirectory(File f) {
        return f.isDirectory();
    }

    public URL getURL(File f) {
        try {
            // toURI gives an absolute file: URL, resolving a relative path against the working
            // directory.
            return f.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("No URL for " + f);
        }
    }

    public InputStream getResourceInputStream(File f) throws FileNotFoundException {
        return new FileInputStream(f);
    }

    public InputStream getResourceInputStream(String fileName) throws FileNotFoundException {
        return getResourceInputStream(new File(fileName));
    }

    /** @return a reader of the file in UTF-8 */
    public InputStreamReader getResourceInputStreamReader(File f) throws FileNotFoundException {
        try {
            // Every Java platform supports UTF-8, so the catch below is not reached in practice.
            return new InputStreamReader(getResourceInputStream(f), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** @return the files of the directory, an empty array if there are none */
    public File[] listFiles(File dir) {
        File[] files = dir.listFiles();
        // File.listFiles gives null for a missing path, a non-directory or an I/O error; callers
        // get an empty array instead.
        return files == null ? new File[0] : files;
    }

    /**
     * @return the files of the directory the filter accepts, those in its subdirectories too
     *         if recursive is set
     */
    public File[] listFiles(File dir, FileFilter filter, boolean recursive) {
        ArrayList<File> res = new ArrayList<File>();
        // Results collect depth-first: each directory is followed by its contents before its next
        // sibling.
        list(dir, filter, recursive, res);
        return res.toArray(new File[res.size()]);
    }

    private void list(File dir, FileFilter filter, boolean recursive, ArrayList<File> res) {
        File[] files = listFiles(dir);
        for (int i = 0; i < files.length; i++) {
            // The filter decides inclusion only; directories it rejects are still descended into
            // when recursive.
            if (filter.accept(files[i])) {
                res.add(files[i]);
            }
            if (recursive && files[i].isDirectory()) {
                list(files[i], filter, recursive, res);
            }
        }
    }
}
