/*
 * Dynamic MBean for one DCC transparency row. It reads the row's mode from a matching
 * ManagementDCC, derives its DCC type from its object id, and offers and sets its Dcc_b link.
 * getDcc_b builds its choices from TransparencyCache, refreshing it first, and setDcc_b sends
 * changes to the resource through the setDccB operation. The ManagementDCC MOID and the DCC type
 * are computed once per instance and kept in fields.
 */
package no.dravivio.im.vines.dcn;

import java.util.ArrayList;

import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;

public class Transparency extends DefaultDynamicMBean {
	private static Logger log = Logger.getLogger();
	private static final String ATTR_DCC_MODE = "DccMode";

	/**
	 * Built lazily by mdccMoid; being transient, it is null after deserialization and is rebuilt
	 * on next use.
	 */
	private transient MOID _mdcc = null;
	private AxxEnum _dccType = null;

	/**
	 * Creates a new Transparency object.
	 */
	public Transparency(MBeanInfo info) {
		super(info);
	}

	public AxxEnum getUsage() {
		Integer val =
			(Integer) resourceGetAttribute(mdccMoid(), ATTR_DCC_MODE);
		// A missing DccMode yields an AxxEnum built without a value rather than null.
		if (val != null) {
			return new AxxEnum(val.intValue(), "DCC_MODE", getContainerId());
		} else {
			return new AxxEnum("DCC_MODE", getContainerId());
		}
	}

	public AxxEnum getDccType() {
		if (_dccType == null) {
			//default = DCC_RS
			int enumVal = 1;
			// An object id ending ".2" selects type 2; any other suffix keeps 1.
			if (moid.getObjectId().getId().endsWith(".2")) {
				enumVal = 2;
			}
			_dccType = new AxxEnum(enumVal, "DCC_TYPE", getContainerId());
		}
		return _dccType;
	}

	public AxxMOIDEnum getDcc_b() {
		AxxMOIDEnumConstraint items = new AxxMOIDEnumConstraint("DCC_B");
		int usage = getUsage().value();
		// Usages 2 and 3 offer only the single "0.0.0" entry, and the current Dcc_b is not read.
		if (usage == 2
			|| usage == 3) {
			//Dcc_b is not available...
			items.addValue("0.0.0", "not applicable", "not applicable");
			AxxMOIDEnum validSlotPorts = new AxxMOIDEnum("0.0.0", items);
			validSlotPorts.setDynamicConstraint(items);
			validSlotPorts.setValue("0.0.0");
			return validSlotPorts; //initial value
		}

		//Get the current b_dcc moid
		MOID current_b = (MOID) resourceGetAttribute(this.moid, "Dcc_b");
		String current_b_idx = MOIDUtil.getIndexPart(current_b);

		//Default: no transparency
		items.addValue("0.0.0", "no transparency", "no transparency");

		Object[] enumItems = buildEnumItems(current_b_idx);
		for (int i = 0; i < enumItems.length; i++) {
			Object[] next = (Object[]) enumItems[i];
			items.addValue((String) next[0], next[1], "");
		}

		//add current, if not already defined
		if (!current_b_idx.startsWith("0.0")) { //do not add bogus values to list...
			items.addValue(current_b_idx, current_b, "");
		}

		//Init enum to point at current index
		AxxMOIDEnum validSlotPorts = new AxxMOIDEnum("0.0.0", items);
		validSlotPorts.setDynamicConstraint(items);
		// Any current index starting "0.0", such as "0.0.1", is shown as the shared "0.0.0"
		// choice.
		if (current_b_idx.startsWith("0.0")) {
			validSlotPorts.setValue("0.0.0");
		} else {
			validSlotPorts.setValue(current_b_idx);
		}

		return validSlotPorts;
	}

	public void setDcc_b(AxxMOIDEnum value) {
		String bValue = (String) value.getValue();
		// The "0.0.x" choices are stored per row kind: a row whose object id ends ".1" uses
		// "0.0.1", every other row uses "0.0.2".
		if (bValue.startsWith("0.0.")) {
			//special case => repack
			if (this.moid.getObjectId().toString().endsWith(".1")) {
				bValue = "0.0.1";
			} else {
				bValue = "0.0.2";
			}
		}

		boolean skipInvoke = false;
		MOID current_b = (MOID) resourceGetAttribute(moid, "Dcc_b");
		String current_b_idx = MOIDUtil.getIndexPart(current_b);
		// The setDccB call is skipped when both the old and the new value are "0.0." placeholders
		// or when the index is unchanged, so reselecting the current value sends nothing.
		if (current_b_idx.startsWith("0.0.") && bValue.startsWith("0.0.")) {
			// both 0.0.X
			skipInvoke = true;
		} else if (current_b_idx.equals(bValue)) {
			skipInvoke = true;
		}

		if (!skipInvoke) {
			// The target DCC index is "40:" plus the chosen index, e.g. "3.1" becomes "40:3.1",
			// the same form TransparencyCache uses for its DCC MOIDs.
			MOID b_moid =
				new MOID(
					"no.dravivio.im.vines.sdh.DCC",
					"40:" + bValue,
					this.resource.getRID());
			AttributeList attList = new AttributeList();
			attList.add("DCC_B", b_moid);

			((XmlRpcResource) this.resource).invoke(this.moid, "setDccB", attList);
		}
	}

	/**
	 * Builds the matching ManagementDCC MOID by prefixing this row's index with "93:", e.g. "3.1"
	 * gives "93:3.1", on the same resource id.
	 */
	private MOID mdccMoid() {
		if (_mdcc == null) {
			String idx = MOIDUtil.getIndexPart(this.moid);
			idx = "93:" + idx;
			_mdcc =
				new MOID(
					"no.dravivio.im.vines.dcn.ManagementDCC",
					idx,
					this.moid.getResourceId());
		}
		return _mdcc;
	}

	/**
	 * Returns the {index, DCC MOID} pairs from TransparencyCache for this row's kind: an index
	 * ending ".1" reads the R list, any other index the M list. Entries with this row's own index
	 * are dropped, which keeps its own DCC out of its choices. A missing cache list is logged and
	 * gives an empty array.
	 */
	private Object[] buildEnumItems(String current_b_idx) {

		TransparencyCache.refresh(getContext().getResource()); //ensure that data is refreshed for this instance...

		String myIdx = MOIDUtil.getIndexPart(this.moid);
		boolean isDccR = myIdx.endsWith(".1");
		ArrayList items = null;
		if (isDccR) {
			items =
				TransparencyCache.getDccREntries(this.moid.getResourceId());
		} else {
			items =
				TransparencyCache.getDccMEntries(this.moid.getResourceId());
		}

		ArrayList repacked = new ArrayList();
		if (items != null) {
			//filter out own entry
			for (int i = 0; i < items.size(); i++) {
				Object[] next_val = (Object[]) items.get(i);
				if (!myIdx.equals(next_val[0])) {
					repacked.add(next_val);
				}
			}
		} else {
			log.warn(
				"No items found for "
					+ this.moid.getResourceId()
					+ ", DCC_R:"
					+ isDccR);
		}

		return repacked.toArray();
	}

}
