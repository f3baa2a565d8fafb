/*
 * Management view of Output: last sent sequence number, sent count and description.
 */
package no.dravivio.bs.fm.apc.io;

public interface OutputMBean {
	public Long getLastAlarmIdSent();
	public Integer getAlarmsSent();
	public String getDescription();
}
