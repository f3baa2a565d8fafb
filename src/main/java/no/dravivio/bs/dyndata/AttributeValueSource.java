package no.dravivio.bs.dyndata;

import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.poll.PollListener;
import no.dravivio.mgt.poll.PollResultReport;

import org.apache.commons.collections.Transformer;

/**
 * Represents a source for an attribute for a dynamic data subscription.
 * <p>
 * A transformer can be added to the source if
 * formatting of the polled data, before it is reported to the owning subscription,
 * is necessary.
 */
public class AttributeValueSource extends DataSource implements PollListener {

    /**
     * Polls one attribute and reports its value, optionally passed through a transformer first.
     */
    static final long serialVersionUID = 336791807660262209L;

    private String attname;
    private Transformer trans = null;
    private static Logger log = Logger.getLogger();

    /**
     * Constructs a data source for attribute attname on
     * target moid. A transformer is used to format the polled data. A null
     * transformer will result in no formating of the data from the
     * management server before being reported to the owning subscription.
     *
     * @param moid the moid to poll
     * @param attname the attribute to poll
     * @param srcId this source id
     * @param trans the transformer, can be null
     */
    public AttributeValueSource(MOID moid, String attname, String srcId, Transformer trans) {
        super(moid, srcId);
        this.attname = attname;
        this.trans = trans;
    }

    /**
     * Sets the current status of this source and fires a report
     * with no value to the owner subscription if the status is ACCESS_DENIED.
     *
     * @param status the code to set
     */
    public void init(int status) {
        setStatus(status);
        // Only ACCESS_DENIED produces a report here, with a null value. Other statuses wait for
        // the first poll result.
        if (getStatus() == DataSource.ACCESS_DENIED) {
            MOID moid = getMoid();
            String attName = getAttributeName();
            String subscrId = getSubscriptionId();
            String id = getId();
            DataChangeReport newReport = new DataChangeReport(moid, attName, subscrId, id, DataSource.ATTRIBUTE_SOURCE, null);
            fireChangeReport(newReport);
        }
    }

    /**
     * Receives poll results.
     *
     * @param result the result
     */
    public void handlePollResult(PollResultReport result) {
        if (log.isDebugEnabled()) {
            log.debug("Received pollresult for " + getMoid() + " Status : " + getStatusAsStr() + " " + result.toString());
        }
        if (getStatus() == DataSource.ACCESS_DENIED) {
            return;
        }
        String id = getId();
        String subscrId = getSubscriptionId();
        Object newValue = result.getValue();
        // The transformer runs before deduplication, so reports are suppressed when transformed
        // values are equal even if raw values differ.
        if (trans != null) {
            newValue = trans.transform(newValue);
        }
        MOID moid = result.getMoid();
        // The reported name comes from the poll result, not from attname.
        String attName = result.getAttName();
        DataChangeReport newReport = new DataChangeReport(moid, attName, subscrId, id, DataSource.ATTRIBUTE_SOURCE,
            newValue);
        fireChangeReport(newReport);
    }

    /**
     * Returns the attribute to poll for
     *
     * @return the poll attribute
     */
    public String getAttributeName() {
        return attname;
    }

    /**
     * Sets the name of the attribute for
     * which to poll for
     *
     * @param name the polled attribute name
     */
    public void setAttributeName(String name) {
        attname = name;
    }

    public String toString() {
        return "AttValueSource[id=" + getId() + "," + "moid=" + getMoid() + "," + "att=" + getAttributeName() + "]";
    }
}
