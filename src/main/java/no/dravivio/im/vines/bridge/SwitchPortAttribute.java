/*
 * Produces a port reference as an enum value over the Ethernet L2 port list, keyed by a
 * "slot.port" style index. handleAttributesHook reads the InputSource parameter and picks one of
 * three modes: the object's own index, the index of a MOID held in a named attribute, or a pair of
 * slot and port attribute names. getRequiredAttributes then tells the caller which attributes to
 * supply, and getAttribute reads them back by the same array positions. Without the hook both
 * flags stay false and the default Slot and Port attributes are used.
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

public class SwitchPortAttribute implements CustomAttributeGetter {
	private static final String PRM_ISRC = "InputSource";
	private static final String PRM_VAL_IDX = "index";
	private static final String ATTR_SLOT = "Slot";
	private static final String ATTR_PORT = "Port";
	private static final String ENUM_ETH_L2_LIST = "ETHERNET_L2_PORT_LIST";
	private boolean resolve_from_index = false;
	private boolean resolve_from_moid = false;
	private String override_slot;
	private String override_port;
	private String override_moid_att;

	public Object getAttribute(MOID moid, String attributeName, AttributeList requiredAttributes, MBeanContext context) {
		String lwPortIdx;

		if (resolve_from_index) {
			lwPortIdx = MOIDUtil.getIndexPart(moid);
		} else if (resolve_from_moid) {
			// The single required attribute must hold a MOID, and its index part becomes the port
			// key.
			lwPortIdx = MOIDUtil.getIndexPart((MOID)requiredAttributes.getValue(getRequiredAttributes()[0]));
		} else {
			// Joins the slot and port values with a dot, so Slot 3 and Port 7 give "3.7".
			lwPortIdx = requiredAttributes.getValue(getRequiredAttributes()[0]) + "." + requiredAttributes.getValue(getRequiredAttributes()[1]);
		}

		// The enum is bound to the container whose id comes from the resource's constraint
		// repository.
		ContId cid = new ContId(context.getResource().getConstraintRepository().getId().getId());
		return new AxxMOIDEnum(lwPortIdx, ENUM_ETH_L2_LIST,cid);


	}

	public String[] getRequiredAttributes() {
		if (resolve_from_index) {
			return new String[0];
		}
		if (resolve_from_moid) {
			return new String[] {override_moid_att};
		}

        // The hook sets both overrides together, only for comma input, so the null check falls
        // back to Slot and Port otherwise.
        if (override_slot != null && override_port != null)
			return new String[] {override_slot,override_port};
		return new String[] {ATTR_SLOT,ATTR_PORT};
	}

	public void handleAttributesHook(AttributeList list) {
		String input_src = (String)list.getValue(PRM_ISRC);
		if (input_src != null) {
			// "index" selects the object's own index; input without a comma names a MOID
			// attribute; "MySlot,MyPort" names the slot and port attributes, and any parts after
			// the second are ignored.
			if (PRM_VAL_IDX.equals(input_src))
				resolve_from_index = true;
			else if (input_src.indexOf(",") == -1) {
				resolve_from_moid = true;
				override_moid_att = input_src;
			}
			else {
				String[] sp = input_src.split(",");
				override_slot = sp[0];
				override_port = sp[1];
			}

		}
	}

}
