/*
 * Collects Ethernet service PM counters for a slot and port. It decides which counter instances to
 * read from the rate-limitation target set on the UNI, and for EVC targets from the target set on
 * the matching flow control point. Both public per-port methods call one private routine. That
 * routine fixes the service id, CoS profile and CoS value group index, expands a group bit mask
 * into single groups, and reads one history or current PM object per group.
 * getEthernetServiceInstances instead walks the whole EthernetServicePm table, filtered by
 * direction. The two static formatters turn a PM MOID's index fields into the display source and
 * name attached to each result.
 */
package no.dravivio.im.vines.es;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.query.avlf.AVLFExpression;

import sun.security.util.BitArray;

/**
 * Ethernet Service PM data collector.
 * <p>Implementation of DataCollectorMBean.
 * This class is used to fetch Ethernet Service PM entries according to client requests; the entries are
 * returned to the client as AttributeLists. Also gets all instances of EthernetServicePm
 * matching the Interval, Stat and Direction.
 * </p>
 */
public final class DataCollector extends DefaultDynamicMBean implements DataCollectorMBean {
	
	// Logger
	private static Logger log = Logger.getLogger(DataCollector.class);

	private static final long serialVersionUID = 3158390557005843602L;

	public DataCollector(MBeanInfo info) {
		super(info);
	}
	
	/**
	 * Returns a map keyed by CoS profile index whose value maps each CoS value group index to the
	 * counters read for it. It holds at most one outer key. It is empty when the target type is
	 * unknown, the FCP can't be read, the CoS profile index is 0, or the profile yields no groups.
	 * For example, TRL=uni/cos with profile 3 whose group mask is 5 queries groups 1 and 3 and
	 * returns {3: {1: ..., 3: ...}}.
	 */
	private HashMap<Integer, HashMap<Integer, AttributeList>> getEthernetServicePmDataReal(Integer slot, Integer port, Integer sId, 
			IntervalType intervalType, StatType statType, DirectionType direction, TimeRangeType timeRange) {
		int serviceId = sId;
		int cosProfileIndex = 0;
		int cosValueGroupIndex = 0;
		HashMap<Integer, HashMap<Integer, AttributeList>> result = new HashMap<Integer, HashMap<Integer, AttributeList>>();

		//Step 1: Get the TRL, CosType and UniCosProfile attributes of the UNI
		MOID uniMoid = new MOID("no.dravivio.im.vines.es.UNI", "319:" + slot + "." + port, context.getResource().getRID());
		AttributeList uniAtts = context.getResource().getAttributes(uniMoid,
				new String[] { "TargetRateLimitation", "CosType",
						"UniCosProfile" });
 
		Attribute targetRateLimitation = uniAtts.getAttribute("TargetRateLimitation");
		int TRLValue = (Integer)targetRateLimitation.getValue();
		boolean isSplitGrouped = false;
		switch(TRLValue) {
		// Whole-UNI limiting sets service and CoS profile to all-ones (0xFFFF) and the group to
		// 0xFF, which the formatters read as no service and no CoS. The group is not split, so one
		// PM instance with group 255 is read.
		case RATE_LIMITATION_TARGETS_UNI: {
			serviceId = WORD_MAX;
			cosProfileIndex = WORD_MAX;
			cosValueGroupIndex = BYTE_MAX;
			break;
		}
		case RATE_LIMITATION_TARGETS_UNI_COS: {
			serviceId = WORD_MAX;
			Attribute cosProfile = uniAtts.getAttribute("UniCosProfile");
			MOID cosProfileMoid = (MOID)cosProfile.getValue();
			if (cosProfileMoid.isNull()) {
				cosProfileIndex = 0;
			} else {
				// The profile index is the numeric index part of the referenced CosProfile MOID; a
				// null MOID means no profile, which leads to an empty result below.
				cosProfileIndex = Integer.parseInt(MOIDUtil.getIndexPart(cosProfileMoid));
			}
			if (cosProfileIndex > 0) {
				Attribute cosType = uniAtts.getAttribute("CosType");
				int cosTypeValue = (Integer)cosType.getValue();
				switch(cosTypeValue) {
				case COS_TYPE_8021P: {
					cosValueGroupIndex = getCosProfileGroup(cosProfileIndex) & 0xFF;
				} break;
				case  COS_TYPE_DSCP: {
					// DSCP keeps only the low seven bits, so group 8 (bit 7) is dropped; 802.1p
					// keeps all eight.
					cosValueGroupIndex = getCosProfileGroup(cosProfileIndex) & 0x7F;
				} break;
				default:{
					cosValueGroupIndex = 0;
				} break;
				}
				// Marks the index as a bit mask to be expanded by findOneAtInt rather than used as
				// a single group number.
				isSplitGrouped = true;
			} else {
				cosValueGroupIndex = 0;
			}
			break;
		}
		case RATE_LIMITATION_TARGETS_EVC: {
			serviceId = sId;
			// For EVC targets, the FCP for slot.port.serviceId decides the CoS split, using the
			// same rules as the UNI branch but reading EvcCosProfile.
			MOID fcpMoid = new MOID("no.dravivio.im.vines.es.FlowControlPoint","322:" + slot + "." + port + "." + serviceId,context.getResource().getRID());
			AttributeList fcpAtts = null;
			try {
				fcpAtts = context.getResource().getAttributes(fcpMoid, new String[] { "TargetRateLimitation", 
					"CosType","EvcCosProfile"});
			} catch(Exception e) {
				log.error("The FCP does not exist:" + fcpMoid, e);
				cosProfileIndex = 0;
				cosValueGroupIndex = 0;
				// Leaves the outer switch with the group at 0, so a missing FCP yields an empty
				// result instead of an exception.
				break;
			}
			Attribute fcpTargetRateLimitation = fcpAtts.getAttribute("TargetRateLimitation");
			int fcpTRLValue = (Integer)fcpTargetRateLimitation.getValue();
			switch(fcpTRLValue) {
			case RATE_LIMITATION_TARGETS_EVC: {
				// EVC-level limiting keeps the given service id but marks CoS profile and group as
				// all-ones, so again one unsplit PM instance is read.
				cosProfileIndex = WORD_MAX;
				cosValueGroupIndex = BYTE_MAX;
				break;
			}
			case RATE_LIMITATION_TARGETS_EVC_COS: {
				Attribute cosProfile = fcpAtts.getAttribute("EvcCosProfile");
				MOID cosProfileMoid = (MOID)cosProfile.getValue();
				if (cosProfileMoid.isNull()) {
					cosProfileIndex = 0;
				} else {
					cosProfileIndex = Integer.parseInt(MOIDUtil.getIndexPart(cosProfileMoid));
				}
				if (cosProfileIndex > 0) {
					Attribute cosType = fcpAtts.getAttribute("CosType");
					int cosTypeValue = (Integer)cosType.getValue();
					switch(cosTypeValue) {
					case COS_TYPE_8021P: {
						cosValueGroupIndex = getCosProfileGroup(cosProfileIndex) & 0xFF;
					} break;
					case  COS_TYPE_DSCP: {
						cosValueGroupIndex = getCosProfileGroup(cosProfileIndex) & 0x7F;
					} break;
					default:{
						cosValueGroupIndex = 0;
					} break;
					}
					isSplitGrouped = true;
				} else {
					cosValueGroupIndex = 0;
				}				
				break;
			}
			default:{
				cosValueGroupIndex = 0;
			} break;
			}
			break;
		}
		default:{
			cosValueGroupIndex = 0;
		} break;
		}

		// no CoS value group bit set in the low byte
		if (0 == (cosValueGroupIndex & 0xFF)) {
			return result;//nothing on this level
		}

		// Each entry is a group number placed in the PM MOID: 1..8 after a split, or 255 for
		// unsplit UNI or EVC targets.
		List groupIds = new ArrayList();
		if (isSplitGrouped) {
			// Example: mask 0x85 gives groups 1, 3 and 8.
			groupIds = findOneAtInt(cosValueGroupIndex, 8);
		} else {
			groupIds.add(Integer.valueOf(cosValueGroupIndex));
		}

		//Step 2: Get EthernetServicePm object for every CoS group
		HashMap<Integer, AttributeList> attrList = new HashMap<Integer, AttributeList>();
		Iterator it = groupIds.iterator();
		while(it.hasNext()) {
			cosValueGroupIndex = ((Integer)it.next()).intValue();
			// The index part slot.port.service.cosProfile.group.direction (direction 1 or 2) is
			// shared by all PM classes, and the MOIDs below reuse it under their own class id.
			MOID ESPmMoid = new MOID("no.dravivio.im.vines.es.EthernetServicePm", "321:" + slot + "." + port + "." + serviceId + "." + cosProfileIndex
					+ "." + cosValueGroupIndex + "." + direction.getIntValue(), context.getResource().getRID());
			//Step 3: Get PM data for every CoS group
		  String className =""; String classId ="";
		  String index = MOIDUtil.getIndexPart(ESPmMoid);
			if (timeRange == TimeRangeType.HISTORY) {
				// 15-minute history instances carry an extra trailing index field 1, while 24-hour
				// history and current instances use the index unchanged.
				if (intervalType == IntervalType._15MIN) {
					if (statType == StatType.OCTET) {
						className = "no.dravivio.im.vines.es.HistoryOctetPm"; classId="324";
					} else {
						className = "no.dravivio.im.vines.es.HistoryFramePm"; classId="323";
					}
					//HistoryOctetPm : 324:slot.port.service.cos.cosgrp.dir.1
					MOID intervalNewPmMoid = new MOID(className, classId+ ":" + index+".1",  ESPmMoid.getResourceId());
					AttributeList int15minAttrs = context.getResource().getAttributes(intervalNewPmMoid, 
							new String[] {"Valid", "EndTime", 
							"NoOfGreenLow", "NoOfGreenHigh", 
							"NoOfYellowLow", "NoOfYellowHigh",
							"NoOfRedLow", "NoOfRedHigh"});
					//Add the extra build attribute
					int15minAttrs.add("pmSource", formatPmSource(ESPmMoid));
					// Keyed by group number, so each group has one entry per call.
					attrList.put(new Integer(cosValueGroupIndex), int15minAttrs);
				} else { //24hr History data
					if (statType == StatType.OCTET) {
						className = "no.dravivio.im.vines.es.HistoryOctet24hPm"; classId="341";
					} else {
						className = "no.dravivio.im.vines.es.HistoryFrame24hPm"; classId="340";
					}
					//HistoryOctet24hPm : 341:slot.port.service.cos.cosgrp.dir
					MOID hisPm24hMoid = new MOID(className, classId+ ":" + index, ESPmMoid.getResourceId());
					AttributeList his24hAttrs = context.getResource().getAttributes(hisPm24hMoid, 
							new String[] {"Valid", "EndTime", 
							"NoOfGreenLow", "NoOfGreenHigh", 
							"NoOfYellowLow", "NoOfYellowHigh",
							"NoOfRedLow", "NoOfRedHigh"});
					//Add the extra build attribute
					his24hAttrs.add("pmSource", formatPmSource(ESPmMoid));
					attrList.put(new Integer(cosValueGroupIndex), his24hAttrs);		
				}
			} else {
				// Current data takes class name and id from getClassInfo and reads only the six
				// counters, without Valid or EndTime.
				String[] classInfo = getClassInfo(intervalType, statType);
				className = classInfo[0];
				classId = classInfo[1];
				MOID currPmMoid = new MOID(className, classId+ ":" + index, ESPmMoid.getResourceId());
				AttributeList pmAttrs = context.getResource().getAttributes(currPmMoid, 
						new String[] { "NoOfGreenLow", "NoOfGreenHigh",
					"NoOfYellowLow","NoOfYellowHigh", 
					"NoOfRedLow", "NoOfRedHigh"});
				//Get the extra build attribute
				pmAttrs.add("pmSource", formatPmSource(ESPmMoid));
				attrList.put(new Integer(cosValueGroupIndex), pmAttrs);
			}
		}
		//key of result is COS Profile index
		result.put(new Integer(cosProfileIndex), attrList);
		return result;
	}

	// Builds a bit mask of the CoS value groups of the given CoS profile (group 1 is the lowest bit)
	private int getCosProfileGroup(int cosProfileId) {
		// Reads the CosValueGroup table referenced by CosProfile 307:id and sets one bit per row;
		// a non-positive id or an empty table gives 0.
		int group = 0;
		if (cosProfileId <= 0) {
			return group;
		}

		MOID cosProfileMoid = new MOID("no.dravivio.im.vines.es.CosProfile",
				"307:" + cosProfileId, context.getResource()
						.getRID());

		MOID cosValueGroup = (MOID) context.getResource().getAttribute(
				cosProfileMoid, "CosValueGroup");

		AxxMBTableMBean tbl = null;
		try {
			tbl = (AxxMBTableMBean) MBeanProxy.createInstance(cosValueGroup,
					context.getManagementServer());
		} catch (ClassNotFoundException e) {
			log.error("Class not found:" + cosProfileMoid, e);
		}

		AxxIterator tblIt = tbl.getRowIterator(null);

		if (tblIt == null || tblIt.size() == 0) {
			return group;
		}
		int length = 8;// supports only 8 priority levels
		BitArray groups = new BitArray(length);

		Object[] next_n;
		MoAttributeList attributeList;
		while (tblIt.hasNext()) {
			// Rows arrive in batches of up to ten; the second index field of each row's MOID is
			// its group number, which must be in 1..8 to fall inside the 8-bit array.
			next_n = tblIt.next_n(10);
			for (int i = 0; i < next_n.length; i++) {
				attributeList = (MoAttributeList) next_n[i];
				MOID instMoid = attributeList.getMOID();

				int groupId = Integer.parseInt(MOIDUtil.getIndexAt(instMoid, 2));
				groups.set(length - groupId, true);
			}
		}

		// Position 8 - groupId puts group 1 at the last character of the bit string, so parsing it
		// in base 2 maps group n to bit n-1; rows for groups 1 and 3 give 00000101, i.e. 5.
		group = Integer.parseInt(groups.toString(), 2);
		return group;
	}

	/**
	 * Finds the 1-based positions of the bits set among the lowest <code>length</code> bits of src.
	 * e.g: src = 5 (101), length = 8: returns {1, 3}
	 */
	public static List findOneAtInt(int src, int length) {
		List result = new ArrayList();
		int tmp = src;
		// Each pass tests the lowest bit of tmp and then reloads tmp from src shifted by i, so
		// pass i tests bit i-1. Bits at or above length are ignored, and src = 0 yields an empty
		// list.
		for (int i = 1; i <= length; i++) {
			tmp = tmp & 0x1;
			if (1 == tmp) {
				result.add(Integer.valueOf(i));
			}
			tmp = src >>> i;
		}
		return result;
	}

	/**
	 * Format the source of the PM entry in PM templet.
	 * UNI for Port PM; and FCP for Fabric PM
	 * Inter Value to String PM source.
	 * @return PM source as String format, eg. UNI:1.11 - egress
	 */
	public static String formatPmSource(MOID pmMoid) {
		// Index fields 1 to 6 are slot, port, service, CoS profile, CoS group and direction.
		// Example: index 1.11.5.3.4.1 gives fcp:1.11.5 - CoS:3.4 - ingress, and
		// 1.11.65535.65535.255.2 gives UNI:1.11 - egress.
		int slot = MOIDUtil.parseIntIndexAt(pmMoid, 1);
		int port = MOIDUtil.parseIntIndexAt(pmMoid, 2);
		int serviceId = MOIDUtil.parseIntIndexAt(pmMoid, 3);
		int cosProfileIndex = MOIDUtil.parseIntIndexAt(pmMoid, 4);
		int cosValueGroupIndex = MOIDUtil.parseIntIndexAt(pmMoid, 5);
		int bwpType = MOIDUtil.parseIntIndexAt(pmMoid, 6); //Ingress Bwp=1 and Egress Bwp=2 
		StringBuilder sb = new StringBuilder();
		sb.append(serviceId == WORD_MAX ? "UNI:" : "fcp:").append(slot).append(".").append(port);
		if (serviceId != WORD_MAX) {
			sb.append(".").append(serviceId);
		}
		if (cosProfileIndex != WORD_MAX) {
			sb.append(" - CoS:").append(cosProfileIndex).append(".").append(cosValueGroupIndex);
		}
		// Any direction value other than 1 is shown as egress.
		sb.append(bwpType == 1?" - ingress":" - egress");
		return sb.toString();
	}

  /**
   * Per-port history counters: the 15-minute or 24-hour history class is chosen by intervalType
   * inside the shared routine.
   */
  public HashMap<Integer, HashMap<Integer, AttributeList>> getEthernetServicePmData(Integer slot, Integer port, Integer serviceId, 
  		IntervalType intervalType, StatType statType, DirectionType directionType) {
  	return getEthernetServicePmDataReal(slot, port, serviceId, intervalType, statType, directionType, TimeRangeType.HISTORY); 
  }
  
  /**
   * Same lookup, but reads the current-interval classes given by getClassInfo.
   */
  public HashMap<Integer, HashMap<Integer, AttributeList>> getEthernetServicePmCurrentData(Integer slot, Integer port, Integer serviceId, 
  		IntervalType intervalType, StatType statType, DirectionType directionType) {
  	return getEthernetServicePmDataReal(slot, port, serviceId, intervalType, statType, directionType, TimeRangeType.CURRENT);
  	
  }
  
	/**
	 * 
	 * get all Ethernet Service instances matched the Interval, Stat and Direction .
	 * @return HashMap of Instances, with key formatted as shelf/slot/port[/service][_COS].
	 */
  public HashMap<String, AttributeList> getEthernetServiceInstances(IntervalType intervalType, StatType statType, DirectionType direction) {

  	HashMap<String, AttributeList> result = new HashMap<String, AttributeList>();
  	// Any null argument returns an empty map without touching the table.
  	if (null == intervalType || null == statType || null == direction) {
  		return result;
  	}

  	// The iterator returns only EthernetServicePm rows whose Direction equals 1 (ingress) or 2
  	// (egress).
  	AVLFExpression dercExp = new AVLFExpression(1);
  	dercExp.addEquals(ATT_DIRECTION, direction.getIntValue());
  	ManagedResourceWhere where = new ManagedResourceWhere();
  	where.addAVLFExpression(dercExp);

  	String[] classInfo = getClassInfo(intervalType, statType);

  	// iterate entire ethernet service pm table
  	AxxIterator iter = resource.getIterator("no.dravivio.im.vines.es.EthernetServicePm", null, where, new String[0]);

  	MoAttributeList nextEntry;
  	while (iter.hasNext()) {
			// Reads the table in batches of up to 500 rows. Each row's index is reused as is under
			// the current PM class id, so no TRL or CoS resolution happens here.
			Object[] nextN = iter.next_n(500);
			for (int i = 0; i < nextN.length; i++) {
      		nextEntry = (MoAttributeList)nextN[i];
      	    	    	
      		// get current pm data for the entry
      		MOID currPmMoid = new MOID(classInfo[0], classInfo[1] + ":"
      				+ MOIDUtil.getIndexPart(nextEntry.getMOID()), nextEntry.getResourceId());
      		AttributeList pmAttrs = context.getResource().getAttributes(currPmMoid,
      				new String[] { "NoOfGreenLow", "NoOfGreenHigh",
      				"NoOfYellowLow","NoOfYellowHigh", 
      				"NoOfRedLow", "NoOfRedHigh"});

      		//Build the extra build attribute
      		pmAttrs.add("pmSource", formatPmSource(nextEntry.getMOID()));
      		// Names omit CoS profile and group, so rows that differ only there share a key, and
      		// the later row replaces the earlier one.
      		result.put(formatPmName(nextEntry.getMOID()), pmAttrs);
      	}
  	}
  	return result;
  }

	/**
	 * Returns {class name, class id} for the current PM class; any interval other than _15MIN
	 * selects the 24-hour classes, and any stat other than OCTET selects frame counters.
	 */
	private String[] getClassInfo(IntervalType intervalType, StatType statType) {
		String[] result = new String[2];
		
		if (intervalType == IntervalType._15MIN) {
			if (statType == StatType.OCTET) {
				result[0] = "no.dravivio.im.vines.es.CurrentOctetPm"; result[1]="320";
			} else {
				result[0] = "no.dravivio.im.vines.es.CurrentFramePm"; result[1]="229";
			}
		} else { //24hr current data
			if (statType == StatType.OCTET) {
				result[0] = "no.dravivio.im.vines.es.CurrentOctet24hPm";
				result[1] = "339";
			} else {
				result[0] = "no.dravivio.im.vines.es.CurrentFrame24hPm";
				result[1] = "338";
			}    			
		}
		return result;
	}

	/**
	 * Format the pm name in PM templet.
	 *@return PM name as String format, eg. 1/1/11_COS
	 */
	public static String formatPmName(MOID pmMoid) {
		int shelf = 1; //shelf is always 1
		int slot = MOIDUtil.parseIntIndexAt(pmMoid, 1);
		int port = MOIDUtil.parseIntIndexAt(pmMoid, 2);
		int serviceId = MOIDUtil.parseIntIndexAt(pmMoid, 3);
		int cosProfileIndex = MOIDUtil.parseIntIndexAt(pmMoid, 4);
		StringBuilder sb = new StringBuilder();
		// Example: index 1.11.5.3.4.1 gives 1/1/11/5_COS, and 1.11.65535.65535.255.2 gives 1/1/11;
		// an all-ones service or CoS profile index is left out.
		sb.append(shelf).append(SLASH).append(slot).append(SLASH).append(port);
		if (serviceId != WORD_MAX) {
			sb.append(SLASH).append(serviceId);
		}
		if (cosProfileIndex != WORD_MAX) {
			sb.append(COS);
		}
		return sb.toString();
	}
}
