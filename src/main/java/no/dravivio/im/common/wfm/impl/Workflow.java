package no.dravivio.im.common.wfm.impl;

import java.util.Iterator;

/**
 * A workflow definition, as loaded by {@link XPDLLoader}: its process.
 */
public class Workflow {

    private final Process process;

    public Workflow(Process process) {
        this.process = process;
    }

    public Process getProcess() {
        return process;
    }

    /**
     * Releases the models the activities are bound to.
     */
    public void cleanUp() {
        for (Iterator<AbstractActivity> it = process.getActivities(); it.hasNext();) {
            // Every activity loses its model but stays in the process.
            it.next().setModel(null);
        }
    }

    public String toString() {
        return "Workflow[" + process + "]";
    }
}
