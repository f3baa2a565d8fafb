package no.dravivio.client.appl.mgt.cmd;

import java.util.ArrayList;
import java.util.Iterator;

import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.common.OpThread;
import no.dravivio.common.val.AxxString;

/**
 * Set Management Action
 */
public class SetManagementAction extends AxxAction {
    /**
     * Created on the first execute and then shared by every later request.
     */
    OpThread thread;

    public SetManagementAction() {
        super("SetManagement", "Set Management", "Manage or Unmanage a Network Element");
    }

    /**
     * @param param
     * @return the result of the method execution
     */
    public AxxResult execute(AxxParam param) {
        if (thread == null) {
            // The thread is started once and registered for desktop clean-up.
            thread = new OpThread("Manage-Unmanage", 100);
            thread.start();
            Desktop.getInstance().addCleanUp(thread);
        }

        // Ensure that one agent does not have two pending requests
        if (!inQueue((SetAttributesParam) param)) {
            thread.addOp(new ManageOp((SetAttributesParam) param, appContext));
        }

        return OK;
    }

    private boolean inQueue(SetAttributesParam param) {
        // The queue is copied first, so iterating does not walk the thread's live queue.
        ArrayList queue = new ArrayList(thread.getQueue());

        Iterator i = queue.iterator();
        while (i.hasNext()) {
            ManageOp op = (ManageOp) i.next();

            // Compares the moid parameter objects with equals.
            if (op.param.moid.equals(param.moid)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Parameter used by this action.
     */
    public static class SetAttributesParam extends AxxParam {
        /**
         * The MOID related to the action (=null if n/a)
         */
        public AxxString moid = AxxString.create(null,
                null,
                "Managed Object ID");
    }
}
