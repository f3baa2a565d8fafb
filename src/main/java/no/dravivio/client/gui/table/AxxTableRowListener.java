package no.dravivio.client.gui.table;

import java.util.Map;

/**
 * Listener that stores the rows of a persistence table model: it is told when rows are created,
 * replaced, deleted or changed.
 */
public interface AxxTableRowListener {

    /**
     * Creates the row in the backend.
     * @return the row as stored
     */
    public Map createRow(Map row) throws Exception;

    /**
     * The old row is replaced by the new one.
     */
    public void rowReplaced(Map oldRow, Map newRow) throws Exception;

    /**
     * Deletes the row in the backend.
     * @return true if the row may be removed from the table
     */
    public boolean rowDeleted(Map row) throws Exception;

    /**
     * Sets the changed attributes of the row in the backend.
     */
    public void setAttributes(Map row, Map attributes) throws Exception;
}
