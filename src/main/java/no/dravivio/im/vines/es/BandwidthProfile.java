/*
 * MBean for a bandwidth profile whose ColourMode setter also writes CouplingFlag as 1 whenever the
 * new colour mode value is 1.
 */
package no.dravivio.im.vines.es;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;

public class BandwidthProfile extends DefaultDynamicMBean {

	private static final long serialVersionUID = 5115196670129943698L;

	public BandwidthProfile(MBeanInfo info) {
		super(info);
	}

	public void setColourMode(AxxEnum en) {
        // en must not be null; any value other than 1 leaves CouplingFlag as it was.
        if (en.value() == 1) {
            // 1:= CouplingFlag - on 
            resourceSetAttribute(moid, "CouplingFlag", new Integer(1));
        }
        resourceSetAttribute(moid, "ColourMode", en);
	}
}
