package no.dravivio.client.gui.file.filters;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and files with one of the given extensions, in any case.
 */
public class GenericFileFilter extends FileFilter {

    protected String[] extensions;
    protected String description;

    /**
     * @param extensions the extensions accepted, without the dot
     * @param description the text shown for the filter
     */
    public GenericFileFilter(String[] extensions, String description) {
        this.extensions = extensions;
        this.description = description;
    }

    public boolean accept(File f) {
        if (f.isDirectory()) {
            // Directories always pass so the user can still browse into them.
            return true;
        }
        String name = f.getName().toLowerCase();
        for (int i = 0; i < extensions.length; i++) {
            // Both sides are lowered and the dot is added, so "gif" accepts "A.GIF" but not
            // "agif".
            if (name.endsWith("." + extensions[i].toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public String getDescription() {
        return description;
    }
}
