/*
 * Overrides reads of Mtu. For objects whose second index part lies between 19 and 42 inclusive, it
 * wraps the stored value in an AxxInteger bound to the "INTEGER_1522_2048_1536" constraint and
 * this container. All other objects get the plain Integer.
 */
package no.dravivio.im.vines.ethernet;

import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOIDUtil;

/**
 * MBean controller for WANX Settings.
 *
 * This MBean will overwrite the Mtu attribute.
 *
 *
 */
public class WANXSettings extends DefaultDynamicMBean {

    private static final long serialVersionUID = -8561046651785119882L;

    private static Logger log = Logger.getLogger();


    public WANXSettings(MBeanInfo info) {
        super(info);
    }

    public Object getMtu () {
    	//get original
    	Integer mtu = (Integer) resource.getAttribute(moid, "Mtu");

    	int index = MOIDUtil.parseIntIndexAt(moid, 2);
    	// Index 20 takes the wrapped path, while index 43 returns the raw Integer.
    	if (index >= 19 && index <= 42) {
    		AxxInteger newMtu = new AxxInteger(mtu.longValue(), "INTEGER_1522_2048_1536");
    		newMtu.setContainerId(getContainerId());
    		return newMtu;
    	}
    	else {
    		return mtu;
    	}

    }
}
