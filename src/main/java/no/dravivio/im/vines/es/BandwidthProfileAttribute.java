/*
 * Presents a bandwidth-profile reference as a string-enum value. The getter turns the referenced
 * profile's object id into an enum string: "zzzz" for class id 306, the index for other ids, and
 * "0" when there is no profile. The setter maps such a string back to a reference change by
 * invoking an operation on the resource. For "zzzz" it creates a PrivateBandwidthProfile; when the
 * row leaves a private profile, it deletes that profile. Both methods are synchronized on the
 * instance.
 */
package no.dravivio.im.vines.es;

import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;
import no.dravivio.mgt.customatt.CustomAttributeSetter;

public class BandwidthProfileAttribute extends AbstractCustomImplementation
implements CustomAttributeGetter,CustomAttributeSetter {

	public synchronized void setAttribute(MOID moid, String attName, Object av,
			MBeanContext context) {
		ManagedResource resource = context.getResource();
		// UNICosBWP and FCPCosBWP rows use changeBandwidthProfile whatever the attribute;
		// otherwise EgressEvcBandwidthProfile picks the egress operation and every other name
		// keeps the ingress one.
		String invoke_name = "changeIngressBWProfile";
		if (moid.getClassname().equals("no.dravivio.im.vines.es.UNICosBWP")
				||
			moid.getClassname().equals("no.dravivio.im.vines.es.FCPCosBWP")
		) {
			invoke_name = "changeBandwidthProfile";
		} else if (attName.equals("EgressEvcBandwidthProfile")) {
			invoke_name = "changeEgressBWProfile";
		}
		// Used below without a null check, so the resource must return a MOID, possibly MOID.NULL,
		// and never null itself.
		MOID currentProfile = (MOID) resource.getAttribute(moid, attName);
		AxxStringEnum value = (AxxStringEnum)av;
		String oid_value = (String) value.getValue();
		// "zzzz" asks for a private profile; when the current one is already private, nothing is
		// done.
		if ("zzzz".equals(oid_value)) {
			if (!currentProfile.getClassname().endsWith("PrivateBandwidthProfile")) {
				String bwpAtts[] = new String[] { 
						"Cir", "Cbs", "Eir", "Ebs", "ColourMode","CouplingFlag"};
				AttributeList createAtts = null;
				// With no current profile, defaults are used: rates 0, burst sizes enum 100,
				// colour mode and coupling flag 1. Otherwise the six values are copied from the
				// current profile.
				if(currentProfile.isNull()) {
					createAtts = new AttributeList();
					createAtts.add("Cir",new AxxInteger(0L));
					createAtts.add("Cbs",new AxxEnum(100));
					createAtts.add("Eir",new AxxInteger(0L));
					createAtts.add("Ebs",new AxxEnum(100));
					createAtts.add("ColourMode", new AxxEnum(1));
					createAtts.add("CouplingFlag", new AxxEnum(1));
				} else {
					createAtts = resource.getAttributes(currentProfile, bwpAtts);
				}
                String profileName = "private profile";
                createAtts.add("Name", profileName);
				// The new private profile is then attached by invoking the change operation with
				// it as parameter "1".
				MOID pBwp = resource.create("no.dravivio.im.vines.es.PrivateBandwidthProfile", null, createAtts);
				AttributeList switchAtts = new AttributeList();
				switchAtts.add("1", pBwp);
				((XmlRpcResource) resource).invoke(moid, invoke_name , switchAtts);
			}
		} else {
			// Decided before the invoke, because the current profile is deleted only after the row
			// has been switched away from it.
			boolean deleteCurrent = currentProfile.getClassname().endsWith("PrivateBandwidthProfile");
			AttributeList atts = new AttributeList();
			// "0" detaches the profile with MOID.NULL. Any other value is taken as the index of a
			// shared profile; for example, "7" gives object id "304:7".
			if ("0".equals(oid_value)) {
				atts.add("1", MOID.NULL);
			} else {
				atts.add("1",new MOID("no.dravivio.im.vines.es.BandwidthProfile","304:"+oid_value,resource.getRID()));
			}
			((XmlRpcResource) resource).invoke(moid, invoke_name , atts);
			if (deleteCurrent) {
				resource.delete(currentProfile);
			}
		}
	}

	public synchronized Object getAttribute(MOID moid, String attName,
			AttributeList reqAtts, MBeanContext ctx) {
		AxxStringEnum rc = null;
		AxxStringEnum value = (AxxStringEnum)reqAtts.getValue(attName);
		String idxVal = null;
		// With no requested value, the index is read from the resource, and only for the four
		// attribute names listed here; any other name gives none.
		if (value == null) {
			MOID pMoid = null;
			if (attName.equals("IngressEvcBandwidthProfile")) {
				pMoid = (MOID) ctx.getResource().getAttribute(moid,
						"IngressEvcBandwidthProfile");
			} else if (attName.equals("EgressEvcBandwidthProfile")) {
				pMoid = (MOID) ctx.getResource().getAttribute(moid,
						"EgressEvcBandwidthProfile");
			} else if (attName.equals("IngressUniBandwidthProfile")) {
				pMoid = (MOID) ctx.getResource().getAttribute(moid,
						"IngressUniBandwidthProfile");
			} else if (attName.equals("Bandwidth")) {
				pMoid = (MOID) ctx.getResource().getAttribute(moid,
				"Bandwidth");
			}
			if (pMoid != null && !pMoid.isNull()) {
				// This id, for example "304:7", is split at the colon below.
				idxVal = pMoid.getObjectId().getId();
			} else {
				idxVal = "none";
			}
		} else {
			idxVal = value.value();
		}
		String cid = null;
		try {
			// If this lookup fails, cid stays null and the enum is built with a null constraint
			// id.
			cid = ctx.getManagementServer().getMBeanInfo(moid).getAttribute(
					attName).getConstraintId();
		} catch (Exception ex){}		
		rc = new AxxStringEnum(cid,new ContId(moid.getResourceId().getId()));
		String val = "0";
		// For example, "304:7" yields "7", "306:3" yields "zzzz", and "none" or any id without a
		// colon yields "0".
		int idx = idxVal.indexOf(":");
		if (idx != -1) {
			String clsId = idxVal.substring(0,idx);
			if (clsId.equals("306")) {
				val = "zzzz";
			} else {
				val = idxVal.substring(idx + 1);
			}
		}
		rc.setValue(val);
		return rc;
	}

	public String[] getRequiredAttributes() {
		return null;
	}

}
