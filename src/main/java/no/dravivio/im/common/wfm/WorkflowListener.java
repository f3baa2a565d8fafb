package no.dravivio.im.common.wfm;

import java.util.EventListener;

/**
 * Listener for workflow events
 */
public interface WorkflowListener extends EventListener {

    /**
     * Event kind codes; they correspond to the insert, remove and activityChanged callbacks.
     */
    public static final int INSERT = 0;
    public static final int REMOVE = 1;
    public static final int CHANGED = 2;
    


    /**
     * Used to indicate that an activity has been inserted to a workflow
     *
     * @param previous the previous activity
     * @param activity the current activity
     */
    public void insert(Activity previous,Activity activity);

    /**
     * Remove activity to a workflow
     *
     * @param activity the current activity
     */
    public void remove(Activity activity);


    /**
     * Used to indicate that an activity has changed in a workflow
     *
     * @param activity the current activity
     */
    public void activityChanged(Activity activity);

    /**
     * Used to indicate that workflow state has changed
     *
     * @param state the state
     */
    public void workflowStateChanged(String state);



}
