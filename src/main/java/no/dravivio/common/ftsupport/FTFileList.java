package no.dravivio.common.ftsupport;

import java.util.ArrayList;

/**
 * The files of one entry type (SW, FW, LIC, CFG, ...) in a folder of the file transfer library.
 */
public class FTFileList extends ArrayList<FTFile> {

    private String entryType;
    private String subFolder;

    public FTFileList(String entryType, String subFolder) {
        this.entryType = entryType;
        this.subFolder = subFolder;
    }

    /**
     * The entry type, such as SW, FW, LIC or CFG, that all files of this list share.
     */
    public String getEntryType() {
        return entryType;
    }

    /** @return the folder of the files, relative to the library root */
    public String getSubFolder() {
        return subFolder;
    }
}
