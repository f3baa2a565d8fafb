package no.dravivio.bs.dyndata;

import java.io.Serializable;

import no.dravivio.mgt.MOID;

/**
 * Represents a source in a dynamic data subscription.
 * <p>
 * A data source has one id and a status code. Status codes are OK,
 * NON_EXISTING_MOID and ACCESS_DENIED.
 * <p>
 * The moid is the target of the source, and source updates are reported
 * to the owning subscription with this moid.
 */
public class DataSource implements Serializable {

    static final long serialVersionUID = -4173813784162951152L;

    /**
     * These source type codes go into DataChangeReport.sourceType.
     */
    public static final int ALARM_SOURCE = 1;
    public static final int ATTRIBUTE_SOURCE = 2;
    public static final int AVAILABILITY_SOURCE = 3;
    public static final int PROTECTION_SOURCE = 4;

    /**
     * These status codes are set by AlarmCalcTask through init. Sources stop reporting after
     * ACCESS_DENIED.
     */
    public static final int OK = 0;
    public static final int NON_EXISTING_MOID = 1;
    public static final int ACCESS_DENIED = 2;

    private String id;

    private MOID moid;
    private DataChangeReport lastEvent;
    private DataSubscription subscription;

    private int status = DataSource.OK;

    /**
     * Construct a new data source associated with the specified moid.
     *
     * @param moid the target moid of the source
     * @param srcId the id of the source
     */
    public DataSource(MOID moid, String srcId) {
        setMoid(moid);
        setId(srcId);
    }

    /**
     * Returns the status code of this source.
     *
     * @return status an integer indicating the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * Sets the status of this source to the
     * specified status code.
     * <p>
     * The status can be: OK, ACCESS_DENIED or
     * NON_EXISTING_MOID
     *
     * @param status the status code
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the unique id of this source.
     *
     * @return the unique id of this source
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the most recently fired event from this datasource
     *
     * @return the most recently fired event
     */
    public DataChangeReport getLastEvent() {
        return lastEvent;
    }

    /**
     * Returns the moid for this source
     *
     * @return the moid for this source
     */
    public MOID getMoid() {
        return moid;
    }

    /**
     * Returns the subscription that
     * this source has been added to.
     *
     * @return the owning subscription
     */
    public DataSubscription getSubscription() {
        return subscription;
    }

    /**
     * Sets the unique id of this source. If the source belongs to a
     * subscription and both the old and new ids are non-null, the
     * subscription is told about the change.
     *
     * @param idStr the unique id of this source
     */
    public void setId(String idStr) {
        String oldId = id;
        id = idStr;
        if (subscription != null) {
            // No change is sent when the source is first given an id, such as from the constructor
            // before a subscription exists, or when an id is set to or from null.
            if (oldId != null && idStr != null) {
                subscription.changeId(this, oldId);
            }
        }
    }

    /**
     * Sets the last event for this datasource.
     * This method must not be invoked with illegal values.
     *
     * @param report the report to set
     */
    public void setLastEvent(DataChangeReport report) {
        lastEvent = report;
    }

    /**
     * Sets the moid for this source.
     * This method must not be invoked with illegal values.
     *
     * @param moid the moid to set.
     */
    public void setMoid(MOID moid) {
        this.moid = moid;
    }

    /**
     * Sets the subscription for this source.
     * This method must not be invoked with illegal values.
     *
     * @param subscription the subscription to set
     */
    public void setSubscription(DataSubscription subscription) {
        this.subscription = subscription;
    }

    protected String getSubscriptionId() {
        String subscrId = null;
        DataSubscription sub = getSubscription();
        if (sub != null) {
            subscrId = sub.getId();
        }
        return subscrId;
    }

    /**
     * Forwards only when the value differs from the last report, with null equal only to null. The
     * first report is always forwarded.
     */
    protected void fireChangeReport(DataChangeReport newReport) {
        DataChangeReport oldReport = lastEvent;
        // The report is recorded even when it is not forwarded.
        lastEvent = newReport;
        if (oldReport != null) {
            // compare values
            Object oldVal = oldReport.getValue();
            Object newVal = newReport.getValue();
            if (oldVal == null && newVal != null || oldVal != null && newVal == null ||
                oldVal != null && !oldVal.equals(newVal)) {
                // If the source has no subscription, this throws a NullPointerException, but only
                // after lastEvent has already been updated.
                subscription.fireChangeReport(newReport);
            }
        } else {
            // first time report
            subscription.fireChangeReport(newReport);
        }
    }

    protected String getStatusAsStr() {
        String s = null;
        switch (status) {
        case OK:
            s = "OK";
            break;
        case NON_EXISTING_MOID:
            s = "NON_EXISTING_MOID";
            break;
        case ACCESS_DENIED:
            s = "ACCESS_DENIED";
            break;
        default:
            // Unknown codes are shown as their number, for example "7".
            s = "" + status;
            break;
        }
        return s;
    }
}
