/*
 * Invokes a named operation on a managed object through the management server, optionally after a
 * confirmation warning. execute checks that both moid and operation are set and shows the warning
 * when the warning enum is 1. It then calls threadExecute directly on the calling thread, which
 * converts the moid string to a MOID and performs the invoke. isAuthorized asks the management
 * server whether the current user may invoke that operation on that object.
 */
package no.dravivio.client.appl.mgt.cmd;

import javax.swing.JOptionPane;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxString;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementOperations;
import no.dravivio.mgt.ManagementServer;

/**
 * Invoke Operation
 */
public class InvokeOperationAction extends AxxAction {
    public InvokeOperationAction() {
        super("InvokeOperation", "Invoke Operation", "Invoke an operation on a Managed Object");
    }

    /**
     * @param param
     * @return the result of the method execution
     */
    public AxxResult execute(AxxParam param) {
        InvokeOperationParam p = (InvokeOperationParam) param;
        // If either value is missing, the method returns ERROR without showing a dialog or calling
        // the server.
        if (p.moid.value() != null && p.operation.value() != null) {
            if (p.warning.value() == 1) {
                String text = p.text.value();
                if (text == null) {
                    // Fallback warning text, used when no text parameter was given.
                    text = "Are you sure you want to run this operation?";
                }

                int res = appContext.showWarningDialog(text, JOptionPane.OK_CANCEL_OPTION);

                // Cancelled
                if (res == JOptionPane.CANCEL_OPTION) {
                    // Cancel aborts before anything is sent to the server.
                    return ERROR;
                }
            } else if (p.title.value() != null) {
            }

            // Execute the operation.
            threadExecute(p, appContext);

            return OK;
        }
        return ERROR;
    }

    /**
     * Checks if current user is authorized to perform this action.
     */
    @Override
    public boolean isAuthorized(AxxParam param) {
        InvokeOperationParam p = (InvokeOperationParam) param;
        MOID moid = MOID.createMOID(p.moid.value());
        String op = p.operation.value();

        ManagementServer mgtServer = MgtUtil.getInstance().getMgtService();
        // The server decides authorization for this object, the INVOKE operation type and the
        // named operation.
        return mgtServer.isAuthorized(moid, ManagementOperations.OperationType.INVOKE, op, null);
    }

    @Override
    protected AxxResult threadExecute(AxxParam param, ApplicationContext appContext) {
        InvokeOperationParam p = (InvokeOperationParam) param;
        MOID moid = MOID.createMOID(p.moid.value());
        String op = p.operation.value();
        ManagementServer mgt = MgtUtil.getInstance().getMgtService();
        try {
            mgt.invoke(moid, op, null, null);
        } catch (Exception e) {
            // Failures are shown to the user and logged, not rethrown, so this method returns OK
            // even when the invoke fails. An exception without a message gets a text naming the
            // operation; for example, op "restart" gives "Invoking operation failed: restart".
            String error = e.getMessage();
            if (error == null || error.length() <= 0) {
                error = "Invoking operation failed: " + op;
            }
            appContext.showErrorDialog("Operation failed", error);
            appContext.error(error, e);
        }
        return OK;
    }

    /**
     * moid and operation are required, while warning and text control the confirmation dialog
     * shown by execute.
     */
    public static class InvokeOperationParam extends AxxParam {
        /**
         * Managed Object ID
         */
        public AxxString moid = AxxString.create(
                null,
                null,
                "Managed Object ID");

        /**
         * The operation to execute
         */
        public AxxString operation = AxxString.create(
                null,
                null,
                "Operation name");

        /**
         * Show a warning dialog before invoking the operation
         */
        public AxxEnum warning = AxxEnum.create(
                0,
                "false(0)|true(1)",
                "Show warning before");

        public AxxString title = AxxString.create(null, null,
                "Title for parameter input");

        public AxxString text = AxxString.create(null, null,
                "Description for input/warning");

        public AxxString icon = AxxString.create(
                null,
                null,
                "Icon used for input");
    }
}
