/*
 * Exposes one EVC Layer 2 control protocol entry as a dynamic MBean, reading its Disposition and
 * DaMac integers from the managed resource and returning them as enums of type
 * EVC_L2_CONTROL_PROT_DISP and CONTROL_PROT_TUNNELING_MAC. Both getters read Disposition fresh on
 * each call. When the owning UNI has CapabilitySet 1, getDisposition drops value 2 from the
 * returned enum's choices. getDaMac shows the MAC only when the disposition is 2.
 */
package no.dravivio.im.vines.es;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;

public class Layer2ControlProtocolEVC extends DefaultDynamicMBean {

	private static final long serialVersionUID = -3479202296669648811L;
	private static final String ATTR_L2_PROT_DISP = "Disposition";
	private static final String ATTR_L2_DA_MAC = "DaMac";
	private final String NA = "NA";
	

	public Layer2ControlProtocolEVC(MBeanInfo info) {
		super(info);
	}
	
	/**
	 * Wraps the stored Disposition integer in an enum. When isUNIL1 is true, it returns a rebuilt
	 * enum whose constraint no longer offers value 2, with the current value kept.
	 */
	public Object getDisposition()
	{	   
		Integer dispVal = (Integer) getContext().getResource().getAttribute(
				moid, ATTR_L2_PROT_DISP);
		AxxEnum disp = new AxxEnum(dispVal.intValue(), "EVC_L2_CONTROL_PROT_DISP",getContainerId());
		
		if (isUNIL1())
		{
			disp = removeValue(dispVal, disp,2);
		}
		return disp;
	}
	
	/**
	 * Disposition is read again rather than taken from getDisposition. A disposition of 2 returns
	 * the DaMac enum, and any other value returns the string "NA".
	 */
	public Object getDaMac()
	{
		Integer dispVal = (Integer) getContext().getResource().getAttribute(
				moid, ATTR_L2_PROT_DISP);
		AxxEnum disp = new AxxEnum(dispVal.intValue(), "EVC_L2_CONTROL_PROT_DISP",getContainerId());
		
		Integer daMacVal = (Integer) getContext().getResource().getAttribute(
				moid, ATTR_L2_DA_MAC);
		
		AxxEnum daMac = new AxxEnum(daMacVal.intValue(), "CONTROL_PROT_TUNNELING_MAC",getContainerId());
		
		switch (disp.value())
		{
			case 2: //Tunneling
				return daMac;
			default:
				return NA;
		}
	}
	
	/**
	 * Removes intVal from the enum's constraint only when the constraint contains it, so a missing
	 * value is ignored. Builds a new enum holding newDef against that changed constraint.
	 */
	private AxxEnum removeValue(int newDef, AxxEnum enumVal, Integer intVal)
	{
		AxxEnumConstraint enumConstr = (AxxEnumConstraint) enumVal.getConstraint();

		if (enumConstr.containsValue(intVal))
		{
			enumConstr.removeValue(intVal);
		}
		
		enumConstr.getDefaultValue();

		return new AxxEnum(newDef,enumConstr);
	}
	
	/**
	 * Returns false when no context is set. It returns true only when the UNI reports a non-null
	 * CapabilitySet whose int value is 1.
	 */
	private boolean isUNIL1()
	{
		boolean isL1Uni = false;

		if(context != null)
		{
			ManagedResource mr = context.getResource();
			// The UNI MOID is built from index parts 1 to 2 of this entry's MOID, behind the
			// "319:" prefix, under the same resource id.
			String uniOid = MOIDUtil.getIndexPart(moid, 1, 2);
			MOID uni = new MOID("no.dravivio.im.vines.es.UNI", "319:" + uniOid, moid.getResourceId());
			Long capSet = (Long) mr.getAttribute(uni, "CapabilitySet");
			if (capSet != null && capSet.intValue() == 1)
			{
				isL1Uni = true;
			}
		}
		return isL1Uni;
	}
}
