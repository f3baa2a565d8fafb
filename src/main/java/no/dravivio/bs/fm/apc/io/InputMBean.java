/*
 * Management view of Input: last received sequence number, received count and description.
 */
package no.dravivio.bs.fm.apc.io;

public interface InputMBean {
	public Long getLastAlarmIdReceived();
	public Integer getAlarmsReceived();
	public String getDescription();
}
