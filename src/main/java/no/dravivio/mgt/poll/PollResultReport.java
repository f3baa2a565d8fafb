/*
 * Holds one polled attribute's result, meaning its MOID, attribute name, source ID, new value and
 * previous value, fixed at construction. The identity fields must be non-null, while either value
 * may be null.
 */
package no.dravivio.mgt.poll;

import no.dravivio.mgt.MOID;

public class PollResultReport {

    // Set by the constructor and cannot be changed afterwards
    private final MOID moid;
    private final String attName;
    private final Object value;
    private final Object prevValue;
    private final String sourceId;

    PollResultReport(MOID moid,
                     String attName,
                     String sourceId,
                     Object value,
                     Object prevValue) {

        // A MOID whose isNull is true is rejected just like a null reference.
        if (moid == null || moid.isNull()) {
            throw new NullPointerException("The parameter 'moid' cannot be null");
        }

        if (attName == null) {
            throw new NullPointerException("The parameter 'attName' cannot be null");
        }

        if (sourceId == null) {
            throw new NullPointerException("The parameter 'sourceId' cannot be null");
        }

        this.moid = moid;
        this.attName = attName;
        this.sourceId = sourceId;
        this.value = value;
        this.prevValue = prevValue;
    }

    public MOID getMoid() {
        return moid;
    }

    public String getAttName() {
        return attName;
    }

    public String getSourceId() {
        return sourceId;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Package-private, unlike the other getters, so code outside the package cannot read the
     * previous value.
     */
    Object getPreviousValue() {
        return prevValue;
    }

    @Override
    public String toString() {
        // For source "s", name "a", value 5 and previous 4, the result is
        // "PollResult[SrcId:s,<moid>,AttrName:a,Value:5,PrevValue:4]".
        StringBuilder builder = new StringBuilder("PollResult[");
        builder.append("SrcId:").append(this.sourceId).append(",");
        builder.append(this.moid).append(",AttrName:");
        builder.append(this.attName).append(",");
        builder.append("Value:").append(this.value);
        builder.append(",PrevValue:").append(this.prevValue);
        builder.append("]");
        return builder.toString();
    }
}
