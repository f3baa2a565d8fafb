/*
 * Dynamic MBean that removes the InterCpuComChannel attribute from a clone of its inherited info
 * unless the MO sits in slot 1 or 2.
 */
package no.dravivio.im.vines.shelf;

import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOIDUtil;

public class HWDiagnostics extends DefaultDynamicMBean {

	private static final String ATT_INTERCPUCOMCHANNEL = "InterCpuComChannel"; // boolean

	public HWDiagnostics(MBeanInfo mBeanInfo) {
		super(mBeanInfo);
	}

	@Override
	public MBeanInfo getMBeanInfo() {
		MBeanInfo info = (MBeanInfo) super.getMBeanInfo().clone();
		boolean isValid = isSystemController();
		if (!isValid) {
			info.removeAttribute(ATT_INTERCPUCOMCHANNEL);
		}
		return info;
	}

	private boolean isSystemController() {
		// The slot comes from the MOID index at position 1, as in the shelf rules.
		int slot = MOIDUtil.parseIntIndexAt(moid, 1);
		return (slot == 1 || slot == 2);
	}

}
