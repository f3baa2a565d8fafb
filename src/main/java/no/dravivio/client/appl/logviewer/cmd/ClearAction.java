/*
 * Provides the command that empties the log viewer. Its execute method ignores its parameter,
 * looks up the LogViewer held in the application context, clears it and reports OK.
 */
package no.dravivio.client.appl.logviewer.cmd;

import no.dravivio.client.appl.logviewer.LogViewer;
import no.dravivio.client.appl.logviewer.LogViewerConstants;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * <code>ClearAction</code> clears the Viewer
 * 
 * @see LogViewer
 */
public class ClearAction extends AxxAction implements LogViewerConstants {
    private static final long serialVersionUID = 6506090372137449406L;

    public ClearAction() {
        super("Clear", "$LogViewer.CLEAR", "New.gif", "$LogViewer.CLEAR_DESCR", "control N",
                "$LogViewer.CLEAR_MNEMONIC");
    }


    public AxxResult execute(AxxParam param) {
        // This relies on a LogViewer having been registered in appContext before the action runs.
        LogViewer logViewer = appContext.get(LogViewer.class);
        logViewer.clear();
        return OK;
    }

}
