/*
 * Table node that reads the expected mode of the shelf slot behind its managed object and
 * configures itself for that module kind before the inherited table fetch. The mode picks one of
 * four module types. That type sets the node id and the "include" column list, and the
 * "unequipped" property records whether a mode was found.
 */
package no.dravivio.client.gui.forms.nodes;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.vines.shelf.ShelfUtil;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;

public class PortModeTable extends Table {
	private Logger logger = Logger.getLogger();

	/**
	 * Internal module type codes returned by getModuleType; -1 means no type matched.
	 */
	private final int MODULE_SDH = 1;
	private final int MODULE_PDHE1 = 2;
	private final int MODULE_PDHE3 = 3;
	private final int MODULE_LANXWANX = 4;

	public PortModeTable() {
		super();
	}

	public boolean fetch(AxxFormModel model) throws Exception {
		AxxEnum expMode = null;
		// The slot number is taken from index 1 of this node's MOID and turned into a slot MOID,
		// because ExpectedMode is read from the slot.
		MOID moid = createSlotMoid(getMOID());

		try {
			expMode = (AxxEnum) MgtUtil.getInstance().getAttribute(moid, "ExpectedMode");
		} catch (Exception ex) {
			logger.error("Could not load attribute ExpectedMode", ex);
		}

		// A failed read leaves expMode null, so errors and mode value 1 both count as unequipped,
		// and the id and filter are left as they were.
		if (expMode == null || (Integer) expMode.getValue() == 1) {
			setProperty("unequipped", new Integer(1));
		} else {
			int modeValue = (Integer) expMode.getValue();
			int moduleType = getModuleType(modeValue);

			setIdProperty(moduleType);

			// Creates an empty constraint only when none exists, so one set earlier is kept.
			if (getPropertyConstraint() == null) {
				setPropertyConstraint(new PropertyConstraint());
			}

			setFilter(moduleType);
			setProperty("unequipped", new Integer(0));
		}

		// Runs after the id, filter and unequipped properties are set, so the inherited fetch sees
		// them.
		return super.fetch(model);
	}

	private MOID createMoid(MOID moid) {
		int slotNr = MOIDUtil.parseIntIndexAt(moid, 1);
		MOID moduleMoid = null;

		if (ShelfUtil.isSystemController(slotNr))
			moduleMoid = ShelfUtil.createSystemControllerMoid(slotNr, moid.getResourceId());

		if (ShelfUtil.isServiceModule(slotNr))
			moduleMoid = ShelfUtil.createServiceModuleMoid(slotNr, moid.getResourceId());

		return moduleMoid;
	}

	private MOID createSlotMoid(MOID moduleMoid) {
		int slotNr = MOIDUtil.parseIntIndexAt(moduleMoid, 1);

		return ShelfUtil.createSlotMoid(slotNr, moduleMoid.getResourceId());
	}

	private void setIdProperty(int moduleType) {
		switch (moduleType) {
		case MODULE_SDH:
			setId("SDHPortList");
			break;
		case MODULE_PDHE1:
			setId("PDHE1PortList");
			break;
		case MODULE_PDHE3:
			setId("PDHE3PortList");
			break;
		case MODULE_LANXWANX:
			setId("LANXPortList");
			break;
		default:
			break;
		}
	}

	/**
	 * The tests run in this order and the first match wins. A mode matching none gives -1, for
	 * which setIdProperty and setFilter change nothing.
	 */
	private int getModuleType(int modeVal) {
		if (ShelfUtil.isSDHModule(modeVal))
			return MODULE_SDH;

		if (ShelfUtil.isPDHE1Module(modeVal))
			return MODULE_PDHE1;

		if (ShelfUtil.isPDHE3Module(modeVal))
			return MODULE_PDHE3;

		if (ShelfUtil.isWANLANModule(modeVal))
			return MODULE_LANXWANX;

		return -1;
	}

	private void setFilter(int moduleType) {
		String filter = null;

		if (moduleType == MODULE_SDH) {
			filter = "Id,AdminStatus,LinkStatus,Description,ConnectedTo,SdhRate,EgressSSM,AdminLoopMode";
		} else if (moduleType == MODULE_PDHE1) {
			filter = "Id,AdminStatus,LinkStatus,AdminLoopMode,ConnectedTo,Description";
		} else if (moduleType == MODULE_PDHE3) {
			filter = "Id,AdminStatus,LinkStatus,AdminLoopMode,ConnectedTo,Description,PortMode";
		} else if (moduleType == MODULE_LANXWANX) {
			filter = "Id,AdminStatus,LinkStatus,CapabilitySet,Description";
		}

		if (filter != null) {
			setProperty("include", filter);
		}
	}
}
