/*
 * Management view of AutoAck: the current condition text and the description.
 */
package no.dravivio.bs.fm.apc.wm;

public interface AutoAckMBean {
	public String getAutoAckCondition();
	public String getDescription();
}
