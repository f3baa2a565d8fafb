/*
 * Switches the browser's view panel to list mode by passing MODE_LIST to the panel found in the
 * application context. It always returns OK.
 */
package no.dravivio.client.appl.dbbrowser.cmd;

import no.dravivio.client.appl.dbbrowser.DBbrowserViewPanel;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * ViewListAction
 * 
 */
public class ViewListAction extends AxxAction {
    /**
     * Identifier for list view actions
     */
    public final static String VIEWLIST = "List";

    /**
     * Default constructor
     */
    public ViewListAction() {
        super(VIEWLIST, VIEWLIST, null, "List view", null,
                'L');
    }

    /**
     * Executes this AxxAction. 
     * @param param
     * @return
     */
    public AxxResult execute(AxxParam param) {
        // The panel must be registered in the application context; a null result would throw at
        // the next line.
        DBbrowserViewPanel panel = appContext.get(DBbrowserViewPanel.class);
        panel.setViewMode(DBbrowserViewPanel.MODE_LIST);

        return AxxResult.OK;
    }
}
