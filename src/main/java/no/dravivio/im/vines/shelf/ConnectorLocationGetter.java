/*
 * Computes a subrack port's location: the slot and port numbers come from the port's MOID, the
 * slot's ExpectedMode is read from the same resource, and ShelfUtil combines all three.
 */
package no.dravivio.im.vines.shelf;

import no.dravivio.im.common.SPHolder;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 * {@link CustomAttributeGetter} for a subrack port.
 * 
 */
public class ConnectorLocationGetter implements CustomAttributeGetter, IMC {

	public Object getAttribute(MOID moid, String attributeName, AttributeList requiredAttributes, MBeanContext context) {
		int slotNr = MOIDUtil.parseIntIndexAt(moid, 1);
		int portNr = MOIDUtil.parseIntIndexAt(moid, 2);
		// The slot MOID reuses the port MOID's resource id, so the mode is read from the same
		// shelf.
		MOID slot = new MOID("no.dravivio.im.vines.shelf.Slot", "161:" + slotNr, moid.getResourceId());
		Integer expMode = (Integer) context.getResource().getAttribute(slot, "ExpectedMode");
		return ShelfUtil.getPortLocation(slotNr, portNr, expMode);
	}

	public String[] getRequiredAttributes() {
		// An empty array means no attributes are fetched beforehand; the mode is read directly
		// instead.
		return new String[0];
	}

	public void handleAttributesHook(AttributeList list) {
	}

}
