package no.dravivio.client.gui.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.filechooser.FileSystemView;

/**
 * File system view over a set of root folders, virtual or local. Virtual folders give their
 * own children; local files are handled by the platform view.
 */
public class AxxVirtualFileSystemView extends FileSystemView {

    /** The root folders, in the order they were added */
    protected ArrayList roots = new ArrayList();

    /** The platform view, for files on the local file system */
    protected FileSystemView platformView = FileSystemView.getFileSystemView();

    public void addRootFolder(File f) {
        roots.add(f);
    }

    public File[] getRoots() {
        // A new array on each call, so changing it leaves the roots list as it was.
        return (File[]) roots.toArray(new File[roots.size()]);
    }

    public boolean isRoot(File f) {
        // contains uses equals, which for virtual files is identity, so only the very objects
        // added count as roots.
        return roots.contains(f);
    }

    public File[] getFiles(File dir, boolean useFileHiding) {
        if (dir instanceof AxxVirtualFolder) {
            // File hiding is not applied to virtual children; the folder's own list is returned.
            return ((AxxVirtualFolder) dir).getChildren();
        }
        return platformView.getFiles(dir, useFileHiding);
    }

    public File getParentDirectory(File dir) {
        if (dir instanceof AxxVirtualFile) {
            // Roots and unattached files give null, as their containing folder is unset.
            return ((AxxVirtualFile) dir).getContainingFolder();
        }
        return platformView.getParentDirectory(dir);
    }

    public String getSystemDisplayName(File f) {
        if (f instanceof AxxVirtualFile) {
            // The bare name, since a virtual path has no platform display name.
            return f.getName();
        }
        return platformView.getSystemDisplayName(f);
    }

    /**
     * New folders can be made on the local file system only.
     */
    public File createNewFolder(File containingDir) throws IOException {
        if (containingDir instanceof AxxVirtualFile) {
            // Refused before the platform view would try to make a directory at a virtual path
            // name.
            throw new IOException("Cannot create a folder in " + containingDir.getName());
        }
        return platformView.createNewFolder(containingDir);
    }
}
