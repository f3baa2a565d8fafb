package no.dravivio.client.gui.filter;

/**
 * Listener for the rows (fields) of a filter table.
 */
public interface FilterRowListener {

    /**
     * The row of the field was selected.
     */
    public void rowSelected(String rowId);

    /**
     * The value of the field was changed.
     */
    public void rowEdited(String rowId);
}
