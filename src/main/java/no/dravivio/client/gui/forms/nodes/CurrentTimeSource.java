/*
 * Loads the NTP server address and NTP enable flag of the node's managed object into node
 * properties for a form.
 */
package no.dravivio.client.gui.forms.nodes;

import java.util.Map;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.util.Filter;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Logger;

public class CurrentTimeSource extends Attribute {
	private Logger logger = Logger.getLogger();

	public static final String ATTR_SERVER_IP_ADDRESS = "ServerIpAddress";
	public static final String ATTR_NTP_ENABLE = "NtpEnable";

	public CurrentTimeSource() {
	}

	/**
	 * Both attributes come from one filtered read. If the read throws, the error is logged,
	 * neither property is set and true is still returned. A key missing from the returned map
	 * stores null.
	 */
	public boolean fetch(AxxFormModel model) throws Exception {
		try {
			Filter filter = new Filter(Filter.INCLUDE, new String[] { ATTR_SERVER_IP_ADDRESS, ATTR_NTP_ENABLE });
			Map<String, Object> atts = MgtUtil.getInstance().getAttributes(getMOID(), filter);

			Object timeServerIp = atts.get(ATTR_SERVER_IP_ADDRESS);
			Object ntpEnable = atts.get(ATTR_NTP_ENABLE);

			setProperty(ATTR_SERVER_IP_ADDRESS, timeServerIp);
			setProperty(ATTR_NTP_ENABLE, ntpEnable);
		} catch (Exception ex) {
			logger.error("Could not load attribute " + ATTR_SERVER_IP_ADDRESS, ex);
		}

		return true;
	}
}
