/*
 * Toggle command for cell selection mode, with no accelerator, that delegates the switch to the
 * ISelectOperations registered in the application context.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.AxxToggleAction;
import no.dravivio.client.gui.template.ISelectOperations;
import no.dravivio.client.lang.CommonConstants;

public class CellSelectionAction extends AxxToggleAction implements CommonConstants {

    public CellSelectionAction() {
        super("CellSelection", "$CELL_MODE", "TableCellSelect.gif", "$CELL_MODE_DESCR", null, "$CELL_MODE_MNEMONIC");
    }

    public AxxResult execute(AxxParam p) {
        ISelectOperations o = appContext.get(ISelectOperations.class);
        // Flips the action's own toggle state first, then asks the selection operations to switch
        // mode; neither side is read back against the other.
        setToggleState(!getToggleState());        
        o.toggleCellSelection();
        return OK;
    }
}
