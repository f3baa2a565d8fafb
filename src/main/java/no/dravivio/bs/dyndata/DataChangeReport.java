package no.dravivio.bs.dyndata;

import java.io.Serializable;

import no.dravivio.mgt.MOID;

/**
 * Represents a source event in a dynamic data subscription. 
 * <p>
 * A report consists of the moid of the target source, the name of the data source name from
 * where the report was fired, the name of the dynamic data subscription,
 * type (att,av, a) of the source that fired the report 
 * and the value of the source.
 */
public class DataChangeReport implements Serializable {

    static final long serialVersionUID = 3168082147659655765L;
    
    private MOID moid;
    /**
     * Holds the watched entity, meaning the alarm id or attribute name. It appears only in
     * toString and has no getter.
     */
    private String sub_id;
    private String subscriptionId;
    private String sourceId;
    private Object value;
    private int sourceType;

    /**
     * Constructs a new DataChangeReport with the specified parameters.
     *
     * @param moid the moid of the target source
     * @param sub_id the id of the watched entity
     * @param subscriptionId the name of the dynamic data subscription
     * @param srcId the name of the DataSource that created the report
     * @param sourceType the type of the source (alarm, attribute_value, availability)
     * @param value the value of the source
     */
    public DataChangeReport(MOID moid, String sub_id, String subscriptionId, String srcId, int sourceType, Object value) {
        this.moid = moid;
        this.sourceId = srcId;
        this.value = value;
        this.sub_id = sub_id;
        this.sourceType = sourceType;
        this.subscriptionId = subscriptionId;
    }

    /**
     * Returns the moid of the target for the report.
     *
     * @return the moid of the report
     */
    public MOID getMoid() {
        return moid;
    }

    /**
     * Returns the name of the dynamic data subscription.
     *
     * @return the name of the subscription
     */
    public String getSubscriptionId() {
        return subscriptionId;
    }

    /**
     * Returns the name of the data source that created
     * this report.
     *
     * @return the name of the source that created the report
     */
    public String getSourceId() {
        return sourceId;
    }

    /**
     * Returns this report's source type
     * (alarm, attribute_value, availability).
     *
     * @return source type
     */
    public int getSourceType() {
        return sourceType;
    }

    /**
     * Returns the value of the report.
     *
     * @return the value of the report
     */
    public Object getValue() {
        return value;
    }

    public String toString() {
        // The subscription id and source type are left out of this text.
        return "[" + moid + ":" + sub_id + ", srcId=" + sourceId + "] " + value;
    }
}
