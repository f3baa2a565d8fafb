package no.dravivio.im.vines.eos;

import no.dravivio.im.vines.xc.XCStructureManager;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.OperationException;

/**
 * MBean implementation for VC Group. Specialises the handling of
 * Concatenation and UseBidirectionalXc.
 * 
 */
public class VCGroup extends DefaultDynamicMBean {

	private static final long serialVersionUID = 7426820295894596350L;
	private static final String ATT_CONCAT = "Concatenation";
	private static final String ATT_USEBIDIRXC = "UseBidirectionalXc";
	
	/**
	 * Contructor.
	 * @param info MBeanInfo
	 */
	public VCGroup(MBeanInfo info) {
		super(info);
	}
	
	/**
	 * Override setAttributes to put in some custom attributes.
	 * @param in_out AttributeList
	 * @throws MBeanException
	 * @throws OperationException
	 */
	@Override
	public AttributeList setAttributes(AttributeList in_out) 
		throws MBeanException, OperationException {
		// Collects the attributes this method handles itself plus whatever the superclass accepts.
		AttributeList rc = new AttributeList();
		Attribute concat = in_out.getAttribute(ATT_CONCAT);
		Attribute usebidir = in_out.getAttribute(ATT_USEBIDIRXC);
		
		//We can let both attributes take effect at the same time
		if (concat != null && usebidir != null) {
			in_out.removeAttribute(ATT_CONCAT);
			// we use the master resource to set values, as the
			// attributes must be ignored locally in this object
			resourceSetAttribute(moid, concat.getName(), concat.getValue());
			rc.add(concat);
		}
		
		
		// UseBidirectionalXc is handled after Concatenation, so the symmetric-mode check sees the
		// new concatenation value.
		if (usebidir != null) {
			in_out.removeAttribute(ATT_USEBIDIRXC);
			if (usebidir.getValue() != null
					&& usebidir.getValue().equals(Boolean.TRUE)) {
				// The validation runs before the write, so if it throws, nothing is stored for
				// this attribute.
				XCStructureManager.validateEOSSymmetricModeCondition(resource, moid);
			}
			resourceSetAttribute(moid,	usebidir.getName(),	usebidir.getValue());
			rc.add(usebidir);
		}
		
		// The superclass is called only for attributes that remain, and never with an empty list.
		if (in_out.size() > 0) {
			rc.addAll(super.setAttributes(in_out));
		} 
		return rc;
	}
}
