package no.dravivio.mgt.poll;

import no.dravivio.common.ICleanUp;
import no.dravivio.mgt.MOID;

/**
 * Helper class representing a polling entry.
 * It captures the following information:
 * <ul>
 * <li>MOID</li>
 * <li>Attribute name</li>
 * <li>Source ID</li>
 * <li>Polling interval</li>
 * <li>Boolean flag set to determine if only value changes should be reported</li>
 * <li>The latest polled value for this entry</li>
 * </ul>
 */
// Encapsulates all attributes for the poll subscription
class PollEntry implements ICleanUp {

    private MOID moid = null;
    private String attName = null;
    private Object currentAttValue = null;
    /**
     * Default interval string, in milliseconds as the scheduler uses it; a null constructor
     * argument keeps it.
     */
    private String pollInterval = "30000";
    private boolean reportOnlyChanges = true;
    private final String sourceId;

    /**
     * Creates a poll entry.
     * A poll entry can only be created with valid input parameters.
     *
     * @param moid             The moid of the polled attribute
     * @param attName          The name of the polled attribute
     * @param sourceId         The source ID of the polled attribute
     * @param pollInterval     The polling interval
     * @param reportOnlyChanges Boolean determining if this entry should report only
     *                         changes in the polled value
     */
    PollEntry(MOID moid, String attName, String sourceId,
              String pollInterval, boolean reportOnlyChanges) {

        // A MOID that reports isNull() is rejected just like a null reference.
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


        if (pollInterval != null) {
            this.pollInterval = pollInterval;
        }
        this.reportOnlyChanges = reportOnlyChanges;
    }

    MOID getMoid() {
        return moid;
    }

    String getAttName() {
        return attName;
    }

    String getSourceId() {
        return sourceId;
    }

    boolean isReportOnlyChanges() {
        return reportOnlyChanges;
    }

    String getPollInterval() {
        return pollInterval;
    }

    Object getCurrentAttValue() {
        return currentAttValue;
    }

    void setCurrentValue(Object currentAttValue) {
        this.currentAttValue = currentAttValue;
    }

    /**
     * {@link ICleanUp}
     * Cleans up attribute specific information. The 'reportOnlyChanges' flag is
     * kept unchanged.
     */
    public void cleanUp() {
        this.currentAttValue = null;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity is moid plus attribute name only. Two entries that differ in source, interval
        // or flag are equal, so sets and maps keep only one of them.
        if (obj instanceof PollEntry) {
            PollEntry pe = (PollEntry) obj;
            return (this.moid.equals(pe.getMoid()) && this.attName.equals(pe.getAttName()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because it uses the same two fields.
        return this.moid.hashCode() + this.attName.hashCode();
    }

    @Override
    public String toString() {
        return "PollEntry[" + moid.toString() + " : " + attName + "]";
    }
}
