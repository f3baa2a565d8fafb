package no.dravivio.bs.dyndata;

import no.dravivio.bs.fm.FaultManagerMBean;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.FilterFactory;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.notification.filter.NotExprFilter;
import no.dravivio.mgt.poll.PollListener;
import no.dravivio.mgt.poll.PollResultReport;

/**
 * Represents an alarm source for a dynamic data subscription.
 * <p>
 * The source reports the most severe alarm matching its filter, as
 * returned by the fault manager. Without a custom filter, alarms match
 * on the target moid and, if set, the alarm id.
 */
public class AlarmNotificationSource extends DataSource implements PollListener {

    /**
     * Reports the most severe alarm matching its filter. When out of service, status changes do
     * not fire reports.
     */
    static final long serialVersionUID = 7934150484659389953L;

    private String almId;
    private transient FaultManagerMBean almRep;
    private NotExprFilter almFilter;
    /**
     * Stays true for the filter constructor. The id constructor clears it, so matching then uses
     * the moid and alarm id instead of the filter.
     */
    private boolean customFilter = true;
    private boolean isAdminStatusSource = false;
    private static Logger log = Logger.getLogger();
    private boolean isOutOfService = false;

    /**
     * Construct a new alarm source
     *
     * @param moid the moid representing the network element, must not be null.
     * @param almId the alarmid of the alarms that should match this source, can be null.
     * @param id the id of this source
     */
    public AlarmNotificationSource(MOID moid, String almId, String id)  {
        // The filter is built from the moid and alarm id, so it matches the same alarms as the
        // non-custom path in matches().
        this(moid, FilterFactory.createAlarmPointFilter(moid, almId), id);
        customFilter = false;
        setAlarmId(almId);
    }

    /**
     * Construct a new alarm source
     *
     * @param targetMoid the moid representing the network element, must not be null.
     * @param filter the mask of this source. The target of the alarm is the same as this filter, no
     * other filtering will be performed.
     * @param id the id of this source
     */
    public AlarmNotificationSource(MOID targetMoid, NotExprFilter filter, String id)  {
        super(targetMoid, id);
        almFilter = filter;
    }

    /**
     * Returns true if this source was constructed with a custom filter
     *
     * @return true if this source was constructed with a custom filter
     */
    /* package access */ boolean hasCustomFilter() {
        return customFilter;
    }
    
    /**
     * Sets the current status of this source to the specified status code
     * and fires a report unless the source is out of service. A code can
     * be OK, ACCESS_DENIED or NON_EXISTING_MOID.
     *
     * @param status the code to set
     */
    public synchronized void init(int status) {
    	setStatus(status);
    	// While out of service, only the status is updated. No report goes out until admin status
    	// changes again.
    	if(!isOutOfService) {
    		if (status == DataSource.OK) {
    			// A null alarm means the report is driven only by the fault manager's max
    			// severity, or CLEARED if none is found.
    			handleAlarm(null);
    		}
    		else {
    			// source not available: report unknown severity
    			DataChangeReport report = createReport(Severity.SEVERITY_UNKNOWN);
    			fireChangeReport(report);
    		}
    	}
    }

    // Factory method for creating an alarm report
    private DataChangeReport createReport(Object value) {
        String srcId = getId();
        String subscrId = getSubscriptionId();
        MOID moid = getMoid();
        return new DataChangeReport(moid, almId, subscrId, srcId, DataSource.ALARM_SOURCE, value);
    }
    
    /**
     * Sends report to the owning subscription with the current max severity from the
     * alarm filter of this source. If no max severity is found and an alarm is given,
     * the severity of that alarm is sent.
     *
     * @param alm the alarm to send as a report, can be null
     */
    public synchronized void handleAlarm(AlarmNotification alm) {
    	handleAlarm(alm, null);
    }

    private void handleAlarm(AlarmNotification alm, String adminStatusId) {
        if (log.isDebugEnabled()) {
            log.debug("Received alarm for " + getMoid() + " Status : " + getStatusAsStr());
        }
        if (getStatus() == DataSource.ACCESS_DENIED) {
            return;
        }
        // This returns null if the repository fails or was never set. The fallback below then uses
        // the alarm itself.
        Severity severity = getMaxSeverity(almFilter);
        if (severity == null) { 
            if(alm != null) {
                severity = alm.getSeverity();
                if (alm.isAlarmRemoved()) {
                    severity = Severity.SEVERITY_CLEARED;
                }
            } else {
                severity = Severity.SEVERITY_CLEARED;
            }
        }
        // Severity is never null here, because every null path above assigns CLEARED, so a report
        // is always built.
        if (alm != null ||
                severity != null) {
        	DataChangeReport newReport;
        	// With admin status IS-DOWN or OOS*, a cleared severity is reported as the admin
        	// status string. Any real alarm severity still wins.
        	if ((adminStatusId != null))
        		if(adminStatusId.equals("IS-DOWN") || adminStatusId.startsWith("OOS")) 
        			newReport = severity == Severity.SEVERITY_CLEARED ? createReport(adminStatusId) : createReport(severity);
        		else
        			newReport = createReport(severity);
        	else
        		newReport = createReport(severity);
            fireChangeReport(newReport);
        }
    }

    /*
     * Receives poll results; enum values are treated as admin status
     */
    public synchronized void handlePollResult(PollResultReport result) {
        if (log.isDebugEnabled()) {
            log.debug("Received pollresult for " + getMoid() + " Status : " + getStatusAsStr() + " " + result.toString());
        }
        if (getStatus() == DataSource.ACCESS_DENIED) {
            return;
        }
        String subscrId = getSubscriptionId();
        Object value = result.getValue();
        MOID moid = result.getMoid();
        String srcId = getId();
        // Enum poll values are read as admin status. The out-of-service flag is set from the "OOS"
        // prefix before recomputing severity.
        if (value instanceof AxxEnum) {
        	AxxEnum adminStatusValue = (AxxEnum) value;
        	String adminStatusId = adminStatusValue.getId();
        	// Can this information be retrieved in a more elegant and less error-prone way?
        	if(adminStatusId.startsWith("OOS")) {
        		isOutOfService = true;
        	} else {
        		isOutOfService = false;
        	}
        	handleAlarm(null, adminStatusId);
        } else {
        	// Any other poll value is forwarded unchanged under the alarm id.
        	DataChangeReport report = new DataChangeReport(moid, almId, subscrId, srcId, DataSource.ALARM_SOURCE, value);
        	fireChangeReport(report);
        }
    }

    private Severity getMaxSeverity(NotExprFilter filter) {
        Severity result = null;
        try {
            // almRep is transient, so after deserialization it is null until setAlarmRepository is
            // called. The resulting exception is caught here.
            result = almRep.getMostSevereAlarm(filter);
            return result;
        } catch (Exception e) {
            DynamicDataServiceImpl.log.error("Failed getting severity from fm", e);
            return null;
        }
    }

    /* package access */ void setAlarmRepository(FaultManagerMBean almRep) {
        this.almRep = almRep;
    }

    /**
     * Sets the alarm id of this source. A null
     * indicates that this source should register to any kind of
     * alarms on this MOID.
     *
     * @param id the alarm id
     */
    public void setAlarmId(String id) {
        almId = id;
    }

    /**
     * Returns the alarm id for which this source should
     * receive alarm reports. If null, alarms of all types are considered by this source.
     *
     * @return the alarm id (null for any)
     */
    public String getAlarmId() {
        return almId;
    }

    public NotificationFilter getFilter() {
        return almFilter;
    }

    public String toString() {
        return "AlarmSource[id=" + getId() + "," + "moid=" + getMoid() + "," + "almid=" + getAlarmId() + "]";
    }

    /** package access */
    boolean matches(AlarmNotification notif) {
        boolean result = false;
        if (customFilter) {
            result = almFilter.match(notif);
        } else {
            MOID moid = getMoid();
            String almId = getAlarmId();
            result = moid.equals(notif.getSource());
            // A null alarm id matches any alarm from the same moid.
            if (result && almId != null) {
                result = almId.equals(notif.getAlarmId());
            }
        }
        return result;
    }

    /**
	 * @return the isAdminStatusSource
	 */
	public boolean isAdminStatusSource() {
		return isAdminStatusSource;
	}

	/**
	 * @param isAdminStatusSource the isAdminStatusSource to set
	 */
	public void setIsAdminStatusSource(boolean isAdminStatusSource) {
		this.isAdminStatusSource = isAdminStatusSource;
	}
}
