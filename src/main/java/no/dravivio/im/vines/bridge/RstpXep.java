/*
 * MBean that presents one RstpCep or RstpPep row, held as orig_data, under a single combined
 * class. getAttributes answers Id with this MBean's own moid and SwitchPort with MOID.NULL. For
 * PortStatistics it creates a statistics table object and returns a reference to it. It answers
 * every other name from orig_data, converted to an AxxValue when needed. setAttributes updates
 * orig_data and forwards the change to the real RstpCep or RstpPep object. The target class is
 * chosen by whether the MOID's index part has two dot-separated parts.
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.common.val.AxxValue;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributeOperationException;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.TableUtil;

/**
 * CEP/PEP view for Rstp
 * 
 */
public class RstpXep extends DefaultDynamicMBean {
	/**
	 * Set only by the two-argument constructor. PortStatistics, the fallback attribute branch and
	 * both set methods read it, so it must be non-null for them.
	 */
	private MoAttributeList orig_data = null;

	private static final String ATT_ID = "Id";
	private static final String ATT_SWITCHPORT = "SwitchPort";
	private static final String ATT_PORTSTATS = "PortStatistics";

	public RstpXep(MBeanInfo info) {
		super(info);
	}

	public RstpXep(MBeanInfo info, MoAttributeList list) {
		super(info);
		orig_data = list;
	}

	/**
	 * Goes through getAttributes, so single and bulk reads share one path.
	 */
	public Object getAttribute(String attribute) throws AttributeOperationException {
		AttributeList rc = getAttributes(new String[] { attribute });
		return rc.getValue(attribute);
	}

	public AttributeList getAttributes(String[] attributes) {
		MBeanInfo info = getMBeanInfo();
		AttributeList rc = new AttributeList();
		for (int i = 0; i < attributes.length; i++) {
			if (ATT_ID.equals(attributes[i])) {
				rc.add(ATT_ID, moid);
			} else if (ATT_SWITCHPORT.equals(attributes[i])) {
				rc.add(ATT_SWITCHPORT, MOID.NULL);
			} else if (ATT_PORTSTATS.equals(attributes[i])) {
				String origidx = MOIDUtil.getIndexPart(orig_data.getMOID());
				// An index such as "3.5" splits into two parts and selects the CEP statistics
				// class; "3.5.2" splits into three and selects the PEP class.
				String[] splits = origidx.split("\\.");
				String ref_cn = null;
				String ref_cid = null;
				if (splits.length == 2) {
					ref_cn = "no.dravivio.im.vines.bridge.RstpCepPortStatistics";
					ref_cid = "499";
				} else {
					ref_cn = "no.dravivio.im.vines.bridge.RstpPepPortStatistics";
					ref_cid = "500";
				}

				// The object id is the class id, a colon and the original index, for example
				// "499:3.5".
				MOID ref = new MOID(ref_cn, ref_cid + ":" + origidx, resource.getRID());
				// The statistics object is created before the reference to it is returned.
				TableUtil.create(context, ref);
				rc.add(ATT_PORTSTATS, new AttRef(ref));
			} else {
				Attribute orig_val = orig_data.getAttribute(attributes[i]);
				if (orig_val != null) {
					MBeanAttributeInfo attInfo = info.getAttribute(attributes[i]);
					// Values that are already AxxValue pass through; others are converted using
					// the attribute's MBean info.
					if (orig_val.getValue() instanceof AxxValue) {
						rc.add(attributes[i], orig_val.getValue());
					} else {
						rc.add(attributes[i], convertToAxxValue(attInfo, null, orig_val
								.getValue()));
					}
				} else {
					// A name missing from orig_data gets a placeholder string instead of an
					// exception.
					rc.add(attributes[i], "NO ATTRIBUTE FOUND");
				}
			}
		}
		return rc;
	}

	public void setAttribute(Attribute attribute) throws MBeanException,
			OperationException {
		AttributeList al = new AttributeList();
		al.add(attribute);
		orig_data.set(attribute.getName(), attribute.getValue());
		// This calls the superclass setAttributes, not the override below, so the single-attribute
		// path does not reach the RstpCep or RstpPep object.
		super.setAttributes(al);
	}

	public AttributeList setAttributes(AttributeList attributes)
			throws OperationException {
		String cn = "no.dravivio.im.vines.bridge.RstpPep";
		// The list must be a MoAttributeList, because its MOID picks the target object.
		MOID xep = ((MoAttributeList) attributes).getMOID();
		String[] idxcnt = MOIDUtil.getIndexPart(xep).split("\\.");

		if (idxcnt.length == 2) {
			cn = "no.dravivio.im.vines.bridge.RstpCep";
		}
		for (int i = 0; i < attributes.size(); i++) {
			orig_data.set(attributes.get(i).getName(),
					attributes.get(i).getValue());
		}
		// The target keeps the object id and resource id of the given MOID; only the class name
		// changes.
		resource.setAttributes(new MOID(cn, xep.getObjectId().getId(), xep
				.getResourceId()), attributes);

		return attributes;
	}
}
