/*
 * Builds the value of the PTP traffic-port attribute as an enum tied to one of two choice lists.
 * When the model_1_4_3 feature is on and the device's PTP object reports MULTICAST transport, it
 * uses the multicast list; otherwise it uses the default list. The selected value comes from the
 * index part of the required PtpTraficPort MOID and is formatted to match the keys those lists
 * use.
 */
package no.dravivio.im.vines.device;

import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

public class PtpTrafficAttribute extends AbstractCustomImplementation implements CustomAttributeGetter {

	/**
	 * The only required attribute: getRequiredAttributes lists it so that getAttribute can read
	 * the port MOID under this name.
	 */
	private static final String PTP_TRAFFIC_PORT = "PtpTraficPort";
	private static String MESSAGE_TRANSPORT_MODE = "MessageTransportMode";
	private static final String INDEX_SEPERATOR = "\\.";
	
	public Object getAttribute(MOID moid, String attributeName, AttributeList requiredAttributes, MBeanContext context) {
		// The default list id. It stays in effect when the feature is off, when the mode is not
		// MULTICAST, or when reading the mode throws.
		String constraintsId ="PTP_TRAFIC_PORT";
		boolean supported = context.getManagementServer().getFeatures(moid, false).isEnabled("model_1_4_3");
		// PTP object at a fixed index on the same resource, read only for its transport mode.
		MOID ptpMoid = new MOID("no.dravivio.im.vines.ptp.PTP", "626:1", context.getResource().getRID());
		try
		{
			if (supported)
			{
				AxxEnum transportMode = (AxxEnum) context.getManagementServer().getAttribute(ptpMoid, MESSAGE_TRANSPORT_MODE);
				if (transportMode != null && transportMode.getId().equals("MULTICAST"))
				{
					constraintsId = "PTP_TRAFFIC_PORT_MULTI";
				}
			}
		}
		catch(Exception e)
		{
			// The failure is printed and the default list is kept, so a value is still returned.
			e.printStackTrace();                                     
		}
		String value = "";
		// Precondition: the MOID must be present and its index must have at least two
		// dot-separated fields, or three for an IpInterface.
		MOID ptpTrafficPort = (MOID) requiredAttributes.getValue(PTP_TRAFFIC_PORT);
		// The index part holds slot and port, and for an IpInterface also the interface as a third
		// dot-separated field.
		String[] indexes = MOIDUtil.getIndexPart(ptpTrafficPort).split(INDEX_SEPERATOR);
		String slot = indexes[0];
		String port = indexes[1];
		String className = ptpTrafficPort.getClassname();
		if (className.equals("no.dravivio.im.vines.ip.IpInterface"))
		{
			// Example: index "1.2.5" gives "77:5", the 77:<n> form the IpInterface entries are
			// keyed by.
			value = "77:" + indexes[2];
		}
		else if (className.equals("no.dravivio.im.vines.ethernet.LANXPort") || className.equals("no.dravivio.im.vines.bridge.LinkAggregation"))
		{
			// Example: index "3.4" gives "3.4", matching the index-part keys of LAN ports and
			// aggregations.
			value = slot + "." + port;
		}
		else
		{
			// With assertions disabled, any other class leaves the value as the empty string.
			assert(false);
		}
		
		// The container id is taken from the queried moid's resource, so the value resolves
		// against that resource's list.
		AxxMOIDEnum ptpTransportGUI = new  AxxMOIDEnum(constraintsId, new ContId(moid.getResourceId().getId()));
		ptpTransportGUI.setValue(value);
		return ptpTransportGUI;
	}

	public String[] getRequiredAttributes() {
		return new String[]{PTP_TRAFFIC_PORT};
	}

}
