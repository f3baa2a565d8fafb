package no.dravivio.client.gui.file;

import java.io.File;

/**
 * A file that lives in a virtual folder tree rather than on the local file system.
 */
public class AxxVirtualFile extends File {

    /** The folder holding this file; null for a root */
    protected AxxVirtualFolder containingFolder = null;

    public AxxVirtualFile(String pathname) {
        super(pathname);
    }

    public AxxVirtualFolder getContainingFolder() {
        return containingFolder;
    }

    public void setContainingFolder(AxxVirtualFolder folder) {
        containingFolder = folder;
    }

    /** The parent is the containing folder, not a path on disk. */
    public File getParentFile() {
        // The parent is the folder object itself, so walking up follows the tree and never the
        // path name; a root gives null.
        return containingFolder;
    }

    /** A virtual file exists while it is in the tree. */
    public boolean exists() {
        // Always true, whatever is on disk at the path name.
        return true;
    }

    public boolean isDirectory() {
        return false;
    }

    /**
     * Virtual files are equal only to themselves: two nodes of the tree may have the same name.
     */
    public boolean equals(Object o) {
        // Same-named nodes in different folders stay distinct, where File would compare their
        // paths.
        return o == this;
    }

    public int hashCode() {
        // Identity hash keeps hashCode consistent with the identity equals, so same-named nodes
        // also hash apart.
        return System.identityHashCode(this);
    }
}
