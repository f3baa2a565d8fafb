package no.dravivio.client.gui.table;

/**
 * Table model that keeps track of added, edited and deleted rows, so the table can show the
 * state of each row.
 */
public interface IAxxTableModel {

    /**
     * @return true if the row was added and not yet stored
     */
    public boolean isRowAdded(int row);

    /**
     * @return true if the row is marked as deleted
     */
    public boolean isRowDeleted(int row);

    /**
     * @return true if a value of the row was edited
     */
    public boolean isRowEdited(int row);
}
