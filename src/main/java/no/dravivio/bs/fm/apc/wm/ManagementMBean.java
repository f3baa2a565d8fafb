/*
 * Operations that `Management` exposes: `ack`, `comment` and `remove` take working-memory sequence
 * numbers and report failures as `MBeanException`, while the getters report its alarm counters.
 */
package no.dravivio.bs.fm.apc.wm;

import no.dravivio.bs.fm.AckResp;
import no.dravivio.bs.fm.CommentResp;
import no.dravivio.bs.fm.MgtOpResp;
import no.dravivio.mgt.MBeanException;

public interface ManagementMBean {
	public AckResp ack(long[] seqIds) throws MBeanException;
	public CommentResp comment(long[] seqIds, String text) throws MBeanException;
    public MgtOpResp remove(long[] seqIds) throws MBeanException;
	public Integer getReceivedClearableAlarms();
	public Integer getReceivedNonClearableAlarms();
	public Integer getBlockedAlarms();
	public Long getLastBlockedAlarmId();
	public String getDescription();
}
