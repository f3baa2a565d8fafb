package no.dravivio.common.eventsynch;

/**
 * A source (such as a log of a device) whose entries are read to synchronize
 * Syncable events that were missed.
 */
public interface SyncSource {
}
