/*
 * Exposes the table's selectAll call as an action registered with the key string "control A".
 * execute ignores its parameter and returns OK after the call.
 */
package no.dravivio.client.gui.table.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.table.AxxTable;

public class SelectAll extends AxxAction {

    AxxTable table;

    public SelectAll(AxxTable table) {
        super("SelectAll", "Select All", null, "Select all items", "control A", 'A');
        this.table = table;
    }

    public AxxResult execute(AxxParam p) {
        table.selectAll();
        return OK;
    }

}
