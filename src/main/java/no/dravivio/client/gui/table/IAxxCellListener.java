package no.dravivio.client.gui.table;

import java.util.EventListener;

import no.dravivio.client.gui.AxxCellEvent;

/**
 * Listener for the mouse entering, moving inside and leaving the cells of an AxxTable.
 */
public interface IAxxCellListener extends EventListener {

    public void cellEntered(AxxCellEvent e);

    public void cellExited(AxxCellEvent e);

    /**
     * Called as the mouse moves within a cell it has entered.
     */
    public void insideCell(AxxCellEvent e);
}
