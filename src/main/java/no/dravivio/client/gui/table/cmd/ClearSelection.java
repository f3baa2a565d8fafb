/*
 * Exposes the table's clearSelection call as a named action. execute ignores its parameter and
 * returns OK once the call returns; an exception from the table propagates to the caller.
 */
package no.dravivio.client.gui.table.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.table.AxxTable;

/**
 * Clear the selection.
 */
public class ClearSelection extends AxxAction {

    private AxxTable table;

    public ClearSelection(AxxTable table) {
        super("ClearSelection", "Clear Selection", "Clears current selection");
        this.table = table;
    }

    public AxxResult execute(AxxParam p) {
        table.clearSelection();
        return OK;
    }

}
