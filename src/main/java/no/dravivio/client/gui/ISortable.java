package no.dravivio.client.gui;

/**
 * A model that can be sorted on a named column.
 */
public interface ISortable {

    public String getSortColumn();

    public boolean isSortAscending();

    /**
     * Sorts on the named column, ascending or descending.
     */
    public void setSortColumn(String column, boolean sortAscending);
}
