/*
 * Declares the mbean's RMON queries: for a slot and port, the latest 15-minute or 24-hour history
 * record, or current counters, with split 32-bit counters joined into longs.
 */
package no.dravivio.im.vines.pm;

import java.util.List;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Mo;

/**
 * Public interface of the RMONDataCollector mbean
 */
public interface RMONDataCollectorMBean extends Mo {

	public AttributeList getLatestRMON15MinData(int slotNumber, int portNumber);

	public AttributeList getLatestRMON24HrData(int slotNumber, int portNumber);

	public AttributeList getEthernetStatisticsCurrent(int slotNumber, int portNumber);

	/**
	 * Interval is matched ignoring case against 15MIN, 24HR or CURRENT; any other value yields an
	 * empty list.
	 */
	public List<String> getRMONInstancesWithInterval(String interval);

}
