package no.dravivio.im.vines.pm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.MoAttributeList;

/**
 * Implemntation of RMONDataCollector mbean, this class is used for
 * interrogating the vines matrix on what data has been recoded for RMON for
 * period of 15min and 24hr. It is also for various other queries
 */
public class RMONDataCollector extends DefaultDynamicMBean implements RMONDataCollectorMBean {

	private static final long serialVersionUID = 1L;

	private static final String ATT_INTERVAL = "Interval";

	private static final String ATT_STARTTIME = "StartTime";

	private static final int INTERVAL_15MIN = 900;

	private static final int INTERVAL_24HR = 86400;

	/**
	 * Names of counter attributes that are stored as a low 32-bit part and a
	 * high 32-bit part (same name with suffix "H")
	 */
	private static String[] attributesArray = { "DropEvents", "TotalOctets", "TotalPackets", "BroadcastPackets",
			"MulticastPackets", "CrcAlignementError", "UndersizePackets", "OversizePackets", "Fragments", "Jabbers",
			"Collisions" };

	private static String[] currentAttributesArray = { "PacketsOfLength64", "PacketsOfLength65to127",
			"PacketsOfLength128to255", "PacketsOfLength256to511", "PacketsOfLength512to1023",
			"PacketsOfLength1024to1536" };

	private static Set<String> attributesSet = new HashSet<String>();

	private static Set<String> currentAttributesSet = new HashSet<String>();

	private static String[] currentAllAttributes = { "DropEvents", "TotalOctets", "TotalPackets", "BroadcastPackets",
			"MulticastPackets", "CrcAlignementError", "UndersizePackets", "OversizePackets", "Fragments", "Jabbers",
			"Collisions", "PacketsOfLength64", "PacketsOfLength65to127", "PacketsOfLength128to255",
			"PacketsOfLength256to511", "PacketsOfLength512to1023", "PacketsOfLength1024to1536", "DropEventsH",
			"TotalOctetsH", "TotalPacketsH", "BroadcastPacketsH", "MulticastPacketsH", "CrcAlignementErrorH",
			"UndersizePacketsH", "OversizePacketsH", "FragmentsH", "JabbersH", "CollisionsH", "PacketsOfLength64H",
			"PacketsOfLength65to127H", "PacketsOfLength128to255H", "PacketsOfLength256to511H",
			"PacketsOfLength512to1023H", "PacketsOfLength1024to1536H" };

	public RMONDataCollector(MBeanInfo ethernetEntryInfo) {
		super(ethernetEntryInfo);
		// The sets are static and get refilled on every construction. This is harmless only
		// because a set ignores duplicates.
		for (int i = 0; i < attributesArray.length; i++) {
			attributesSet.add(attributesArray[i]);
		}
		// The current set is a superset: the interval counters plus the packet-length buckets.
		currentAttributesSet.addAll(attributesSet);

		for (int i = 0; i < currentAttributesArray.length; i++) {
			currentAttributesSet.add(currentAttributesArray[i]);
		}
	}

	/**
	 * Returns the latest 15 min record, with the low and high 32-bit parts of
	 * each counter combined into a long
	 */
	public AttributeList getLatestRMON15MinData(int slotNumber, int portNumber) {
		Map<String, RMONIntervalData> allData = getAllEthernetStatisticsHistoryMatchingIntervalFromNode(INTERVAL_15MIN);
		// Keys have the form slot.port, e.g. "3.2". A port with no history, or with no control
		// entry for this interval, yields an empty list.
		RMONIntervalData portRecords = allData.get(slotNumber + "." + portNumber);
		if (portRecords != null) {
			MoAttributeList latestRecord = portRecords.getLatestRecord();
			return transformIntervalRecord(latestRecord);
		}
		return new AttributeList();

	}

	/**
	 * Returns the latest 24hr record, with the low and high 32-bit parts of
	 * each counter combined into a long
	 */
	public AttributeList getLatestRMON24HrData(int slotNumber, int portNumber) {
		Map<String, RMONIntervalData> allData = getAllEthernetStatisticsHistoryMatchingIntervalFromNode(INTERVAL_24HR);
		RMONIntervalData portRecords = allData.get(slotNumber + "." + portNumber);
		if (portRecords != null) {
			MoAttributeList latestRecord = portRecords.getLatestRecord();
			return transformIntervalRecord(latestRecord);
		}
		return new AttributeList();
	}

	/**
	 * Returns the current statistics of a port, with the low and high 32-bit
	 * parts of each counter combined into a long
	 */
	public AttributeList getEthernetStatisticsCurrent(int slotNumber, int portNumber) {

		// The index is built as "53:" + slot.port, e.g. "53:3.2".
		MOID moid = new MOID("no.dravivio.im.vines.ethernet.EthernetStatisticsCurrent", "53:"
				+ slotNumber + "." + portNumber, resource.getRID());
		AttributeList list = resource.getAttributes(moid, currentAllAttributes);
		// An empty list is returned when the resource gives no attributes.
		if (list != null) {
			return transformCurrentRecord(list);
		}
		return new AttributeList();
	}

	/**
	 * Returns the slot.port keys of the ports that are currently setup for
	 * collecting RMON data. Intervals supported, 15MIN, 24HR and CURRENT
	 */
	public List<String> getRMONInstancesWithInterval(String interval) {
		// Matching ignores case. An unknown interval string returns an empty list, and a null
		// string throws.
		if (interval.equalsIgnoreCase("15MIN")) {
			return getAllPortsWithSpecificInterval(INTERVAL_15MIN, 2);
		} else if (interval.equalsIgnoreCase("24HR")) {
			return getAllPortsWithSpecificInterval(INTERVAL_24HR, 2);
		} else if (interval.equalsIgnoreCase("CURRENT")) {
			return getAllPortsforCurrent();
		}

		return new ArrayList<String>();
	}

	/**
	 * Returns all ports matching EthernetStatisticsCurrent's MoClass
	 */
	private List<String> getAllPortsforCurrent() {
		List<String> currentPorts = new ArrayList<String>();
		AxxIterator iter = resource.getIterator("no.dravivio.im.vines.ethernet.EthernetStatisticsCurrent", null, null,
				null);
		while (iter.hasNext()) {
			// Entries are fetched in batches of up to 500.
			Object nextN[] = iter.next_n(500);
			for (int i = 0; i < nextN.length; i++) {
				MoAttributeList nextEntry = (MoAttributeList) nextN[i];
				// The key is taken from index parts 1 to 2 of the MOID, the same slot.port form
				// used for lookups.
				String key = MOIDUtil.getIndexPart(nextEntry.getMOID(), 1, 2);
				currentPorts.add(key);
			}
		}
		return currentPorts;
	}

	/**
	 * Collects the EthernetStatisticsHistory records of all ports that are set
	 * up in EthernetStatisticsHistoryControl with the given interval, grouped
	 * by their slot.port key.
	 */
	private Map<String, RMONIntervalData> getAllEthernetStatisticsHistoryMatchingIntervalFromNode(int interval) {

		Map<String, RMONIntervalData> allData = new HashMap<String, RMONIntervalData>();

		List<String> portFilter = getAllPortsWithSpecificInterval(interval, -1);
		AxxIterator iter = resource.getIterator("no.dravivio.im.vines.ethernet.EthernetStatisticsHistory", null, null,
				null);
		while (iter.hasNext()) {
			Object nextN[] = iter.next_n(500);
			for (int i = 0; i < nextN.length; i++) {
				MoAttributeList nextEntry = (MoAttributeList) nextN[i];
				String key = MOIDUtil.getIndexPart(nextEntry.getMOID(), 1, 2);
				// A history index is the index of its control entry followed by the sample index.
				// portFilter is a List, so each history entry costs a linear scan over the control
				// entries.
				String index = MOIDUtil.getIndexPart(nextEntry.getMOID());
				if (portFilter.contains(index.substring(0, index.lastIndexOf('.')))) {
					RMONIntervalData portData = allData.get(key);
					if (portData == null) {
						portData = new RMONIntervalData();
						allData.put(key, portData);
					}
					portData.addRecord(nextEntry);
				}
			}
		}
		return allData;
	}

	/**
	 * Performs a register lookalike on EthernetStatisticsHistoryControl and returns
	 * all recorded instances with specific interval. This is used for classifying
	 * ports that are recording RMON data for a sertain interval (15min or 24hr).
	 * Each instance is given by its index parts 1 to lastIndexPart: 2 gives the
	 * slot.port key, -1 the whole index of the control entry.
	 */
	private List<String> getAllPortsWithSpecificInterval(int interval, int lastIndexPart) {
		List<String> portsWithInterval = new ArrayList<String>();
		AxxIterator iter = resource.getIterator("no.dravivio.im.vines.ethernet.EthernetStatisticsHistoryControl", null,
				null, null);
		while (iter.hasNext()) {
			Object nextN[] = iter.next_n(500);
			for (int i = 0; i < nextN.length; i++) {
				MoAttributeList nextEntry = (MoAttributeList) nextN[i];
				String key = MOIDUtil.getIndexPart(nextEntry.getMOID(), 1, lastIndexPart);
				Integer entryInterval = (Integer) nextEntry.getValue(ATT_INTERVAL);
				// The Interval value is unboxed only after the null check. Entries with no
				// Interval never match.
				if (entryInterval != null && entryInterval == interval) {
					portsWithInterval.add(key);
				}
			}
		}
		return portsWithInterval;
	}

	/**
	 * This method will transform a record that is returned from NAE
	 * 15min/24hr(Historic logs)
	 */
	private AttributeList transformIntervalRecord(MoAttributeList latestRecord) {
		AttributeList source = latestRecord.getAttributeList();
		// Each low attribute is removed and added back under the same name as a combined long. The
		// "H" attribute stays in the list beside it. If a low attribute is present without its "H"
		// partner, getAttribute returns null and the call fails.
		for (String attributeLow : attributesSet) {
			Attribute lowAttribute = source.removeAttribute(attributeLow);
			if (lowAttribute != null) {
				long lower = lowAttribute.getLongValue();
				long higher = source.getAttribute(lowAttribute.getName() + "H").getLongValue();
				// The low part is OR-ed in unmasked, so it must hold an unsigned 32-bit value. For
				// example, high 1 and low 5 give 4294967301. A negative low value would set every
				// upper bit.
				higher = higher << 32;
				long finalResult = lower | higher;
				source.add(lowAttribute.getName(), finalResult);
			}
		}
		return source;
	}

	/**
	 * This method transforms a record from the NAE that is returned by a
	 * getAttributes method
	 */
	private AttributeList transformCurrentRecord(AttributeList source) {
		for (String attributeLow : currentAttributesSet) {
			Attribute lowAttribute = source.removeAttribute(attributeLow);
			if (lowAttribute != null) {
				long lower = lowAttribute.getLongValue();
				long higher = source.getAttribute(lowAttribute.getName() + "H").getLongValue();
				higher = higher << 32;
				long finalResult = lower | higher;
				source.add(lowAttribute.getName(), finalResult);
			}
		}
		return source;
	}

	/**
	 * Inner class used for sorting dataobtained from EthernetStatisticsHistory
	 */
	private class RMONIntervalData {

		/**
		 * Records are ordered by StartTime. Two records with an equal StartTime compare as equal,
		 * so the TreeSet keeps only the first one added. A record with no StartTime makes the
		 * comparison throw.
		 */
		SortedSet<MoAttributeList> sortByDate = new TreeSet<MoAttributeList>(new Comparator<MoAttributeList>() {
			public int compare(MoAttributeList o1, MoAttributeList o2) {
				Date d1 = (Date) o1.getValue(ATT_STARTTIME);
				Date d2 = (Date) o2.getValue(ATT_STARTTIME);
				return d1.compareTo(d2);
			}
		});

		/**
		 * Never called on an empty set, because an RMONIntervalData is created only when a record
		 * is added to it.
		 */
		public MoAttributeList getLatestRecord() {
			return sortByDate.last();
		}

		public void addRecord(MoAttributeList nextEntry) {
			sortByDate.add(nextEntry);
		}
	}

}
