/*
 * Exposes the table's invertSelection call as an action. The superclass receives null for two of
 * its arguments. execute ignores its parameter and returns OK once the call returns normally.
 */
package no.dravivio.client.gui.table.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.table.AxxTable;

public class InvertSelection extends AxxAction {

    private AxxTable table;

    public InvertSelection(AxxTable table) {
        super("InvertSelection", "Invert Selection", null, "Invert current selection", null, 'I');
        this.table = table;
    }

    public AxxResult execute(AxxParam p) {
        table.invertSelection();
        return OK;
    }
}
