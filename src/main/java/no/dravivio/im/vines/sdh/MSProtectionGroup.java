/*
 * Backs an MS protection group managed object in two phases. Until a matching group is found on
 * the resource, reads are answered from a lazily built map of defaults. In that map the working
 * port is derived from this object's index, and the protection port is offered as a choice of
 * eligible SDH ports. A write in that phase gathers six attributes, creates the group through the
 * XML-RPC resource and moves to the committed phase. After that, reads and writes go through the
 * inherited dynamic MBean, and commands other than 1 are sent as the mspCommand operation. The
 * committed flag is only ever set, never cleared.
 */
package no.dravivio.im.vines.sdh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.BatchGet;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.query.AnyElement;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;

public class MSProtectionGroup extends DefaultDynamicMBean implements IMC {
	private static final long serialVersionUID = 1;

	private static Logger log = Logger.getLogger();

	private static final String ATTR_ENABLED = "Enabled";
	private static final String ATTR_ACTIVE_CMD = "ActiveCommand";
	private static final String ATTR_COMMAND = "Command";
	private static final String ATTR_ACTIVE_SDH = "ActiveSDHPort";
	private static final String ATTR_WORK_SDH = "WorkingSDHPort";
	private static final String ATTR_PROT_SDH = "ProtectionSDHPort";
	private static final String ATTR_PROT_MODE = "ProtectionMode";
	private static final String ATTR_RETR_OPER = "RevertiveOperation";
	private static final String ATTR_WTR_TIME = "WtrTime";
	private static final String ATTR_NE_REQ_CH = "NearEndRequestChannel";
	private static final String ATTR_NE_REQ = "NearEndRequest";
	private static final String ATTR_FE_REQ_CH = "FarEndRequestChannel";
	private static final String ATTR_FE_REQ = "FarEndRequest";
	private static final String ATTR_SDH_MSP = "MsProtectionGroup";
	private static final String ATTR_SDH_RATE = "SdhRate";

	/**
	 * Read for every candidate port so acceptSDH can check rate and existing group membership
	 * without extra calls.
	 */
	private static final String[] SDH_CHECKS = {ATTR_SDH_MSP, ATTR_SDH_RATE};
	private static final String ENUM_NA = "NAEnum";

	/**
	 * False until checkCommitted finds this group on the resource or setAttributes creates it; it
	 * chooses between local defaults and inherited attribute handling.
	 */
	private boolean committed = false;
	private boolean localMapInited = false;
	/**
	 * Maps attribute name to its pre-creation value: defaults, the derived working port, this
	 * object's MOID under "Id" and the protection choice.
	 */
	private HashMap localMap = new HashMap();

	public MSProtectionGroup(MBeanInfo info) {
		super(info);
	}

	/**
	 * The flag is tested again under the lock, so concurrent first callers fill the defaults only
	 * once; for example WtrTime starts at 300.
	 */
	private synchronized void initLocalMap() {
		if (!localMapInited) {
			localMap.put(ATTR_ENABLED, new AxxEnum("ENABLE_STATUS", getContainerId()));
			localMap.put(ATTR_ACTIVE_CMD, new AxxEnum("MSP_COMMAND", getContainerId()));
			localMap.put(ATTR_COMMAND, new AxxEnum(ENUM_NA, getContainerId()));
			localMap.put(ATTR_ACTIVE_SDH, MOID.NULL);
			localMap.put(ATTR_WORK_SDH, MOID.NULL);
			localMap.put(ATTR_PROT_SDH, "0.0");
			localMap.put(ATTR_PROT_MODE, new AxxEnum("PROTECTION_MODE", getContainerId()));
			localMap.put(ATTR_RETR_OPER, new AxxEnum("REVERTIVE_OPERATION", getContainerId()));
			localMap.put(ATTR_WTR_TIME, new Long(300));
			localMap.put(ATTR_NE_REQ_CH, new AxxEnum(ENUM_NA, getContainerId()));
			localMap.put(ATTR_NE_REQ, new AxxEnum(ENUM_NA, getContainerId()));
			localMap.put(ATTR_FE_REQ_CH, new AxxEnum(ENUM_NA, getContainerId()));
			localMap.put(ATTR_FE_REQ, new AxxEnum(ENUM_NA, getContainerId()));

			localMapInited = true;
		}
	}

	public AxxEnum getCommand() {
		return new AxxEnum("MSP_COMMAND", getContainerId());
	}

	/**
	 * Acts only once the group exists, and a value of 1 is never forwarded; any other value goes
	 * as INVOKE_ID to the resource's mspCommand operation, and before commit the value is dropped.
	 */
	public void setCommand(AxxEnum val) {
		if (committed) {
			if (val.value() != 1) {
				AttributeList params = new AttributeList();
				params.add("INVOKE_ID", new Integer(val.value()));
				((XmlRpcResource) resource).invoke(moid, "mspCommand", params);
			}
		}
	}

	/**
	 * Each uncommitted read re-checks the resource for this group, so a group created elsewhere is
	 * picked up on the next read.
	 */
	public AttributeList getAttributes(String[] attributes) {
		if (!committed) {
			if (checkCommitted()) committed = true;
			else {
				// The working port shares this group's index under the 155 prefix, e.g. group
				// index "2.1" gives SDH port id "155:2.1" on the same resource.
				String idx = ":" + MOIDUtil.getIndexPart(moid);
				MOID workSdh = new MOID("no.dravivio.im.vines.sdh.SDHPort",
										"155" + idx,
										moid.getResourceId());
				if (!localMapInited) initLocalMap();
				localMap.put(ATTR_WORK_SDH, workSdh);
				localMap.put("Id", moid);

				// Recomputed on every uncommitted read, which scans all SDH ports.
				localMap.put(ATTR_PROT_SDH, findProtectionOptions());
			}
		}

		if (committed) {
			if (!localMapInited) initLocalMap();
			// Local values are discarded once committed; localMapInited stays true, so they are
			// not rebuilt.
			localMap.clear();
			MOID protectionSDHPort = (MOID) getAttribute(ATTR_PROT_SDH);
			// The committed protection port is shown as an enum with one unlabeled choice,
			// replacing the plain MOID in the superclass result.
			AxxMOIDEnum moidEnum = makeSingularEnum("", protectionSDHPort);
			AttributeList attrAttributes = super.getAttributes(attributes);
			attrAttributes.set(ATTR_PROT_SDH, moidEnum);
			return attrAttributes;
		} else return (getLocalAttributes(attributes));
	}

	/**
	 * The constraint holds only this MOID and it is selected, so the client sees a fixed value
	 * rather than a list.
	 */
	private AxxMOIDEnum makeSingularEnum(String label, MOID moid) {
		AxxMOIDEnumConstraint c = new AxxMOIDEnumConstraint();
		c.addValue(label, moid, label);
		AxxMOIDEnum rc = new AxxMOIDEnum(label, c);
		rc.selectLabel(moid);
		return rc;
	}

	/**
	 * Builds the protection-port choice list: a "0.0" placeholder labelled "<select port>"
	 * followed by the index of each SDH port that passes acceptSDH and isUnstructured. Slots 1 and
	 * 2 form one class (isAgg) and all other slots another, and candidates are offered only within
	 * this group's class.
	 */
	private AxxMOIDEnum findProtectionOptions() {
		AxxMOIDEnumConstraint items = new AxxMOIDEnumConstraint("dummy");
		items.addValue("0.0", "<select port>", "");
		String thisIdx = MOIDUtil.getIndexPart(moid);
		int mySlot = MOIDUtil.parseIntIndexAt(moid, 1);
		boolean isAgg = (mySlot == 1 || mySlot == 2);

		int[] protectedSlots = resolveEQPInfo();

		MOID workSdh = new MOID("no.dravivio.im.vines.sdh.SDHPort",
								"155:" + thisIdx,
								moid.getResourceId());
		Integer rateValue = (Integer) resource.getAttribute(workSdh, ATTR_SDH_RATE);
		// A missing rate on the working port falls back to 1, which isUnstructured handles as the
		// AUG1 case.
		int rate = rateValue != null ? rateValue.intValue() : 1;

		MOID retval = null;

		AxxIterator iter = resource.getIterator("no.dravivio.im.vines.sdh.SDHPort",
												null,
												null,
												SDH_CHECKS);
		// retval stays null here, so the loop reads every SDH port in pages of 50.
		while (iter.hasNext() && retval == null) {
			Object[] next_n = iter.next_n(50);
			for (int i = 0; i < next_n.length && retval == null; i++) {
				MoAttributeList next = (MoAttributeList) next_n[i];
				if (acceptSDH(thisIdx, isAgg, protectedSlots, rate, next)) {
					MOID next_sdh = next.getMOID();
					if (isUnstructured(next_sdh, rate)) {
						String nextIdx = MOIDUtil.getIndexPart(next_sdh);
						items.addValue(nextIdx, next_sdh, "");
					}
				}
			}
		}
		iter.close();
		// The same constraint is attached at construction and as the dynamic constraint, with
		// "0.0" as the starting value.
		AxxMOIDEnum validPorts = new AxxMOIDEnum("0.0", items);
		validPorts.setDynamicConstraint(items);
		return validPorts;
	}

	/**
	 * Accepts a candidate only if it is not this group's own port, lies in the same slot class,
	 * matches the working rate, sits in no equipment-protected slot and has a null
	 * MsProtectionGroup. An exception, such as a value of unexpected type, rejects the port.
	 */
	private boolean acceptSDH(String thisIdx,
							  boolean isAgg,
							  int[] protectedSlots,
							  int rate,
							  MoAttributeList next) {
		try {
			MOID next_sdh = next.getMOID();
			int slotNr = MOIDUtil.parseIntIndexAt(next_sdh, 1);
			String next_sdh_idx = MOIDUtil.getIndexPart(next_sdh);
			if (next_sdh_idx.equals(thisIdx)) return false;
			if (isAgg && (slotNr != 1 && slotNr != 2)) return false;
			if (!isAgg && (slotNr == 1 || slotNr == 2)) return false;

			// The working port's slot is index position 1 of this group's index.
			int workingSDHSlotNr = MOIDUtil.parseIntIndexAt(moid, 1);
			// If the working port's own slot is equipment-protected, every candidate is rejected
			// and only the placeholder remains.
			for (int i = 0; i < protectedSlots.length; i++) {
				if (workingSDHSlotNr == protectedSlots[i]) return false;
			}

			Attribute rateAtt = next.getAttribute(ATTR_SDH_RATE);
			if (rateAtt != null && rate == ((Integer) rateAtt.getValue()).intValue()) {
				// A candidate in an equipment-protected slot is rejected even when its rate
				// matches.
				for (int i = 0; i < protectedSlots.length; i++) {
					if (protectedSlots[i] == slotNr) return false;
				}

				Attribute mspAtt = next.getAttribute(ATTR_SDH_MSP);
				// Only ports not already in an MS protection group qualify.
				if (mspAtt != null && ((MOID) mspAtt.getValue()).isNull()) return true;
				else return false;
			} else return false;
		} catch (Exception ex) {
			log.error("acceptSDH caught exeption", ex);
			return false;
		}
	}

	/**
	 * Requires an AUG Structure value of 1 for the given rate: one AUG1 object for rate 1, one
	 * AUG4 for rate 2, and four AUG4 objects read in one batch for rate 3. Any other rate returns
	 * false. Ids are built from the port index, e.g. index "3.1" with rate 1 gives
	 * "21:3.1.010101000000".
	 */
	private boolean isUnstructured(MOID sdhPort, int rate) {
		Batch b = null;
		String augCn = null;
		String augCid = null;
		MOID augMoid;

		int matchValue = 0;
		String slotPort = MOIDUtil.getIndexPart(sdhPort);
		switch (rate) {
			case 1: // STM1
				augCn = "no.dravivio.im.vines.sdh.AUG1";
				augCid = "21:" + slotPort + ".010101000000";
				matchValue = 1; // UNSTRUCTURED
				break;

			case 2: // STM4
				augCn = "no.dravivio.im.vines.sdh.AUG4";
				augCid = "24:" + slotPort + ".010100000000";
				matchValue = 1; // UNSTRUCTURED
				break;

			case 3: // STM16
				try {
					b = new Batch();
					augCn = "no.dravivio.im.vines.sdh.AUG4";
					for (int i = 1; i <= 4; i++) {
						// For port "3.1" and i=2 this builds "24:3.1.010200000000".
						augCid = "24:" + slotPort + ".010" + i + "00000000";
						augMoid = new MOID(augCn,
										   augCid,
										   moid.getResourceId());
						b.getAttribute(augMoid, "Structure");
					}
				} catch (MBeanException mex) {
					log.error("isUnstructured caught exception during batch build-up", mex);
					return false;
				}
				break;
		}

		// All four batched reads must report 1; a single null or other value fails the port.
		if (b != null) {
			resource.executeBatch(b);
			List gets = b.getBatchList();
			for (int i = 0; i < gets.size(); i++) {
				BatchGet g = (BatchGet) gets.get(i);
				Integer stVal = (Integer) ((AttributeList) g.getResult()).getValue("Structure");
				if (stVal == null || stVal.intValue() != 1) return false;
			}
			return true;
		} else if (augCn != null) {
			try {
				augMoid = new MOID(augCn,
								   augCid,
								   moid.getResourceId());
				Integer stVal = (Integer) resource.getAttribute(augMoid, "Structure");
				if (stVal == null || stVal.intValue() != matchValue) return false;
				else return true;
			} catch (Exception ex) {
				log.error("isUnstructured caught exception", ex);
				return false;
			}
		} else return false;
	}

	/**
	 * Collects index position 1 of each equipment protection group, the slot numbers acceptSDH
	 * treats as protected; duplicates are kept. No attributes are requested because only MOIDs are
	 * used.
	 */
	private int[] resolveEQPInfo() {
		ArrayList holder = new ArrayList();

		String[] attNames = new String[0];
		AxxIterator iter = resource.getIterator("no.dravivio.im.vines.shelf.EquipmentProtectionGroup",
												null,
												null,
												attNames);
		while (iter.hasNext()) {
			Object[] next_n = iter.next_n(50);
			for (int i = 0; i < next_n.length; i++) {
				MoAttributeList next = (MoAttributeList) next_n[i];
				MOID next_eqp = next.getMOID();
				holder.add(new Integer(MOIDUtil.parseIntIndexAt(next_eqp, 1)));
			}
		}
		iter.close();

		int[] retval = new int[holder.size()];
		int cnt = 0;
		for (Iterator iterator = holder.iterator(); iterator.hasNext(); cnt++) {
			Integer element = (Integer) iterator.next();
			retval[cnt] = element.intValue();
		}

		return retval;
	}

	/**
	 * True when some MS protection group on the resource has this object's index, or names a
	 * protection port with this index, so a port already used as protection also counts as
	 * committed. The scan stops at the first match.
	 */
	private boolean checkCommitted() {
		String thisIdx = MOIDUtil.getIndexPart(moid);
		MOID retval = null;

		String[] attNames = new String[] {ATTR_PROT_SDH};
		AxxIterator iter = resource.getIterator("no.dravivio.im.vines.sdh.MSProtectionGroup",
												null,
												null,
												attNames);
		while (iter.hasNext() && retval == null) {
			Object[] next_n = iter.next_n(50);
			for (int i = 0; i < next_n.length && retval == null; i++) {
				MoAttributeList next = (MoAttributeList) next_n[i];
				MOID next_msp = next.getMOID();
				// Compares index parts only, ignoring class and resource id.
				if (thisIdx.equals(MOIDUtil.getIndexPart(next_msp))) retval = next_msp;
				if (retval == null) {
					MOID checkProt = (MOID) next.getAttribute(ATTR_PROT_SDH).getValue();
					if (thisIdx.equals(MOIDUtil.getIndexPart(checkProt))) retval = next_msp;
				}
			}
		}
		iter.close();

		return retval != null;
	}

	/**
	 * When committed, the write goes to the superclass and its result is discarded; both phases
	 * return null. Before commit, the first write creates the group with all six creation
	 * attributes, taken from the request or defaulted.
	 */
	public AttributeList setAttributes(AttributeList attributes) throws OperationException, MBeanException {
		if (committed) super.setAttributes(attributes);
		else {
			AttributeList createAtts = new AttributeList();
			// A value missing from the request falls back to the local map: after an uncommitted
			// read that is the findProtectionOptions enum, otherwise the "0.0" string.
			ensureAttribute(ATTR_PROT_SDH, attributes, createAtts);
			ensureAttribute(ATTR_WORK_SDH, attributes, createAtts);
			ensureAttribute(ATTR_WTR_TIME, attributes, createAtts);
			ensureAttribute(ATTR_ENABLED, attributes, createAtts);
			ensureAttribute(ATTR_RETR_OPER, attributes, createAtts);
			ensureAttribute(ATTR_PROT_MODE, attributes, createAtts);

			// ProtectionSDHPort is sent as a plain MOID instead of the enum
			MOID protMoid = null;
			Attribute protSdhAtt = createAtts.removeAttribute(ATTR_PROT_SDH);
			if (protSdhAtt != null) {
				Object val = protSdhAtt.getValue();
				// When the resulting value is not a MOID (the "0.0" default string, for instance),
				// the "155:0.0" port on this resource is used instead.
				Object selectedProtection = (val instanceof AxxMOIDEnum) ? ((AxxMOIDEnum) val).getLabel() : val;
				if (selectedProtection instanceof MOID)
					protMoid = (MOID) selectedProtection;
				else
					protMoid = new MOID("no.dravivio.im.vines.sdh.SDHPort",
										"155:0.0",
										resource.getRID());
				createAtts.add(ATTR_PROT_SDH, protMoid);
			}
			((XmlRpcResource) resource).create("100", null, createAtts);
			// Set straight after the create call, so the getAttribute call below and later calls
			// take the committed path.
			committed = true;

			// Queries the resource for the chosen protection port followed by any element.
			if (protMoid != null) {
				QueryPathElement[] paths = {
										   new QueryPathElement(null,
																null,
																null,
																protMoid,
																null),
										   new AnyElement()};

				resource.queryMBeans(new QueryPath(paths));
			}

			// The active port is read after creation, then the management server is queried for
			// AXXRelation children of it.
			MOID workingSDHport = (MOID) getAttribute(ATTR_ACTIVE_SDH);
			QueryPathElement[] paths = {
									   new QueryPathElement("AXXRelation", "parent", "child", workingSDHport, null),
										   new AnyElement()};
			context.getManagementServer().queryMBeans(new QueryPath(paths));;

		}

		return null;
	}

	/**
	 * Copies the caller's attribute, or one built from the localMap default, into the create list;
	 * a name absent from both gets a null value.
	 */
	private void ensureAttribute(String attrName, AttributeList attributes, AttributeList createAtts) {
		if (!localMapInited) initLocalMap();

		Attribute attr = attributes.getAttribute(attrName);
		if (attr == null) attr = new Attribute(attrName, localMap.get(attrName));

		createAtts.add(attr);
	}

	/**
	 * Returns the requested names in order with their local values; names not in the map get null.
	 */
	private AttributeList getLocalAttributes(String[] attributes) {
		if (!localMapInited) initLocalMap();

		AttributeList attList = new AttributeList();
		for (int i = 0; i < attributes.length; i++) {
			attList.add(attributes[i], localMap.get(attributes[i]));
		}

		return attList;
	}
}
