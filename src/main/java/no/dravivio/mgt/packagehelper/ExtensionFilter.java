/*
 * Accepts file names ending in a given extension, comparing both in lower case.
 */
package no.dravivio.mgt.packagehelper;

import java.io.File;
import java.io.FilenameFilter;

class ExtensionFilter implements FilenameFilter {

    private String ext;

    public ExtensionFilter(String ext) {
        this.ext = ext.toLowerCase();
    }

    public boolean accept(File file, String name) {
        return name.toLowerCase().endsWith(this.ext);
    }
}
