package no.dravivio.common.eventsynch;

/**
 * An event that can be synchronized with the log of its source by its sequence number.
 */
public interface Syncable {

    /**
     * The number this event is matched by against the entries of its source's log.
     */
    public long getSequenceNumber();
}
