package no.dravivio.client.gui.file;

import java.io.File;
import java.util.ArrayList;

/**
 * A folder of the virtual file tree, holding virtual files and folders.
 */
public class AxxVirtualFolder extends AxxVirtualFile {

    /** The files and folders in this folder */
    protected ArrayList children = new ArrayList();

    public AxxVirtualFolder(String name) {
        super(name);
    }

    /**
     * Replaces the children; virtual children get this folder as their containing folder.
     */
    public void setChildren(ArrayList children) {
        // The list is kept as given, so entries the caller adds later get no containing folder.
        this.children = children;
        for (int i = 0; i < children.size(); i++) {
            // Local File children keep no parent link; for them the platform view finds the
            // parent.
            if (children.get(i) instanceof AxxVirtualFile) {
                ((AxxVirtualFile) children.get(i)).setContainingFolder(this);
            }
        }
    }

    public File[] getChildren() {
        // A new array on each call; changing it leaves the children as they were.
        return (File[]) children.toArray(new File[children.size()]);
    }

    public boolean isDirectory() {
        return true;
    }
}
