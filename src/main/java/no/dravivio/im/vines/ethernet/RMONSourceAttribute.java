package no.dravivio.im.vines.ethernet;

import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 * Supplies the RMON data source of a row as an enum value drawn from the RMON_SOURCES_LIST
 * constraint, keyed by the row's own port index.
 */
public class RMONSourceAttribute implements CustomAttributeGetter {

	private static final String ATTR_SLOT = "Slot";
	private static final String ATTR_PORT = "Port";

	/*
	 * (non-Javadoc)
	 * 
	 * @see no.dravivio.mgt.customatt.CustomAttributeGetter#getAttribute(no.dravivio.mgt.MOID, java.lang.String,
	 * no.dravivio.mgt.AttributeList, no.dravivio.mgt.MBeanContext)
	 */
	public Object getAttribute(MOID moid, String attributeName, AttributeList requiredAttributes, MBeanContext context) {

		// Local Port Index will be a third part in the OID
		//
		String lwPortIdx = MOIDUtil.getIndexPart(moid, 1, 2); // n.n.n.X.n.n.n, where X is the n_th part(1-based)
		AxxMOIDEnum ret = null;
		// The enum is bound to the container of this resource's constraint repository, so the
		// value resolves against that resource's source list.
		ContId cid = new ContId(context.getResource().getConstraintRepository().getId().getId());
		ret = new AxxMOIDEnum(lwPortIdx, "RMON_SOURCES_LIST", cid);
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see no.dravivio.mgt.customatt.CustomAttributeGetter#getRequiredAttributes()
	 */
	public String[] getRequiredAttributes() {
		// Slot and Port are declared as required, though getAttribute reads only the MOID index.
		return new String[] { ATTR_SLOT, ATTR_PORT };
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see no.dravivio.mgt.customatt.CustomAttributeGetter#handleAttributesHook(no.dravivio.mgt.AttributeList)
	 */
	public void handleAttributesHook(AttributeList list) {
		// Not implemented.
	}
}
