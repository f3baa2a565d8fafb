package no.dravivio.client.gui.table;

import java.io.IOException;

/**
 * Operations on the contents of a table: copy, paste and save.
 */
public interface ITableOperations {

    /**
     * Copies the selected cells to the clipboard.
     */
    public void copy();

    /**
     * Pastes the clipboard into the table.
     */
    public void paste();

    /**
     * Saves the contents of the table to a file.
     */
    public void save(String file) throws IOException;
}
