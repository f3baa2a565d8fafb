/*
 * Reads the TrafficSched attribute from the traffic-scheduling MBean that matches the port index
 * of the requested MOID. getAttribute builds a query MOID from that index and the caller's
 * resource id, then queries the management server. When the query finds nothing it creates the
 * MBean and reads the attribute from it. Otherwise it reads the first match. An MBeanException
 * leaves the result at "NA".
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
 * CustomAttributeGetter returning the <code>TrafficSched</code> attribute of
 * the TrafficSchedulingManagement MBean for the port in the MOID, creating
 * the MBean if it does not exist. Returns <code>"NA"</code> on failure.
 */
public class CustomTrafficSchedAttribute extends AbstractCustomImplementation
		implements CustomAttributeGetter {

	private final String ATTR_TRAFFIC_SCHED = "TrafficSched";
	private final String TRAFFIC_SCHED_MBEAN = "no.dravivio.im.vines.cos.TrafficSchedulingManagement";

	public Object getAttribute(MOID moid, String attributeName,
			AttributeList requiredAttributes, MBeanContext context) {

		ManagementServer managementServer = context.getManagementServer();
		// Index 2 of the MOID is taken as the port number, so a MOID whose index 2 is 7 gives the
		// query instance "555:7".
		int nr = MOIDUtil.parseIntIndexAt(moid, 2);

		MOID trafficSchedQuery = new MOID(TRAFFIC_SCHED_MBEAN, "555:" + nr,
				moid.getResourceId());
		MOIDList list = managementServer.queryMBeans(trafficSchedQuery);
		Object retval = "NA";

		if (list.isEmpty()) {
			try {
				MOID trafficSched = null;
				trafficSched = managementServer.create(trafficSchedQuery, null, null);
				retval = managementServer.getAttribute(trafficSched, ATTR_TRAFFIC_SCHED);
			} catch (MBeanException e) {
				new EnvironmentException(e.getMessage());
			}
			return retval;
		}

		// Only the first match is read; any further matching MBeans are ignored.
		MOID trafficSched = list.get(0);
		try {
			retval = managementServer.getAttribute(trafficSched, ATTR_TRAFFIC_SCHED);
		} catch (MBeanException e) {
			new EnvironmentException(e.getMessage());
		}

		return retval;
	}

	public String[] getRequiredAttributes() {
		return new String[] { ATTR_TRAFFIC_SCHED };
	}

}
