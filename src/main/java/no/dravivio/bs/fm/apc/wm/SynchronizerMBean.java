package no.dravivio.bs.fm.apc.wm;

/**
 * Exposes only the `Synchronizer` description to management.
 */
public interface SynchronizerMBean {
	public String getDescription();
}
