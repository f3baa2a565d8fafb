/*
 * Maps a folder onto the data source interfaces: browsing works on descriptors holding file URLs,
 * while insert, get, delete and query take slash-separated paths relative to the root. Every
 * create, write, rename or delete that succeeds reports the affected path to the notification hub
 * with a created, modified or deleted state. Those paths come from path(), which strips the
 * normalized root from absolute file paths. Listing and deleting walk folders recursively, and
 * descriptors are turned back into files through their URLs.
 */
package no.dravivio.common.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.DirectoryView;
import no.dravivio.common.ResourceDescriptor;
import no.dravivio.common.msg.DatabaseException;

/**
 * A local data source kept as the files below a folder (e.g. the maps, images or templates).
 * Resource ids are paths below the folder; a resource is the content of its file. Changes are
 * told to the ResourceNotificationHub as "&lt;data source&gt;:/&lt;path&gt;".
 */
public class FileDirectoryView implements DirectoryView, IHierarchicalDataview {
    /**
     * State codes carried by each ResourceModificationEvent this view sends.
     */
    private static final int CREATED = 0;
    private static final int MODIFIED = 1;
    private static final int DELETED = 2;

    private String name;
    private File root;

    public FileDirectoryView(String name, File root) {
        this.name = name;
        // toURI makes the path absolute and normalize drops "." and ".." segments, so path() can
        // strip the root prefix from absolute file paths.
        this.root = new File(root.toURI().normalize());
    }

    public ResourceDescriptor getRoot() {
        return describe(root);
    }

    public ResourceDescriptor[] getResources(ResourceDescriptor dir) {
        // listFiles gives null when the descriptor is not a folder or cannot be read; that becomes
        // an empty array.
        File[] files = toFile(dir).listFiles();
        if (files == null) {
            return new ResourceDescriptor[0];
        }
        ResourceDescriptor[] resources = new ResourceDescriptor[files.length];
        for (int i = 0; i < files.length; i++) {
            resources[i] = describe(files[i]);
        }
        return resources;
    }

    public ResourceDescriptor createDirectory(ResourceDescriptor parent, String dirName) {
        File dir = new File(toFile(parent), dirName);
        if (!dir.mkdir()) {
            throw new DatabaseException("Could not create directory " + dir);
        }
        modified(dir, CREATED);
        return describe(dir);
    }

    public ResourceDescriptor renameResource(ResourceDescriptor resource, String newName) {
        File file = toFile(resource);
        File renamed = new File(file.getParentFile(), newName);
        if (!file.renameTo(renamed)) {
            throw new DatabaseException("Could not rename " + file + " to " + newName);
        }
        // A rename is reported as two changes: the old path deleted, then the new path created.
        modified(file, DELETED);
        modified(renamed, CREATED);
        return describe(renamed);
    }

    public void deleteResource(ResourceDescriptor resource) {
        delete(toFile(resource));
    }

    public void deleteResources(ResourceDescriptor[] resources) {
        for (int i = 0; i < resources.length; i++) {
            deleteResource(resources[i]);
        }
    }

    /**
     * Writes object (a byte array, or else its string form) to the file id.
     */
    public boolean insert(String id, Object object, boolean overwrite) throws DatabaseException {
        File file = new File(root, id);
        // Whether the file existed is read before writing, to choose MODIFIED over CREATED
        // afterwards.
        boolean exists = file.exists();
        if (exists && !overwrite) {
            return false;
        }
        // Anything but a byte array is written as its string form, encoded with the platform
        // default charset.
        byte[] data = object instanceof byte[] ? (byte[]) object : String.valueOf(object).getBytes();
        // Creates any missing folders on the way to the file, so ids with new subfolders can be
        // inserted.
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new DatabaseException("Could not write " + id + " of " + name, e);
        }
        modified(file, exists ? MODIFIED : CREATED);
        return true;
    }

    public boolean delete(String id, Object object) throws DatabaseException {
        File file = new File(root, id);
        if (!file.exists()) {
            return false;
        }
        delete(file);
        return true;
    }

    /**
     * Returns the content of the file id, or null if there is no such file.
     */
    public Object get(String id) throws DatabaseException {
        File file = new File(root, id);
        // Folders count as absent as well as missing files, so both give null.
        if (!file.isFile()) {
            return null;
        }
        try {
            return read(file);
        } catch (IOException e) {
            throw new DatabaseException("Could not read " + id + " of " + name, e);
        }
    }

    /**
     * Returns the content of a file.
     */
    public static byte[] read(File file) throws IOException {
        // The buffer is sized from the file length, and the loop reads until it is full because
        // one read call may return fewer bytes.
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        return data;
    }

    /**
     * Returns the paths of the files below the directory query ("" for all files).
     */
    public AxxIterator query(String query) throws DatabaseException {
        List<String> paths = new ArrayList<String>();
        // A null or empty query lists the whole root; otherwise the query is a folder below the
        // root, and one that does not exist yields no paths.
        File dir = query == null || query.length() == 0 ? root : new File(root, query);
        listFiles(dir, paths);
        return new AxxIteratorWrapper(paths);
    }

    public int size(String query) throws DatabaseException {
        List<String> paths = new ArrayList<String>();
        // Counts every file below the root, whatever the query.
        listFiles(root, paths);
        return paths.size();
    }

    private void listFiles(File dir, List<String> paths) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Recurses into folders so only files are listed, each as its path below the root.
                if (files[i].isDirectory()) {
                    listFiles(files[i], paths);
                } else {
                    paths.add(path(files[i]));
                }
            }
        }
    }

    private void delete(File file) {
        // Children go first because a folder must be empty before it can be deleted; each removed
        // entry fires its own DELETED event, children before their parent.
        File[] children = file.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                delete(children[i]);
            }
        }
        if (!file.delete()) {
            throw new DatabaseException("Could not delete " + file);
        }
        modified(file, DELETED);
    }

    /** The path of file below the root, with "/" between names. */
    private String path(File file) {
        // With root /data/maps, /data/maps/a/b.png becomes "/a/b.png", then "a/b.png"; on systems
        // using backslashes they are turned into "/" first.
        String path = file.getAbsolutePath().substring(root.getAbsolutePath().length());
        path = path.replace(File.separatorChar, '/');
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private void modified(File file, int state) {
        ResourceNotificationHub.getInstance().resourceModified(
            new ResourceModificationEvent(name + ":/" + path(file), state));
    }

    private ResourceDescriptor describe(File file) {
        try {
            // The root is named after the data source; every other resource takes its file name.
            return new ResourceDescriptor(file.equals(root) ? name : file.getName(), file.toURI().toURL(), file.isDirectory());
        } catch (MalformedURLException e) {
            throw new DatabaseException("No URL for " + file, e);
        }
    }

    private File toFile(ResourceDescriptor resource) {
        try {
            return new File(resource.getURL().toURI());
        } catch (URISyntaxException e) {
            throw new DatabaseException("Not a file: " + resource.getURL(), e);
        }
    }
}
