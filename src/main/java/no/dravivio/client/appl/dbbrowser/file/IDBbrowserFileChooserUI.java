package no.dravivio.client.appl.dbbrowser.file;

/**
 * Interface IDBbrowserFileChooserUI
 */
public interface IDBbrowserFileChooserUI {
    /**
     * Deselect all selected files
     * 
     */

    public void clearFileSelection();
}
