package no.dravivio.im.vines.ethernet;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributeOperationException;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;

/**
 * Holds the current Ethernet statistics counters, each stored on the resource as two halves. The
 * attribute named X holds the low half and X + "H" holds the high half. Each of the three read
 * paths (the bean's own getAttribute, a single resource read, and a batched list read) merges the
 * halves into one long for the seventeen names listed. Any other name is passed through unchanged.
 */
public class EthernetStatisticsCurrent extends DefaultDynamicMBean {

	/**
	 * Counter names that are merged; each needs a companion attribute with the suffix "H", and
	 * both are read as Long.
	 */
	private String[] attriArray = {
			"PacketsOfLength64",
			"PacketsOfLength65to127",
			"PacketsOfLength128to255",
			"PacketsOfLength256to511",
			"PacketsOfLength512to1023",
			"PacketsOfLength1024to1536",
			"DropEvents",
			"TotalOctets",
			"TotalPackets",
			"BroadcastPackets",
			"MulticastPackets",
			"CrcAlignementError",
			"UndersizePackets",
			"OversizePackets",
			"Fragments",
			"Jabbers",
			"Collisions"
	};
	
	/**
	 * Filled from attriArray in the constructor and used only for membership tests.
	 */
	private Set<String> attriSet = new HashSet<String>();

	public EthernetStatisticsCurrent(MBeanInfo info) {
		super(info);

		for (int i = 0; i < attriArray.length; i++) {
			attriSet.add(attriArray[i]);
		}		
	}

	@Override
	public Object getAttribute(String attribute) throws AttributeOperationException {

		// This read happens before the membership test, so the plain value is fetched for every
		// name.
		Object result = super.getAttribute(attribute);

		if (attriSet.contains(attribute)) {
			long lower = ((Long)result).longValue();
			long higher = ((Long)super.getAttribute(attribute + "H")).longValue();
			// The high half is moved into the upper 32 bits and ORed with the low half, e.g. high
			// 2 and low 7 give 8589934599.
			higher = higher << 32;
			return higher | lower;
		}

		return result;
	}

	@Override
	public AttributeList resourceGetAttributes(MOID moid, String[] atts) {
		// Asks the resource only for the names in atts. A merged counter therefore needs its "H"
		// name requested too, or the lookup below finds nothing.
		AttributeList source = resource.getAttributes(moid, atts);

		Iterator iter = attriSet.iterator();
		while (iter.hasNext()) {
			String attributeLow = (String)iter.next();
			// Removing and re-adding puts the merged value under the low half's name. The "H"
			// entry is left in the list.
			Attribute lowAttribute = source.removeAttribute(attributeLow);

			// A counter that was not requested is skipped.
			if (lowAttribute != null) {
				long lower = ((Long)lowAttribute.getLongValue()).longValue();
				long higher = ((Long)source.getAttribute(lowAttribute.getName() + "H").getLongValue()).longValue();
				higher = higher << 32;
				long finalResult = higher | lower;
				source.add(lowAttribute.getName(), new Long(finalResult));
			}
		}
		return source;
	}

	@Override
	public Object resourceGetAttribute(MOID moid, String name) {
		if (attriSet.contains(name)) {
			// Makes two separate resource reads per counter, one for each half.
			long lower = ((Long)resource.getAttribute(moid, name)).longValue();
			long higher = ((Long)resource.getAttribute(moid, name + "H")).longValue();
			higher = higher << 32;
			return higher | lower;
		} else {
			return resource.getAttribute(moid, name);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see no.dravivio.mgt.DefaultDynamicMBean#getRequiredAttributes()
	 */
	public String[] getRequiredAttributes() {
	  // Returns the field array itself as the attribute list to fetch.
	  return attriArray;
	}
	
	/**
	 * Intentionally empty: no extra processing of attribute lists.
	 */
	public void handleAttributesHook(AttributeList list) {

	}

}
