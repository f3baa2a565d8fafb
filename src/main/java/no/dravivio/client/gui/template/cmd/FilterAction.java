/*
 * Filter command with no accelerator: execute calls filter on the IFilterOperations held by the
 * application context and returns OK without looking at the parameter.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IFilterOperations;
import no.dravivio.client.lang.CommonConstants;

public class FilterAction extends AxxAction implements CommonConstants {

    public FilterAction() {
        super("Filter", "$FILTER", "Filter.gif", "$FILTER_DESCR", null, "$FILTER_MNEMONIC");
    }

    public AxxResult execute(AxxParam p) {
        IFilterOperations c = appContext.get(IFilterOperations.class);
        c.filter();
        return OK;
    }

}
