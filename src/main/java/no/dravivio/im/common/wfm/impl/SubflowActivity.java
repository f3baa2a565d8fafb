package no.dravivio.im.common.wfm.impl;

/**
 * An activity carried out by another workflow, whose path takes its place.
 */
public class SubflowActivity extends AbstractActivity {

    private static final long serialVersionUID = 1L;

    private final String workflowId;

    /**
     * @param workflowId the id of the sub workflow's engine in the workflow factory configuration
     */
    public SubflowActivity(String id, String name, String workflowId) {
        super(id, name);
        this.workflowId = workflowId;
    }

    public boolean isSubflowActivity() {
        // Always true for this class.
        return true;
    }

    public String getWorkflowId() {
        return workflowId;
    }
}
