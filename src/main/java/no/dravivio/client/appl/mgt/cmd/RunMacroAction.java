/*
 * Runs a macro file by handing an AppOperation to the application context; the operation
 * constructs an AxxMacro for the file name and runs it. execute returns OK as soon as the
 * operation is handed over, so macro failures surface only through the log and the error dialog
 * inside that operation.
 */
package no.dravivio.client.appl.mgt.cmd;

import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.macro.AxxMacro;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxString;

/**
 * Run Macro Action
 */
public class RunMacroAction extends AxxAction {
    public RunMacroAction() {
        super("RunMacro", "RunMacro", "Runs a macro");
    }

    /**
     * Performs the action
     *
     * @return the result of the method execution
     */
    public AxxResult execute(AxxParam param) {
        RunMacroParam p = (RunMacroParam) param;
        if (p != null && p.file != null) {

            // The name is copied into a final local so that the anonymous operation can capture
            // it.
            final String file = p.file.toString();

            // perform macro
            appContext.addOp(new AppOperation() {
                @Override
                public Object execute() {
                    try {
                        AxxMacro macro = new AxxMacro(file);
                        macro.run();
                    }
                    catch (Throwable t) {
                        String msg = "Unable to execute macro: ";
                        Logger.getLogger().error(msg + file, t);
                        appContext.showErrorDialog(msg + "\n" + file);
                    }
                    return null;
                }
            });

            return OK;
        }

        return ERROR;
    }

    /**
     * Parameter used by this action.
     */
    public static class RunMacroParam extends AxxParam {
        /**
         * name of macro file
         */
        public AxxString file = AxxString.create(null, null,
                "Macro filename");
    }
}
