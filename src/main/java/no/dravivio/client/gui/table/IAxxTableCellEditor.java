package no.dravivio.client.gui.table;

import javax.swing.table.TableCellEditor;

/**
 * Cell editor of an AxxTable that tells how many clicks start editing.
 */
public interface IAxxTableCellEditor extends TableCellEditor {

    /**
     * Number of mouse clicks on a cell that start editing it.
     */
    public int getClickCountToStart();
}
