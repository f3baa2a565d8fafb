/*
 * Dynamic MBean adding nothing beyond passing its MBeanInfo to the base class.
 */
package no.dravivio.coreim.usermgt;

import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;

public class Roles extends DefaultDynamicMBean {

	public Roles(MBeanInfo info) {
		super(info);
	}
}
