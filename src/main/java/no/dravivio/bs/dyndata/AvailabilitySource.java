package no.dravivio.bs.dyndata;

import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.poll.PollListener;
import no.dravivio.mgt.poll.PollResultReport;

/**
 * Represents an availability source for a dynamic data subscription.
 * <p>
 * Getting an InstanceNotFoundException as poll value results in a fixed
 * availability value being reported to the associated subscription.
 */
public class AvailabilitySource extends DataSource implements PollListener {

    private static final long serialVersionUID = 5074037045085802178L;

    /**
     * Also used as the watched-entity id in every report from this source.
     */
    private static final String attName = "AvailabilityStatus";
    private static Logger log = Logger.getLogger();

    /**
     * Constructs a data source that polls for the AvailabilityStatus of
     * target moid.
     * 
     * @param moid the moid to poll the AvailabilityStatus for
     * @param srcId this source id
     */
    public AvailabilitySource(MOID moid, String srcId) {
        super(moid, srcId);
    }

    // Reports a status update with no value if access is denied
    public void init(int status) {
        setStatus(status);
        if (getStatus() == DataSource.ACCESS_DENIED) {
            MOID moid = getMoid();
            String subscrId = getSubscriptionId();
            String id = getId();
            DataChangeReport newReport = new DataChangeReport(moid, attName, subscrId, id, DataSource.AVAILABILITY_SOURCE, null);
            fireChangeReport(newReport);
        }
    }

    // called by poll agent
    public void handlePollResult(PollResultReport result) {
        if (log.isDebugEnabled()) {
            log.debug("Received pollresult for " + getMoid() + " Status : " + getStatusAsStr() + " " + result.toString());
        }
        if (getStatus() == DataSource.ACCESS_DENIED) {
            return;
        }
        MOID moid = result.getMoid();
        String id = getId();
        String subscrId = getSubscriptionId();
        Object newValue = result.getValue();
        // replace a missing instance with a fixed availability value
        if (newValue instanceof InstanceNotFoundException) {
            // A vanished instance is reported as availability enum value 3 instead of the
            // exception. Repeated misses then compare equal and fire only once.
            newValue = new AxxEnum(3,
                "no.dravivio.im.TMN:AVAILABILITY_VALUES");
        }
        DataChangeReport newReport = new DataChangeReport(moid, attName, subscrId, id, DataSource.AVAILABILITY_SOURCE, newValue);
        fireChangeReport(newReport);
    }

    public String toString() {
        return "AvailabilitySource[id=" + getId() + "," + "moid=" + getMoid() + "]";
    }
}
