package no.dravivio.im.common.wfm;

import java.io.Serializable;

/** An activity may be part of a workflow. It contains task information.
 *
 */
public interface Activity extends Serializable, Cloneable {
    /**
     * Result states: OK_COMMITTED is separate from OK so callers can tell a committed result from
     * one that is merely valid.
     */
    public static final String ERROR = "ERROR";
    public static final String OK= "OK";
    public static final String OK_COMMITTED = "OK_COMMITTED";

    /**
     * Availability states, separate from the result states above.
     */
    public static final String DISABLED = "DISABLED";
    public static final String ENABLED= "ENABLED";

    /** Get the name of the activity. This is used to set the current workflow activity.
     *
     * @return the name of the activity
     */
    public String getName();

    /** Get the id of the activity.
     *
     * @return the id of the activity
     */
    public String getId();

    /** Get the state of the activity.
     *
     * @return the state name
     */
    public String getState();

    /**
     * Set the state of the activity.
     *
     * @param state state name
     */
    public void setState(String state);

}
