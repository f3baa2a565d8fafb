/*
 * Wraps one Process. clone builds a new process with each activity cloned, while the copy shares
 * the same transition map object as the original.
 */
package no.dravivio.im.common.wfm.oldimpl;

import java.util.Iterator;

/**
 * This is a data class of the workflow definition used in the WorkFlow Manager.
 */
public class Workflow implements Cloneable {

    private Process process = null;

    public Object clone() {
        Process newProcess = new Process();
        for (Iterator iter = this.process.getActivityMap().values().iterator(); iter
            .hasNext();) {
            GenericActivity activity = (GenericActivity) iter.next();
            newProcess.addActivity((GenericActivity) activity.clone());
        }
        // The transition map is passed on, not copied, so changes to it show in both workflows.
        newProcess.setTransitionMap(process.getTransitionMap());
        Workflow newWf = new Workflow();
        newWf.addProcess(newProcess);
        return newWf;
    }

    public void addProcess(Process process) {
        this.process = process;
    }

    public Process getProcess() {

        return this.process;
    }

    public String toString() {
        // Throws NullPointerException if no process has been added.
        return "Workflow[" + this.process.toString() + "]";
    }
}
