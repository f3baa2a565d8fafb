package no.dravivio.im.common.wfm;

import java.beans.PropertyChangeListener;

import no.dravivio.common.ICleanUp;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.msg.SystemException;
import no.dravivio.im.common.feedback.IMultiStatusFeedback;

/**
 * This class is intended as a base class of a workflow engine.
 * The engine is session dependent and also interacting with
 * the user for data input.
 * Changes to data will typically cause new activites available.
 */
public interface WFEngine extends ICleanUp {

    /**
     * Separator used in dot-separated attribute names, such as those passed to get.
     */
    public static final char TR = '.';

    //well-known names that are necessary
    public static final String ACT_WELCOME = "WELCOME";
    public static final String ACT_SELECT_NETWORK_ELEMENT = "SELECT_NETWORK_ELEMENT";
    public static final String ACT_SUMMARY = "SUMMARY";

    /**
     * Attribute name keys used with get and set.
     */
    public static final String ATT_FEATURE = "FEATURE";
    public static final String ATT_SUMMARY = "SUMMARY";
    public static final String ATT_NE = "NE";
    public static final String ATT_START_ACTIVITY = "START_ACTIVITY";
    public static final String ATT_CLEAR_VALUE = "CLEAR_VALUE";

    public static final String ATT_NETYPE = "NETYPE";

    public static final String ATT_NE_CONFIG = "NE_CONFIG";
    public static final String VAL_OSI = "osi";
    public static final String ATT_RIP = "RIP";
    public static final String ATT_OSPF = "OSPF";

    /**
     * ATT_MODIFIED takes one of the VAL_INCOMPLETE, VAL_COMPLETE or VAL_COMMITTED values.
     */
    public static final String ATT_MODIFIED = "MODIFIED";
    public static final String VAL_INCOMPLETE = "INCOMPLETE";
    public static final String VAL_COMPLETE = "COMPLETE";
    public static final String VAL_COMMITTED = "COMMITTED";



    /**
     * Get session id
     *
     * @return the session id
     */
    public String getSessionId();

    /**
     * Get some data.
     *
     * @param name the name
     * @return the string value or instance
     * @exception SystemException if a error situation occurs
     */
    public Object get(String name) throws SystemException;

    /**
     * Variant that reads from the given model rather than from the engine's own.
     */
    public Object get(Object model, String name) throws SystemException;
    /**
     * Get some data, with status feedback.
     *
     * @param name the name, composed of dot separated xml names
     * @param st  the status feedback
     * @return the data
     * @exception SystemException if a error situation occurs
     */
    public Object get(String name, IStatusFeedback st) throws SystemException;

    /**
     * Same as get with status feedback, but reports to a multi-status feedback.
     */
    public Object get(String name, IMultiStatusFeedback st) throws SystemException;

    /**
     * Set some data. Note that an invalid enum or date format will
     * throw exception.
     *
     * @param name the name
     * @param value the data
     * @exception SystemException if a error situation occurs
     */
    public void set(String name, Object value) throws SystemException;

    /**
     * Variant that writes into the given model rather than the engine's own.
     */
    public void set(Object model, String name, Object value) throws SystemException;

    /**
     * Create some data.
     *
     * @param name the name of the where-clause. Can be null.
     * @param value the object
     * @return the object thus created
     * @exception SystemException if a error situation occurs
     */
    public Object create(String name, Object value) throws SystemException;

    /**
     * Delete some data.
     * @param name the name
     * @param value the value
     * @exception SystemException if a error situation occurs
     */
    public void delete(String name, Object value) throws SystemException;

    /**
     * Add workflow listener for workflow messages.
     * @exception SystemException if a error situation occurs
     */
    public void addWorkflowListener(WorkflowListener wl) throws SystemException;

    /**
     * Set current activity
     *
     * @param activityId the activity id
     * @exception SystemException if a error situation occurs
     */
    public void setCurrentActivity(String activityId) throws SystemException;

    /**
     * Get current activity
     *
     * @return the activity name
     * @exception SystemException if a error situation occurs
     */
    public String getCurrentActivity() throws SystemException;


    /**
     * Get available activities. Can be empty if nothing is available.
     * @return an array of activities
     * @exception SystemException if a error situation occurs
     */
    public Activity[] getActivities() throws SystemException;

    /**
     * Start commit work. Wait for the work to complete.
     *
     * @param st status feedback
     * @exception CommitFailedException thrown if a commit failure occurs. This indicates
     * validation has been done and failed. A SystemException indicates something else.
     */
    public void commit(IStatusFeedback st) throws CommitFailedException;

    /**
     * Same as commit(IStatusFeedback), with multi-status feedback.
     */
    public void commit(IMultiStatusFeedback st) throws CommitFailedException;



    /**
     * Abort workflow.
     */
    public void abort();

    /**
     * Add property change listeners for workflow. Used when an attribute has
     * changed.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Remove a property change listener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener);

}
