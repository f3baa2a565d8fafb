/*
 * Supplies the Weight of the traffic-scheduling MBean that matches the port index of the requested
 * MOID, formatted as a string. getAttribute builds a query MOID from index 2 and the caller's
 * resource id. It creates the MBean when the query returns nothing and otherwise reads the first
 * match. A weight of 0 and an MBeanException both leave the result at "NA".
 */
package no.dravivio.im.vines.cos;

import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 * CustomAttributeGetter returning the <code>Weight</code> attribute of the
 * TrafficSchedulingManagement MBean for the port in the MOID as a string,
 * creating the MBean if it does not exist. Returns <code>"NA"</code> when
 * the weight is 0 or on failure.
 */
public class CustomWeigthAttribute extends AbstractCustomImplementation
		implements CustomAttributeGetter {

	private final String ATTR_WEIGTH = "Weight";
	private final String TRAFFIC_SCHED_MBEAN = "no.dravivio.im.vines.cos.TrafficSchedulingManagement";

	public Object getAttribute(MOID moid, String attributeName,
			AttributeList requiredAttributes, MBeanContext context) {

		ManagementServer managementServer = context.getManagementServer();
		int nr = MOIDUtil.parseIntIndexAt(moid, 2);

		MOID trafficSchedQuery = new MOID(TRAFFIC_SCHED_MBEAN, "555:" + nr, moid
				.getResourceId());
		MOIDList list = managementServer.queryMBeans(trafficSchedQuery);
		Object retval = "NA";

		if (list.isEmpty()) {
			try {
				MOID trafficSched = null;
				trafficSched = managementServer.create(trafficSchedQuery, null, null);
				Integer weight = (Integer) managementServer.getAttribute(trafficSched, ATTR_WEIGTH);
				// The Integer is compared by value: 12 becomes the string "12", while 0 keeps the
				// default "NA".
				if (weight.intValue() != 0)
					retval = String.valueOf(weight);
			} catch (MBeanException e) {
				new EnvironmentException(e.getMessage());
			}
			return retval;
		}

		// Only the first queried MBean is read when several match.
		MOID trafficSched = list.get(0);
		try {
			Integer weight = (Integer) managementServer.getAttribute(trafficSched, ATTR_WEIGTH);
			if (weight.intValue() != 0)
				retval = String.valueOf(weight);
		} catch (MBeanException e) {
			new EnvironmentException(e.getMessage());
		}

		return retval;
	}

	public String[] getRequiredAttributes() {
		return new String[] { ATTR_WEIGTH };
	}

}
