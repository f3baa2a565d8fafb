/*
 * Returns the SrcMacAddress of a CesEthernetPort MBean whose OID is derived from the requested
 * object's OID text. The code queries the management server for that OID on the same resource and
 * reads the attribute from the single match. A missing match, several matches, or a failed read
 * all raise EnvironmentException.
 */
package no.dravivio.im.vines.ethernet;

import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.OID;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

public class SRMACAddress implements CustomAttributeGetter {
	private final String ATTRIBUTE_SA_MAC = "SrcMacAddress";


	public Object getAttribute(MOID moid, String attributeName,
			AttributeList requiredAttributes, MBeanContext context) {

		ManagementServer server = context.getManagementServer();

		OID curOid = moid.getObjectId();
		String cesethportOid = curOid.toString();
		int indexOfcolon = cesethportOid.lastIndexOf(":");
		int indexOfLastDot = cesethportOid.lastIndexOf(".");
		// The code keeps the text from the last colon, inclusive, up to the last dot, drops the
		// final dotted part and prefixes "452"; for "a:1.2.3" this gives "452:1.2".
		cesethportOid = "452" + cesethportOid.substring(indexOfcolon, indexOfLastDot);

		MOID cesetherportQuery = new MOID("no.dravivio.im.vines.ces.CesEthernetPort", cesethportOid, moid.getResourceId());

		MOIDList moidList = server.queryMBeans(cesetherportQuery);

		// Zero matches and more than one match are treated alike as failure.
		if (moidList.size() != 1) {
			throw new EnvironmentException("Could not locate cesetherport MBean");
		}
		else {
			MOID switchMoid = moidList.getMOID(0);
			try {
				return server.getAttribute(switchMoid, ATTRIBUTE_SA_MAC);
			} catch (MBeanException e) {
				// The original MBeanException is kept as the cause.
				throw new EnvironmentException(e.getMessage(), e);
			}
		}
	}

	public String[] getRequiredAttributes() {
		return new String[] {ATTRIBUTE_SA_MAC};
	}

	public void handleAttributesHook(AttributeList list) {
	}

}
