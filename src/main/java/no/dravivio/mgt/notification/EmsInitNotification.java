package no.dravivio.mgt.notification;

import no.dravivio.mgt.RID;

/**
 * <p>
 * The EmsInitNotification is a notification emitted to report
 * that one or more resources
 * has not been fully initialized by the ems.
 */
public class EmsInitNotification extends Notification {
    private static final long serialVersionUID = -265952339094433213L;
    
    private RID[] unInitializedResources;
    
    /**
     * Constructor
     * @param source The emitting object
     * @param seq A unique identification of this event
     */
    public EmsInitNotification(Object source, long seq) {
        // 34 is the notification type code passed to the superclass for this kind of notification.
        super(NotificationType.NT_EMS_INIT, source, seq);
        // Starts with an empty array so toString and callers can read the length before any setter
        // call.
        unInitializedResources = new RID[0];
    }


    /**
     * @return Returns the unInitializedResources.
     */
    public RID[] getUnInitializedResources() {
        return unInitializedResources;
    }
    /**
     * @param unInitializedResources The unInitializedResources to set.
     */
    public void setUnInitializedResources(RID[] unInitializedResources) {
        // Stores the caller's array itself, not a copy; passing null makes toString throw.
        this.unInitializedResources = unInitializedResources;
    }

    public String toString () {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < unInitializedResources.length; i++) {
            RID rid = unInitializedResources[i];
            // Each id is followed by a comma, so the list ends with a trailing comma, for example
            // "a,b,".
            sb.append(rid.getId() + ",");
        }
        // With no resources the text reads "none" rather than an empty list.
        if (unInitializedResources.length == 0)
            sb.append("none");
        return "EmsInitNotification[UnInitialized resources:" + sb.toString() + "]";
    }
    
}
