/*
 * Holds an editable picture of a shelf's slot modes and equipment-protection groups, checks
 * proposed modes against the shelf model's rules, and commits the edited picture back through a
 * NodeAccessProvider. initInventory loads the current configuration by replaying it one change at
 * a time through the same setters the public methods use, so the model's link states track the
 * inventory. getModuleModesForSlot combines six nested predicate classes, each built per call from
 * the model and the inventory, then flags each surviving mode as compatible or not with the
 * installed module. Mode changes, protection and unprotection change both the model's link states
 * and the inventory. commit hands the start state and the edited state to CommitOrder, then
 * reloads from the provider.
 */
package no.dravivio.im.vines.shelf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import no.dravivio.common.Logger;
import no.dravivio.im.vines.shelf.model.DenyModeRule;
import no.dravivio.im.vines.shelf.model.EQPInventory;
import no.dravivio.im.vines.shelf.model.EquipmentProtectionGroup;
import no.dravivio.im.vines.shelf.model.FunctionSlot;
import no.dravivio.im.vines.shelf.model.ICP;
import no.dravivio.im.vines.shelf.model.ICPLink;
import no.dravivio.im.vines.shelf.model.ManagedElementLayout;
import no.dravivio.im.vines.shelf.model.ModuleMode;
import no.dravivio.im.vines.shelf.model.ModuleModeNotFoundException;
import no.dravivio.im.vines.shelf.model.ModuleNotProtectableException;
import no.dravivio.im.vines.shelf.model.ModuleNotProtectedException;
import no.dravivio.im.vines.shelf.model.ModuleType;
import no.dravivio.im.vines.shelf.model.SetModeRule;
import no.dravivio.im.vines.shelf.model.ShelfModel;
import no.dravivio.im.vines.shelf.model.SlotInventory;
import no.dravivio.im.vines.shelf.model.SlotInventoryNotFoundException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.PredicateUtils;
import org.apache.commons.collections.Transformer;

/**
 * The INV Configuration Engine.
 * 
 * <p/>
 * The engine validates and executes all changes to INV configuration, and
 * assures the user that no illegal configurations are possible to implement.
 * 
 */
public final class ModelDrivenShelfManager implements ShelfManager,
		Serializable {

	private static final long serialVersionUID = -6223564556384299575L;

	private static final Logger log = Logger
			.getLogger(ModelDrivenShelfManager.class);

	/**
	 * Shelf model shared with all predicates. initInventory resets its link states, and each later
	 * inventory change made here updates them.
	 */
	private ShelfModel model;

	/**
	 * The imagined config of the shelf.
	 */
	private ShelfInventory shelfInventory = new ShelfInventory();

	/**
	 * Class to resolve commit order.
	 */
	private CommitOrder commitOrderResolver = new CommitOrder();

	/**
	 * The value of Mode 'none'.
	 */
	private static final int VALUE_MODE_NONE = 1;

	/**
	 * The inventory starts empty, so initInventory has to run before slot queries. Until then the
	 * slot lookups throw SlotInventoryNotFoundException.
	 */
	public ModelDrivenShelfManager(ShelfModel model) {
		this.model = model;
	}

	/**
	 * Rebuilds the editable inventory from the provider. It reads both lists, resets the model,
	 * puts an empty placeholder for every listed slot and swaps the EQP list for 'none'
	 * placeholders. It then replays the real values through loadEngine, starting from a state
	 * where every slot and group exists but nothing is provisioned.
	 */
	void initInventory(NodeAccessProvider inventoryProvider) {

		List<SlotInventory> currentSlotInventory = inventoryProvider
				.getSlotInventory();

		List<EQPInventory> currentEqpInventory = inventoryProvider
				.getEQPInventory();

		model.reset();

		/**
		 * Initalize the shelf inventory to an empty state.
		 */
		initEmptyInventory(currentSlotInventory);

		/**
		 * Replace EQP inventory with a cleared version preserving only the
		 * modes.
		 */
		shelfInventory.clearEqpInventory();
		// Each placeholder keeps the group and working slot but passes VALUE_MODE_NONE, so
		// predicates see the group as inactive until loadEngine reapplies it. protectModule later
		// finds the placeholder by its working slot and fills in its protected mode.
		for (EQPInventory eqpi : currentEqpInventory) {
			shelfInventory.addEQPInventory(new EQPInventory(
					eqpi.getGroupNumber(), eqpi.getWorkingSlot(), VALUE_MODE_NONE));
		}

		loadEngine(currentSlotInventory, currentEqpInventory);
	}

	/**
	 * Init an empty version of all slots.
	 * 
	 * @param newInventory
	 *            the slots to reset
	 */
	private void initEmptyInventory(List<SlotInventory> newInventory) {
		// Removing before putting gives each listed slot a fresh empty SlotInventory. Slots not in
		// the list keep whatever entry they already had.
		for (SlotInventory si : newInventory) {
			shelfInventory.removeSlotInventory(si.getSlotNumber());
			shelfInventory.putSlotInventory(si.getSlotNumber(), SlotInventory
					.emptyInventory(si.getSlotNumber()));
		}
	}

	/**
	 * The engine does not work with delta updates. Each slot has to exist.
	 * Slots and EQP groups are applied one at a time, recursing on the
	 * remaining ones after each accepted change.
	 */
	private void loadEngine(List<SlotInventory> newSlotInventory,
			List<EQPInventory> newEqpInventory) {

		// Each call applies at most one item and then recurses on the rest. validModeFound stops
		// both loops once that has happened, so this level does nothing more after the recursive
		// call returns.
		boolean validModeFound = false;

		Iterator<SlotInventory> siIter = newSlotInventory.iterator();

		while (siIter.hasNext() && validModeFound == false) {

			SlotInventory si = siIter.next();

			// Valid modes depend on what has already been applied. A slot whose expected mode is
			// not yet allowed is skipped here and retried at a deeper level after other slots or
			// groups are in place.
			List<ModuleMode> validModes = getModuleModesForSlot(si
					.getSlotNumber());

			/**
			 * Remove as we iterate so we skip the slot that could be recognized
			 * as remote end.
			 */
			if (modePresent(si.getOriginalExpectedMode(), validModes)) {
				boolean applyValue = true;
				SlotInventory presentInventory = shelfInventory
						.getSlotInventory(Integer.valueOf(si.getSlotNumber()));

				// If the placeholder already holds the same mode, the setter is skipped, so remote
				// ends are not released and set again for an unchanged value.
				if (presentInventory != null) {
					int currentMode = presentInventory.getCurrentExpectedMode();
					if (si.getOriginalExpectedMode() == currentMode) {
						applyValue = false;
					}
				}
				if (applyValue)
					setCurrentExpectedModeValue(si.getSlotNumber(), si
							.getOriginalExpectedMode());
				// The provider's SlotInventory replaces the placeholder only after the setter has
				// updated the model's link states and remote ends through the placeholder.
				shelfInventory.putSlotInventory(si.getSlotNumber(), si);
				validModeFound = true;

				List<SlotInventory> newList = new ArrayList<SlotInventory>(
						newSlotInventory);
				newList.remove(si);

				loadEngine(newList, newEqpInventory);
			}
		}

		// EQP groups are tried only when no slot could be applied at this level.
		// isProtectionPossible needs the working slot's mode to support protection and the
		// protecting slot to be 'none', so groups go in after the slot modes they depend on.
		Iterator<EQPInventory> eqpIter = newEqpInventory.iterator();

		while (eqpIter.hasNext() && validModeFound == false) {
			EQPInventory eqpi = eqpIter.next();

			int workingSlot = eqpi.getWorkingSlot();

			if (isProtectionPossible(workingSlot)) {
				protectModule(workingSlot);
				// putEQPInventory replaces the placeholder that has the same group number, so the
				// provider's entry and its modes end up stored.
				shelfInventory.putEQPInventory(eqpi);

				validModeFound = true;

				List<EQPInventory> newList = new ArrayList<EQPInventory>(
						newEqpInventory);
				newList.remove(eqpi);

				loadEngine(newSlotInventory, newList);
			}

		}
		// Items remain here only when none of them can be applied in the current state. They are
		// logged and not applied.
		if (validModeFound == false) {
			if (newSlotInventory.size() != 0 || newEqpInventory.size() != 0) {
				log.fatal("Unable to load engine ("
						+ Arrays.toString(newSlotInventory.toArray()));
			}
		}
	}

	/**
	 * Linear search by numeric value. An empty list gives false, so a slot with no valid modes is
	 * never applied by loadEngine.
	 */
	private boolean modePresent(int modeValue, List<ModuleMode> modes) {
		for (ModuleMode m : modes) {
			if (m.getModeValue() == modeValue)
				return true;
		}
		return false;
	}

	public ManagedElementLayout getLayout() {
		return model.getLayout();
	}

	public boolean isSystemControllerPosition(int slotNumber) {
		return model.hasFunction("syscont", slotNumber);
	}

	/**
	 * equals makes the name match case-sensitive, and the first mode with that name in the model's
	 * order wins.
	 */
	public ModuleMode getModuleModeByName(String modeName)
			throws ModuleModeNotFoundException {
		for (ModuleMode mode : model.getModuleModes()) {
			if (mode.getModeName().equals(modeName)) {
				return mode;
			}
		}
		throw new ModuleModeNotFoundException("No ModuleMode found for name '"
				+ modeName + "'");
	}

	/**
	 * Returns the edited value, which can differ from the provider's value until commit reloads
	 * the inventory.
	 */
	public int getCurrentExpectedModeValue(int slotNumber) {
		SlotInventory slotInventory = shelfInventory.getSlotInventory(Integer
				.valueOf(slotNumber));

		if (slotInventory != null) {
			return slotInventory.getCurrentExpectedMode();
		}
		throw new SlotInventoryNotFoundException(
				"No inventory found for slot number '" + slotNumber + "'");
	}

	public ModuleMode getCurrentExpectedMode(int slotNumber) {
		int value = getCurrentExpectedModeValue(slotNumber);
		return model.getModuleModeByValue(value);
	}

	/**
	 * Reads the value the slot had when it was loaded, not the edited one.
	 */
	public ModuleMode getOriginialExpectedMode(int slotNumber) {
		SlotInventory slotInventory = shelfInventory.getSlotInventory(Integer
				.valueOf(slotNumber));

		if (slotInventory != null) {
			int value = slotInventory.getOriginalExpectedMode();
			return model.getModuleModeByValue(value);
		}
		throw new SlotInventoryNotFoundException(
				"No inventory found for slot number '" + slotNumber + "'");
	}

	/**
	 * The order matters. The old mode's remote end goes back to 'none' before the new mode updates
	 * link states, and the new remote end is set only after this slot stores its value. Example:
	 * if slot 3's mode provisions a remote mode in slot 4 and slot 3 changes to a mode that
	 * provisions none, slot 4 ends at 'none'. If the new mode does provision one, slot 4 gets the
	 * mode resolved from it.
	 */
	public void setCurrentExpectedModeValue(int slotNumber, int modeValue) {
		SlotInventory slotInventory = shelfInventory.getSlotInventory(Integer
				.valueOf(slotNumber));

		if (slotInventory == null) {
			throw new SlotInventoryNotFoundException(
					"No inventory found for slot number '" + slotNumber + "'");
		}

		ModuleMode currentMode = model.getModuleModeByValue(slotInventory
				.getCurrentExpectedMode());

		releaseRemoteEnd(currentMode, slotNumber);
		ModuleMode newMode = model.getModuleModeByValue(modeValue);
		model.updateLinkStates(slotNumber, newMode);

		slotInventory.setExpectedMode(modeValue);
		setRemoteEnd(newMode, slotNumber);
	}

	/**
	 * Expects the remote slot to be in the inventory. Both the model's link state and the stored
	 * mode of that slot are set to 'none'.
	 */
	private void releaseRemoteEnd(ModuleMode masterMode, int slotNumber) {
		if (masterMode.provisionsRemoteMode()) {
			ModuleMode remoteMode = model
					.getModuleModeByValue(VALUE_MODE_NONE);
			int remoteSlotNumber = model.resolveRemoteSlotNumber(masterMode,
					slotNumber);
			model.updateLinkStates(remoteSlotNumber, remoteMode);
			SlotInventory remoteSlotInventory = shelfInventory
					.getSlotInventory(Integer.valueOf(remoteSlotNumber));
			remoteSlotInventory.setExpectedMode(remoteMode.getModeValue());
		}
	}

	/**
	 * Mirror of releaseRemoteEnd: the remote slot's mode comes from model.resolveRemoteModuleMode
	 * for the master's new mode.
	 */
	private void setRemoteEnd(ModuleMode masterMode, int slotNumber) {
		if (masterMode.provisionsRemoteMode()) {
			ModuleMode remoteMode = model.resolveRemoteModuleMode(masterMode);
			int remoteSlotNumber = model.resolveRemoteSlotNumber(masterMode,
					slotNumber);
			model.updateLinkStates(remoteSlotNumber, remoteMode);
			SlotInventory remoteSlotInventory = shelfInventory
					.getSlotInventory(Integer.valueOf(remoteSlotNumber));
			remoteSlotInventory.setExpectedMode(remoteMode.getModeValue());
		}
	}

	public List<ModuleMode> getModuleModesForSlot(int slotNumber) {
		/**
		 * Collect all modules modes, eliminate the ones ruled out by the
		 * restrictions and return the rest of the list.
		 */

		Collection<ModuleMode> allModes = model.getModuleModes();
		// The predicates are built on every call because several of them read the inventory or the
		// model in their constructors. The result therefore reflects the state at the time of the
		// call.
		final Predicate functionSlotPredicate = new FunctionSlotPredicate(
				model, slotNumber);
		final Predicate icpLinkPredicate = new ICPLinkPredicate(model,
				shelfInventory, slotNumber);
		final Predicate denyRulePredicate = new DenyRulePredicate(model,
				shelfInventory, slotNumber);
		final Predicate setRulePredicate = new SetRulePredicate(model,
				slotNumber);
		final Predicate remoteProvisionPredicate = new RemoteProvisionPredicate(
				shelfInventory, slotNumber);
		final Predicate eqpPredicate = new EquipmentProtectionPredicate(model,
				shelfInventory, slotNumber);

		List<Predicate> predicates = new ArrayList<Predicate>();

		predicates.add(functionSlotPredicate);
		predicates.add(icpLinkPredicate);
		predicates.add(denyRulePredicate);
		predicates.add(setRulePredicate);
		predicates.add(remoteProvisionPredicate);
		predicates.add(eqpPredicate);

		// allPredicate accepts a mode only when all six predicates accept it.
		Predicate modePredicate = PredicateUtils.allPredicate(predicates);

		Transformer compatibilityDecorator = new CompatibilityDecorator(model,
				shelfInventory.getSlotInventory(Integer.valueOf(slotNumber)),
				slotNumber);

		List<ModuleMode> output = new ArrayList<ModuleMode>();

		// select copies the accepted modes into output in the model collection's iteration order.
		// transform then replaces each element with the decorator's result, which is the same mode
		// object with its compatibility flag set.
		CollectionUtils.select(allModes, modePredicate, output);
		CollectionUtils.transform(output, compatibilityDecorator);

		return output;
	}

	/**
	 * Accepts a mode only if the model's function-slot table offers every function the mode needs
	 * in this slot. Example: a slot offering functions a and b accepts a mode needing a, rejects
	 * one needing a and c, and accepts a mode needing none.
	 */
	static final class FunctionSlotPredicate implements Predicate {

		List<String> functionsInBackplaneSlot = new ArrayList<String>();

		public FunctionSlotPredicate(ShelfModel model, int slotNumber) {
			for (FunctionSlot functionSlot : model.getFunctionSlots()) {
				if (functionSlot.getSlotNumber() == slotNumber) {
					functionsInBackplaneSlot.add(functionSlot.getFunctionType());
				}
			}
		}

		public boolean evaluate(Object object) {
			boolean accept = true;
			ModuleMode mode = (ModuleMode) object;
			Iterator<String> modeFunctions = mode.getFunctions().iterator();
			while (modeFunctions.hasNext() && accept == true) {
				if (!functionsInBackplaneSlot.contains(modeFunctions.next())) {
					accept = false;
				}
			}

			return accept;
		}
	}

	/**
	 * Checks a mode against the inter-connection links that touch the slot at either end.
	 * providedIcpLinks holds those links. consumedLinks holds the ones already consumed with this
	 * slot as master, which any candidate mode must keep serving.
	 */
	static final class ICPLinkPredicate implements Predicate {

		List<ICPLink> providedIcpLinks = new ArrayList<ICPLink>();
		List<ICPLink> consumedLinks = new ArrayList<ICPLink>();

		private ShelfModel shelfModel;
		private ShelfInventory inventory;
		private int slotNumber = 0;

		public ICPLinkPredicate(ShelfModel model, ShelfInventory inventory,
				int slotNumber) {
			this.shelfModel = model;
			this.inventory = inventory;
			this.slotNumber = slotNumber;

			for (ICPLink icpLink : model.getICPLinks()) {
				if (icpLink.getSlotA() == slotNumber
						|| icpLink.getSlotZ() == slotNumber) {
					providedIcpLinks.add(icpLink);
				}
			}

			for (ICPLink link : providedIcpLinks) {
				if (link.isConsumed()) {
					if (link.getMasterSlot() == this.slotNumber) {
						consumedLinks.add(link);
					}
				}
			}
		}

		/**
		 * The master and slave checks must both pass before consumed links are checked.
		 * acceptAsRemoteControlledModes may then override the result, but only for the 'none'
		 * mode.
		 */
		public boolean evaluate(Object object) {
			boolean accept = true;
			ModuleMode mode = (ModuleMode) object;

			boolean masterLinksOk = validateMasterLinks(mode);
			boolean slaveLinksOk = validateSlaveLinks(mode);

			accept = masterLinksOk && slaveLinksOk;

			if (accept) {
				accept = consumedLinksProvided(mode.getMasterICPs());
			}

			accept = acceptAsRemoteControlledModes(mode, accept);
			return accept;
		}

		/**
		 * Every master ICP of the mode must find a fitting link; a mode with no master ICPs
		 * passes.
		 */
		private boolean validateMasterLinks(ModuleMode mode) {
			// Are the mastericps provided?
			for (ICP next : mode.getMasterICPs()) {
				if (!masterLinksAvailable(next, mode)) {
					return false;
				}
			}

			return true;
		}

		private boolean validateSlaveLinks(ModuleMode mode) {
			// Are the slaveicps provided?
			// See if all slaves can be connected.
			for (ICP next : mode.getSlaveICPs()) {
				if (!slaveLinksAvailable(next, mode)) {
					return false;
				}
			}

			// If the mode provisions a remote mode, the current mode of the
			// remote slot has to be checked as well.
			if (mode.provisionsRemoteMode()) {

				int remoteSlot = shelfModel.resolveRemoteSlotNumber(mode,
						slotNumber);
				int currentRemoteModeValue = inventory.getSlotInventory(
						Integer.valueOf(remoteSlot)).getCurrentExpectedMode();

				ModuleMode currentRemoteMode = shelfModel
						.getModuleModeByValue(currentRemoteModeValue);

				/**
				 * In case of 'none' or protection mode, this module mode is
				 * accepted.
				 */
				if (currentRemoteMode.getModeValue() == VALUE_MODE_NONE) {
					return true;
				} else if (mode.supportsProtection()) {
					ModuleMode expectedProtectedMode = shelfModel
							.resolveRemoteProtectionMode(mode);
					if (currentRemoteMode.equals(expectedProtectedMode)) {
						return true;
					}
				}

				// Otherwise the mode is accepted only if the remote slot's current mode was
				// provisioned from this very slot. This stops a mode from taking over a remote
				// slot held by another master.
				int provisionedBy = shelfModel.resolveProvisionedBySlotNumber(
						currentRemoteMode, remoteSlot);

				return provisionedBy == slotNumber;
			} else {
				return true;
			}
		}

		/**
		 * Applies only to the 'none' mode. It is rejected when the slot's current mode is not
		 * provisionable, and accepted whatever the link checks said when the current mode
		 * provisions a remote mode. Any other mode keeps currentAccept.
		 */
		private boolean acceptAsRemoteControlledModes(ModuleMode mode,
				boolean currentAccept) {
			if (mode.getModeValue() == VALUE_MODE_NONE) {
				SlotInventory slotInventory = inventory
						.getSlotInventory(Integer.valueOf(slotNumber));

				ModuleMode myMode = shelfModel.getModuleModeByValue(slotInventory
						.getCurrentExpectedMode());

				/**
				 * The mode HAS to be provisionable.
				 */
				if (!myMode.isProvisionable()) {
					return false;
				} else if (myMode.provisionsRemoteMode()) {
					return true;
				}
			}
			return currentAccept;
		}

		/**
		 * A link fits when its type matches the ICP and it has the required connectors for this
		 * slot. A provisionable mode needs any fitting link; a non-provisionable one needs a
		 * fitting link that is already consumed.
		 */
		private boolean masterLinksAvailable(ICP master, ModuleMode mode) {
			for (ICPLink link : providedIcpLinks) {
				if (!link.getType().equals(master.getType())) {
					continue;
				}

				if (link.hasRequiredConnectors(master, slotNumber)) {
					if (!mode.isProvisionable()) {
						if (link.isConsumed()) {
							return true;
						}
					} else {
						return true;
					}
				}
			}

			return false;
		}

		/**
		 * Every link that fits is counted. The result is true once the number of fitting links
		 * reaches the number of masters required.
		 */
		private boolean slaveLinksAvailable(ICP slave, ModuleMode mode) {
			// Example: with two masters required, the first fitting consumable link lowers the
			// count to 1 and the second to 0, which returns true. With only one such link the
			// count stays at 1 and the remote-provision check decides.
			int numberOfMastersRequired = slave.getNumberOfMastersRequired();

			if (numberOfMastersRequired == 0) {
				return true;
			}

			// First, see if an existing link can serve the requirement.
			for (ICPLink nextLink : providedIcpLinks) {
				// See that the link can be consumed.
				if (nextLink.isConsumable(slotNumber)) {
					// See that the link is correct type.
					if (nextLink.getType().equals(slave.getType())) {
						// See that the link has correct positions.
						if (nextLink.hasRequiredConnectors(slave, slotNumber)) {
							// The link is fine.
							if ((--numberOfMastersRequired) == 0) {
								return true;
							}
						}
					}
				}
			}
			//
			// Second, test if this is a remote controllable slave
			//
			if (slave.hasRemoteProvisionMode()) {
				// This fallback does not check whether the link is consumable. A slave with a
				// remote provision mode passes with any single link of the right type and
				// connectors.
				for (ICPLink link : providedIcpLinks) {
					if (link.getType().equals(slave.getType())) {
						if (link.hasRequiredConnectors(slave, slotNumber)) {
							return true;
						}
					}
				}
			}
			return false;
		}

		/**
		 * The predicate filters out all modes that are provisioned without consumed links provided.
		 */

		private boolean consumedLinksProvided(List<ICP> masterICPs) {
			// An empty consumedLinks passes. Modes are constrained here only where this slot
			// already masters consumed links.
			List<ICPLink> consumedCopy = new ArrayList<ICPLink>(consumedLinks);
			// All MUST be provided!
			for (ICPLink link : consumedCopy) {
				if (!linkProvided(link, masterICPs)) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Returns true if one of the master ICPs or an equivalent link
		 * provides the consumed link.
		 */
		private boolean linkProvided(ICPLink consumed, List<ICP> masterICPs) {

			// A master ICP provides the link when its type matches and its connector positions
			// include the consumed link's master connector.
			for (ICP master : masterICPs) {
				if (master.getType().equals(consumed.getType())) {
					if (master.getConnectorPositions().contains(
							consumed.getMasterConnector())) {
						return true;
					}
				}
			}

			// Scans every link in the model, not only the ones touching this slot.
			for (ICPLink link : shelfModel.getICPLinks()) {
				if (isEquivalentLinks(link, consumed))
					return true;
			}

			return false;
		}

		/**
		 * Two links are equivalent when their master slots differ but their slave slot, type and
		 * consumed state match, so the slave could be served from another master. A link is never
		 * equivalent to itself because its master slot equals its own.
		 */
		private boolean isEquivalentLinks(ICPLink link1, ICPLink link2) {
			if (link1.getMasterSlot() != link2.getMasterSlot()) {
				if (link1.getSlaveSlot() == link2.getSlaveSlot()) {
					if (link1.getType().equals(link2.getType())) {
						return link1.isConsumed() == link2.isConsumed();
					}
				}
			}
			return false;
		}
	}

	/**
	 * Blocks the modes that deny rules name for the slot, but only while the slot's protection
	 * group is inactive. When the group is active nothing is blocked here, and
	 * EquipmentProtectionPredicate restricts the slot instead.
	 */
	static final class DenyRulePredicate implements Predicate {

		List<String> blockedModes = new ArrayList<String>();

		public DenyRulePredicate(ShelfModel model, ShelfInventory inventory,
				int slotNumber) {

			boolean eqpEnabled = checkEquipmentProtection(model, inventory,
					slotNumber);

			if (!eqpEnabled) {
				for (DenyModeRule modeBlockBusinessRule : model
						.getDenyModeRules()) {
					if (modeBlockBusinessRule.getSlotNumber() == slotNumber) {
						blockedModes.add(modeBlockBusinessRule
								.getModuleModeName());
					}
				}
			}
		}

		/**
		 * If several groups contain the slot, the last one in the model's list is used. The group
		 * counts as active when an EQP entry with its id has a current mode other than 'none'.
		 */
		private boolean checkEquipmentProtection(ShelfModel shelfModel,
				ShelfInventory inventory, int slotNumber) {
			EquipmentProtectionGroup eqpGroup = null;

			List<EquipmentProtectionGroup> eqps = shelfModel
					.getEquipmentProtectionGroups();
			for (EquipmentProtectionGroup group : eqps) {
				if (group.isSlotMember(slotNumber)) {
					eqpGroup = group;
				}

			}

			if (eqpGroup != null) {
				for (EQPInventory eqpi : inventory.getEQPInventory()) {
					if (eqpi.getGroupNumber() == eqpGroup.getGroupId()) {
						if (eqpi.getCurrentMode() != VALUE_MODE_NONE) {
							return true;
						}
					}
				}
			}
			return false;
		}

		public boolean evaluate(Object object) {
			ModuleMode mode = (ModuleMode) object;

			return !blockedModes.contains(mode.getModeName());
		}

	}

	/**
	 * When set rules name modes for the slot, only those modes pass. With no rules for the slot,
	 * every mode passes.
	 */
	static final class SetRulePredicate implements Predicate {

		List<String> preModes = new ArrayList<String>();

		public SetRulePredicate(ShelfModel model, int slotNumber) {
			for (SetModeRule rule : model.getSetModeRules()) {
				if (rule.getSlotNumber() == slotNumber) {
					preModes.add(rule.getModuleModeName());
				}
			}
		}

		public boolean evaluate(Object object) {
			if (preModes.size() > 0) {
				ModuleMode mode = (ModuleMode) object;
				return preModes.contains(mode.getModeName());
			} else {
				return true;
			}
		}
	}

	/**
	 * Outside initInventory, this class sets non-provisionable modes only through setRemoteEnd,
	 * protectModule and unprotectModule. Here such a mode passes only when it already is the
	 * slot's current mode; provisionable modes always pass.
	 */
	static final class RemoteProvisionPredicate implements Predicate {

		private ShelfInventory inventory;
		private int slotNumber;

		public RemoteProvisionPredicate(ShelfInventory inventory, int slotNumber) {
			this.inventory = inventory;
			this.slotNumber = slotNumber;
		}

		public boolean evaluate(Object object) {
			ModuleMode mode = (ModuleMode) object;
			if (!mode.isProvisionable()) {
				SlotInventory si = inventory.getSlotInventory(Integer
						.valueOf(slotNumber));
				if (si.getCurrentExpectedMode() == mode.getModeValue()) {
					return true;
				} else {
					return false;
				}

			}
			return true;
		}
	}

	/**
	 * While the slot's protection group is active, only the slot's current mode passes, which
	 * keeps a protected slot fixed until unprotectModule; otherwise every mode passes. The
	 * activity test is the same as in DenyRulePredicate.
	 */
	static final class EquipmentProtectionPredicate implements Predicate {

		private boolean eqpEnabled = false;

		private ShelfInventory inventory;
		private int slotNumber;

		public EquipmentProtectionPredicate(ShelfModel model,
				ShelfInventory inventory, int slotNumber) {

			this.inventory = inventory;
			this.slotNumber = slotNumber;

			EquipmentProtectionGroup eqpGroup = null;

			List<EquipmentProtectionGroup> eqps = model
					.getEquipmentProtectionGroups();
			for (EquipmentProtectionGroup group : eqps) {
				if (group.isSlotMember(slotNumber)) {
					eqpGroup = group;
				}

			}

			if (eqpGroup != null) {
				for (EQPInventory eqpi : inventory.getEQPInventory()) {
					if (eqpi.getGroupNumber() == eqpGroup.getGroupId()) {
						if (eqpi.getCurrentMode() != VALUE_MODE_NONE) {
							eqpEnabled = true;
						}
					}
				}
			}
		}

		public boolean evaluate(Object object) {

			if (eqpEnabled) {
				ModuleMode mode = (ModuleMode) object;

				SlotInventory si = inventory.getSlotInventory(Integer
						.valueOf(slotNumber));

				if (si.getCurrentExpectedMode() == mode.getModeValue()) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		}
	}

	/**
	 * Marks each returned mode with whether the installed module type supports it. Incompatible
	 * modes stay in the list with the flag set to false.
	 */
	private static final class CompatibilityDecorator implements Transformer {

		List<ModuleMode> legalModes = new ArrayList<ModuleMode>();

		public CompatibilityDecorator(ShelfModel model, SlotInventory inventory,
				int slotNr) {
			// With no inventory, an empty slot or an unknown module type, legalModes stays empty,
			// so only the 'none' mode is flagged compatible.
			if (inventory != null && !inventory.isEmpty()) {
				ModuleType type = model
						.getModuleTypeByValue(inventory.getInstalledModule());

				if (type != null) {
					legalModes = type.getModuleModes();
				}
			}
		}

		public Object transform(Object object) {

			ModuleMode mode = (ModuleMode) object;

			boolean isCompatible = isUnequippedMode(mode)
					|| legalModes.contains(mode);

			if (!isCompatible) {
				mode.setCompatibleWithInstalledCard(false);
			} else {
				mode.setCompatibleWithInstalledCard(true);
			}

			return mode;
		}

		private boolean isUnequippedMode(ModuleMode mode) {
			return mode.getModeValue() == VALUE_MODE_NONE;
		}
	}

	/**
	 * Builds the starting point from the provider's current slot and EQP lists. CommitOrder turns
	 * that, a model copy and the edited shelfInventory into ordered items, and the provider
	 * applies them. Reloading afterwards makes the edited state match what the provider reports.
	 */
	public void commit(NodeAccessProvider inventoryProvider) {

		List<SlotInventory> startSlotInventory = inventoryProvider
				.getSlotInventory();

		List<EQPInventory> startEqpInventory = inventoryProvider
				.getEQPInventory();

		ShelfInventory startPoint = new ShelfInventory();
		for (SlotInventory si : startSlotInventory) {
			startPoint.putSlotInventory(si.getSlotNumber(), si);
		}

		for (EQPInventory eqpi : startEqpInventory) {
			startPoint.addEQPInventory(eqpi);
		}
		List<CommitItem> inOrderCommit = commitOrderResolver.resolveOrder(model
				.createCopy(), startPoint, shelfInventory);

		inventoryProvider.commit(inOrderCommit);
		initInventory(inventoryProvider);
	}

	/**
	 * True when any protection group in the model lists the slot as a member, whatever its role.
	 */
	public boolean canBeProtectionMember(int slotNumber) {
		List<EquipmentProtectionGroup> eqps = model
				.getEquipmentProtectionGroups();
		for (EquipmentProtectionGroup group : eqps) {
			if (group.isSlotMember(slotNumber)) {
				return true;
			}
		}
		return false;
	}

	public boolean canBeProtectionMaster(int slotNumber) {
		return model.canBeProtectionMaster(slotNumber);
	}

	public boolean canBeProtectionSlave(int slotNumber) {
		return model.canBeProtectionSlave(slotNumber);
	}

	/**
	 * -1 marks that no group contains the slot. The first EQP entry with the group's id decides:
	 * the slot is master only if it is that entry's working slot.
	 */
	public boolean isProtectionMaster(int slotNumber) {
		int myGroup = -1;

		List<EquipmentProtectionGroup> eqps = model
				.getEquipmentProtectionGroups();
		for (EquipmentProtectionGroup group : eqps) {
			if (group.isSlotMember(slotNumber)) {
				myGroup = group.getGroupId();
			}
		}

		if (myGroup != -1) {
			for (EQPInventory group : shelfInventory.getEQPInventory()) {
				if (group.getGroupNumber() == myGroup) {
					return (group.getWorkingSlot() == slotNumber);
				}
			}
		}
		return false;
	}

	/**
	 * True only for a slot that is a group's working position, whose current mode supports
	 * protection, and whose group's protecting slot is at 'none'. The first such group decides,
	 * and getCurrentExpectedMode throws for slots missing from the inventory.
	 */
	public boolean isProtectionPossible(int slotNumber) {

		List<EquipmentProtectionGroup> eqps = model
				.getEquipmentProtectionGroups();
		for (EquipmentProtectionGroup group : eqps) {
			if (group.getWorkingPosition() == slotNumber) {
				ModuleMode mode = getCurrentExpectedMode(slotNumber);
				if (mode.supportsProtection()) {
					ModuleMode prot = getCurrentExpectedMode(group
							.getProtectingPosition());

					return prot.getModeValue() == VALUE_MODE_NONE;
				}
			}
		}
		return false;
	}

	/**
	 * Uses the same group lookup as isProtectionMaster. The group is active when its first EQP
	 * entry has a current mode other than 'none'.
	 */
	public boolean isProtectionGroupActive(int slotNumber) {
		int myGroup = -1;

		List<EquipmentProtectionGroup> eqps = model
				.getEquipmentProtectionGroups();
		for (EquipmentProtectionGroup group : eqps) {
			if (group.isSlotMember(slotNumber)) {
				myGroup = group.getGroupId();
			}
		}

		if (myGroup != -1) {
			for (EQPInventory group : shelfInventory.getEQPInventory()) {
				if (group.getGroupNumber() == myGroup) {
					return group.getCurrentMode() != VALUE_MODE_NONE;
				}
			}
		}
		return false;
	}

	/**
	 * Sets the expansion slot to the mode resolveRemoteProtectionMode gives for the working slot's
	 * mode M. It copies M to the protecting slot and records M as the protected mode of the
	 * group's EQP entry. Each slot change updates the model's link states before the stored value.
	 */
	public void protectModule(int slotNumber)
			throws ModuleNotProtectableException {

		if (!canBeProtectionMaster(slotNumber)) {
			throw new ModuleNotProtectableException(
					"Module cannot be protection master");
		}

		EquipmentProtectionGroup eqpGroup = null;

		List<EquipmentProtectionGroup> eqps = model
				.getEquipmentProtectionGroups();
		// The last group that contains the slot wins, as in the predicates.
		for (EquipmentProtectionGroup group : eqps) {
			if (group.isSlotMember(slotNumber)) {
				eqpGroup = group;
			}

		}

		if (eqpGroup == null) {
			throw new ModuleNotProtectableException("No group found for "
					+ slotNumber);
		}

		ModuleMode currentMode = getCurrentExpectedMode(slotNumber);

		ModuleMode remoteMode = model.resolveRemoteProtectionMode(currentMode);

		int remoteSlot = eqpGroup.getExpansionPosition();
		model.updateLinkStates(remoteSlot, remoteMode);

		SlotInventory remoteSlotInventory = shelfInventory
				.getSlotInventory(Integer.valueOf(remoteSlot));
		remoteSlotInventory.setExpectedMode(remoteMode.getModeValue());

		int protectingSlot = eqpGroup.getProtectingPosition();
		model.updateLinkStates(protectingSlot, currentMode);

		SlotInventory protectingSlotInventory = shelfInventory
				.getSlotInventory(Integer.valueOf(protectingSlot));
		protectingSlotInventory.setExpectedMode(currentMode.getModeValue());

		EQPInventory myGroup = null;
		// Every entry with this working slot gets the protected mode; myGroup keeps the last one
		// found.
		for (EQPInventory eqpi : shelfInventory.getEQPInventory()) {
			if (eqpi.getWorkingSlot() == slotNumber) {
				myGroup = eqpi;
				myGroup.setProtectedMode(getCurrentExpectedModeValue(slotNumber));
			}
		}
		// If no entry exists, one is created with VALUE_MODE_NONE in the same constructor position
		// as initInventory's placeholders. unprotectModule removes entries whose original mode is
		// 'none'.
		if (myGroup == null) {
			myGroup = new EQPInventory(eqpGroup.getGroupId(), slotNumber,
					VALUE_MODE_NONE);
			myGroup.setProtectedMode(getCurrentExpectedModeValue(slotNumber));
			shelfInventory.addEQPInventory(myGroup);
		}
	}

	/**
	 * Reverses protectModule. The protecting slot goes to 'none', the expansion slot gets the
	 * ordinary remote mode of the working slot's mode instead of the protection one, and the
	 * group's EQP entry is removed or reset. The group must be active first.
	 */
	public void unprotectModule(int slotNumber)
			throws ModuleNotProtectedException {
		if (!isProtectionGroupActive(slotNumber)) {
			throw new ModuleNotProtectedException("Module is not protected");
		}

		EquipmentProtectionGroup eqpGroup = null;

		List<EquipmentProtectionGroup> eqps = model
				.getEquipmentProtectionGroups();
		for (EquipmentProtectionGroup group : eqps) {
			if (group.isSlotMember(slotNumber)) {
				eqpGroup = group;
			}

		}

		if (eqpGroup == null) {
			throw new ModuleNotProtectedException("No group found for "
					+ slotNumber);
		}

		ModuleMode currentMode = getCurrentExpectedMode(slotNumber);
		ModuleMode modeNone = model.getModuleModeByValue(VALUE_MODE_NONE);

		int protectingSlot = eqpGroup.getProtectingPosition();
		model.updateLinkStates(protectingSlot, modeNone);

		SlotInventory protectingSlotInventory = shelfInventory.getSlotInventory(Integer
				.valueOf(protectingSlot));
		protectingSlotInventory.setExpectedMode(modeNone.getModeValue());

		ModuleMode remoteMode = model.resolveRemoteModuleMode(currentMode);
		int remoteSlot = eqpGroup.getExpansionPosition();
		model.updateLinkStates(remoteSlot, remoteMode);

		SlotInventory remoteSlotInventory = shelfInventory.getSlotInventory(Integer
				.valueOf(remoteSlot));
		remoteSlotInventory.setExpectedMode(remoteMode.getModeValue());

		/**
		 *	Remove the pre committed EQP if it was not originally present,
		 *	otherwise set its protected mode to 'none'.
		 */
		EQPInventory myGroup = null;
		for (EQPInventory eqpi : shelfInventory.getEQPInventory()) {
			if (eqpi.getWorkingSlot() == slotNumber) {
				myGroup = eqpi;
			}
		}
		if (myGroup != null) {
			if (myGroup.getOriginalMode() == VALUE_MODE_NONE) {
				shelfInventory.removeEQPInventory(myGroup);
			} else {
				myGroup.setProtectedMode(VALUE_MODE_NONE);
			}
		}
	}

	/**
	 * Helper class to wrap the internals of a shelf config.
	 */
	final static class ShelfInventory implements Serializable {

		private static final long serialVersionUID = 3708041789678699460L;

		/**
		 * The TreeMap keeps slots sorted by number, so getSlotInventory() returns a new list each
		 * call, in ascending slot order.
		 */
		private Map<Integer, SlotInventory> slotInventory = new TreeMap<Integer, SlotInventory>();

		private List<EQPInventory> eqpInventory = new ArrayList<EQPInventory>();

		public List<SlotInventory> getSlotInventory() {
			return new ArrayList<SlotInventory>(slotInventory.values());
		}

		public void clearEqpInventory() {
			eqpInventory.clear();
		}

		public SlotInventory getSlotInventory(Integer slotNumber) {
			return slotInventory.get(slotNumber);
		}

		public void putSlotInventory(Integer slotNumber, SlotInventory si) {
			slotInventory.put(slotNumber, si);
		}

		public void removeSlotInventory(Integer slotNumber) {
			slotInventory.remove(slotNumber);
		}

		public void addEQPInventory(EQPInventory eqpi) {
			eqpInventory.add(eqpi);
		}

		/**
		 * Removes the last entry with the same group number and appends the new one, so it ends up
		 * at the end of the list. With no match, remove(null) leaves the list unchanged and the
		 * call acts as a plain add.
		 */
		public void putEQPInventory(EQPInventory eqpi) {
			EQPInventory toReplace = null;
			for (EQPInventory toCompare : eqpInventory) {
				if (toCompare.getGroupNumber() == eqpi.getGroupNumber()) {
					toReplace = toCompare;
				}
			}
			eqpInventory.remove(toReplace);
			eqpInventory.add(eqpi);
		}

		/**
		 * Read-only view: callers can change the entries themselves, but adding and removing must
		 * go through the methods here.
		 */
		public List<EQPInventory> getEQPInventory() {
			return Collections.unmodifiableList(eqpInventory);
		}

		/**
		 * Returns the EQP inventory of the given group, or null if none.
		 */
		public EQPInventory getEQPInventory(int groupNumber) {
			for (EQPInventory eqpi : eqpInventory) {
				if (eqpi.getGroupNumber() == groupNumber) {
					return eqpi;
				}
			}
			return null;
		}

		/**
		 * Removal uses EQPInventory's equals and removes only the first equal entry.
		 */
		public void removeEQPInventory(EQPInventory myGroup) {
			eqpInventory.remove(myGroup);
		}

	}
}
