package no.dravivio.im.vines.shelf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.Logger;
import no.dravivio.im.vines.shelf.model.EQPInventory;
import no.dravivio.im.vines.shelf.model.EquipmentProtectionGroup;
import no.dravivio.im.vines.shelf.model.ModuleMode;
import no.dravivio.im.vines.shelf.model.ModuleNotProtectableException;
import no.dravivio.im.vines.shelf.model.ModuleNotProtectedException;
import no.dravivio.im.vines.shelf.model.ShelfModel;
import no.dravivio.im.vines.shelf.model.SlotInventory;
import no.dravivio.im.vines.shelf.model.SlotInventoryNotFoundException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.PredicateUtils;

/**
 * The commit order is responsible for determining the order of different commit
 * items.
 * <p/>
 * The input is the complete list of items to be committed. The reason for
 * separating the set of items to commit and determining which order to present
 * them to the agent is because there might be dependencies between them. The
 * set of items to commit is only a set of desired state.
 * <p/>
 * When the order is resolved the following must be taken into account:
 * <p/>
 * <ul> <li> The current state and the model is used to determine what is
 * possible to commit </li> <li> When a slot is protected an expansion slot
 * connection is blocked </li> <li> When a slot is expanded a protection group
 * is blocked </li> </ul>
 */
public class CommitOrder implements Serializable {


    /**
     * Fixed serial version, so serialized instances stay readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -904057877767593468L;

    private static final Logger log = Logger.getLogger(CommitOrder.class);

    /**
     * Mode value 1 is treated as "no mode" for slots and as "not protected" for protection groups
     * throughout this class.
     */
    private static final int VALUE_MODE_NONE = 1;

    /**
     * Returns the commit items needed to move from startPoint to currentInventory. The model and
     * startPoint are both changed as a side effect, since the engine writes each applied step into
     * them.
     */
    List<CommitItem> resolveOrder(ShelfModel model,
                                  ModelDrivenShelfManager.ShelfInventory startPoint,
                                  ModelDrivenShelfManager.ShelfInventory currentInventory) {

        List<CommitItem> ordered = new ArrayList<CommitItem>();

        // The model keeps link state between calls, so it must be cleared before replaying any
        // inventory into it.
        model.reset();

        // phase 0: bring the model from an empty inventory up to the start point
        ModelDrivenShelfManager.ShelfInventory emptyInventory = createEmptyInventory(currentInventory);
        // This replay only brings the model's link state up to the start point. Its commit items
        // are discarded, because the device is already there.
        loadEngine(ordered, model, emptyInventory, startPoint.getSlotInventory(), startPoint.getEQPInventory());

        // actual commit phases
        ordered.clear();
        // Second pass: only items from this pass are returned. It starts from startPoint, which
        // the first pass did not modify.
        loadEngine(ordered, model, startPoint, currentInventory.getSlotInventory(), currentInventory.getEQPInventory());

        return ordered;
    }

    /**
     * Builds an inventory with an empty slot entry for every slot in currentInventory and no
     * protection groups. Slots absent from currentInventory get no entry, so later lookups on them
     * fail.
     */
    private ModelDrivenShelfManager.ShelfInventory createEmptyInventory(ModelDrivenShelfManager.ShelfInventory currentInventory) {
        ModelDrivenShelfManager.ShelfInventory empty = new ModelDrivenShelfManager.ShelfInventory();

        for (SlotInventory si : currentInventory.getSlotInventory()) {
            empty.putSlotInventory(si.getSlotNumber(), SlotInventory.emptyInventory(si.getSlotNumber()));
        }

        return empty;
    }

    /**
     * Recursive commit resolvement engine.
     *
     * @param ordered           commit ordered output
     * @param start             the start inventory
     * @param endSlotInventory  slot inventory to go
     * @param endEqpInventory   equipment protection to go
     */
    private void loadEngine(List<CommitItem> ordered,
                            ShelfModel model,
                            ModelDrivenShelfManager.ShelfInventory start,
                            List<SlotInventory> endSlotInventory,
                            List<EQPInventory> endEqpInventory) {

        // Once one step is applied, the rest is handled by the recursive call, so this flag stops
        // both loops in this frame.
        boolean validModeFound = false;

        // slot inventory
        Iterator<SlotInventory> siIter = endSlotInventory.iterator();

        // Slots go first: a slot is taken only when its target mode is allowed given the model and
        // inventory as they stand now. Slots that are blocked wait until a later step frees them.
        while (siIter.hasNext() && !validModeFound) {
            SlotInventory si = siIter.next();

            List<ModuleMode> validModes = getModuleModesForSlot(model, start, si.getSlotNumber());

            if (modePresent(si.getCurrentExpectedMode(), validModes)) {

                // correct the list
                boolean applyValue = true;

                SlotInventory presentInventory = start.getSlotInventory(si.getSlotNumber());
                if (presentInventory != null) {
                    int currentMode = presentInventory.getCurrentExpectedMode();

                    // The target matches what is already expected, so no commit item is emitted.
                    // The slot still counts as resolved.
                    if (si.getCurrentExpectedMode() == currentMode) {
                        applyValue = false;
                    }
                }

                if (applyValue) {
                    setCurrentExpectedModeValue(model, start, si.getSlotNumber(), si.getCurrentExpectedMode());
                    ordered.add(CommitItem.createExpectedMode(si.getSlotNumber(), si.getCurrentExpectedMode()));
                }

                // The target entry object itself replaces the start entry, so later changes to
                // start also change the caller's end inventory.
                start.putSlotInventory(si.getSlotNumber(), si);
                validModeFound = true;

                // A copy, so the caller's list and the iterator in this frame are left untouched.
                // Recursion depth grows by one for each resolved item.
                List<SlotInventory> newList = new ArrayList<SlotInventory>(endSlotInventory);
                newList.remove(si);

                loadEngine(ordered, model, start, newList, endEqpInventory);
            }
        }

        // equipment protection inventory
        Iterator<EQPInventory> eqpIter = endEqpInventory.iterator();

        // Protection groups are handled only when no slot could be applied in this frame. The
        // first group in the list is always taken.
        while (eqpIter.hasNext() && !validModeFound) {

            EQPInventory eqpi = eqpIter.next();
            int workingSlot = eqpi.getWorkingSlot();

            // The comparison is by group number against start, not by working slot.
            boolean applyValue = true;

            EQPInventory presentEQP = start.getEQPInventory(eqpi.getGroupNumber());
            if (presentEQP != null) {
                if (presentEQP.getCurrentMode() == eqpi.getCurrentMode()) {
                    applyValue = false;
                }
            } else if (eqpi.getCurrentMode() == VALUE_MODE_NONE) {
                // No group in start and none wanted, so there is nothing to tear down.
                applyValue = false;
            }

            // special case, the equipment protection inventory item might not be possible to remove yet
            boolean removeEqpi = true;

            if (applyValue) {
                // The target is a protection mode: try to set it up, or first clear what blocks
                // it.
                if (eqpi.getCurrentMode() != VALUE_MODE_NONE) {

                    // Need to protect the local module
                    if (isProtectionPossible(model, start, workingSlot)) {

                        protectModule(model, start, workingSlot);
                        start.putEQPInventory(eqpi);
                        ordered.add(CommitItem.createEquipmentProtectionSetup(eqpi.getGroupNumber(), workingSlot, eqpi.getCurrentMode()));
                    } else if (isProtectionSetInStartInventory(start, workingSlot)) {
                        // Need to unprotect local slot to get things working
                        unprotectModule(model, start, workingSlot);
                        ordered.add(CommitItem.createEquipmentProtectionTearDown(eqpi.getGroupNumber(), workingSlot, eqpi.getCurrentMode()));

                        // The entry stays in the list, so the same group is tried again after the
                        // teardown. There the set-up branch may then succeed.
                        removeEqpi = false;
                    } else {
                        // protecting slot not available for protection yet
                        int protectingSlot = resolveBlockedProtectingSlot(model, start, endEqpInventory);

                        // If no blocking slot is found, the entry is dropped without any item
                        // being emitted.
                        if (protectingSlot != -1) {
                            // take the protecting slot out of the way
                            setCurrentExpectedModeValue(model, start, protectingSlot, VALUE_MODE_NONE);
                            ordered.add(CommitItem.createExpectedMode(protectingSlot, VALUE_MODE_NONE));

                            // The protecting slot has just been set to none, so this group is
                            // retried on the next recursion.
                            removeEqpi = false;
                        }
                    }
                } else {
                    // Need to unprotect to get things working
                    unprotectModule(model, start, workingSlot);
                    ordered.add(CommitItem.createEquipmentProtectionTearDown(eqpi.getGroupNumber(), workingSlot, eqpi.getCurrentMode()));
                }
            }

            // Set even if nothing was emitted, so every group is always consumed or retried
            // through recursion. This frame never falls through to the error log with groups left.
            validModeFound = true;

            List<EQPInventory> newList = new ArrayList<EQPInventory>(endEqpInventory);
            if (removeEqpi) {
                newList.remove(eqpi);
            }

            loadEngine(ordered, model, start, endSlotInventory, newList);
        }

        // if no valid mode was found and there still exist something to set!
        if (!validModeFound && (endSlotInventory.size() != 0 || endEqpInventory.size() != 0)) {
            // Reached when some slot targets are still not allowed in any order. The remaining
            // items are logged and left uncommitted.
            log.fatal("Unable to load engine (" + Arrays.toString(endSlotInventory.toArray()));
        }
    }

    private boolean modePresent(int modeValue, List<ModuleMode> modes) {
        for (ModuleMode m : modes) {
            if (m.getModeValue() == modeValue) return true;
        }
        return false;
    }

    /**
     * True if the module in question supports protection and its protecting
     * slot currently has mode none.
     */
    private boolean isProtectionPossible(ShelfModel model, ModelDrivenShelfManager.ShelfInventory shelfInventory, int slotNumber) {

        List<EquipmentProtectionGroup> eqps = model.getEquipmentProtectionGroups();
        for (EquipmentProtectionGroup group : eqps) {

            if (group.getWorkingPosition() == slotNumber) {

                ModuleMode mode = getCurrentExpectedMode(model, shelfInventory, slotNumber);
                if (mode.supportsProtection()) {

                    // need to check protecting slot for actual mode none
                    ModuleMode prot = getCurrentExpectedMode(model, shelfInventory, group.getProtectingPosition());
                    return (prot.getModeValue() == VALUE_MODE_NONE);
                }
            }
        }

        return false;
    }

    /**
     * True if start holds any group on this working slot whose mode is other than none.
     */
    private boolean isProtectionSetInStartInventory(ModelDrivenShelfManager.ShelfInventory startInventory, int workingSlot) {

        for (EQPInventory eqp : startInventory.getEQPInventory()) {
            if (eqp.getWorkingSlot() == workingSlot) {
                if (eqp.getCurrentMode() != VALUE_MODE_NONE) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the protecting slot number in the case where a protection is
     * blocked by the fact that the protecting module is being expanded.
     * <p/>
     * Returns -1 to denote none.
     * <p/>
     * It iterates through the end inventory and takes the protecting slot
     * number from the ones with original mode NONE. Then it checks that slot
     * in start and returns it if its expected mode is other than NONE.
     *
     * @param startInventory the start inventory
     * @param endEqpInventory the end equipment protection group inventory
     * @return slot number if found, else -1
     */
    private int resolveBlockedProtectingSlot(ShelfModel model, ModelDrivenShelfManager.ShelfInventory startInventory, List<EQPInventory> endEqpInventory) {

        // The first match wins. A protecting slot with no inventory entry in start throws a
        // NullPointerException on the mode check.
        for (EQPInventory eqp : endEqpInventory) {
            if (eqp.getOriginalMode() == VALUE_MODE_NONE) {

                EquipmentProtectionGroup eqpg = model.getEquipmentProtectionGroup(eqp.getGroupNumber());
                if (eqpg != null) {
                    SlotInventory si = startInventory.getSlotInventory(eqpg.getProtectingPosition());

                    if (si.getCurrentExpectedMode() != VALUE_MODE_NONE) {
                        return eqpg.getProtectingPosition();
                    }
                }
            }
        }

        return -1;
    }

    private ModuleMode getCurrentExpectedMode(ShelfModel model, ModelDrivenShelfManager.ShelfInventory shelfInventory, int slotNumber) {
        int value = getCurrentExpectedModeValue(shelfInventory, slotNumber);
        return model.getModuleModeByValue(value);
    }

    /**
     * Throws SlotInventoryNotFoundException instead of returning a default, so a slot missing from
     * the inventory stops resolution.
     */
    private int getCurrentExpectedModeValue(ModelDrivenShelfManager.ShelfInventory shelfInventory, int slotNumber) {
        SlotInventory slotInventory = shelfInventory.getSlotInventory(slotNumber);
        if (slotInventory != null) {
            return slotInventory.getCurrentExpectedMode();
        } else {
            throw new SlotInventoryNotFoundException("No inventory found for slot number '" + slotNumber + "'");
        }
    }

    /**
     * Protects a module.
     * <p/>
     * <ul> <li> Set the expansion module to the remote protection
     * mode </li> <li> Set current expected mode in the protecting slot to the
     * same value as the local slot </li> <li> Create or update the equipment
     * protection group in the shelf inventory </li> </ul>
     *
     */
    private void protectModule(ShelfModel model, ModelDrivenShelfManager.ShelfInventory shelfInventory, int slotNumber) throws ModuleNotProtectableException {

        if (!model.canBeProtectionMaster(slotNumber)) {
            throw new ModuleNotProtectableException("Module cannot be protection master");
        }

        EquipmentProtectionGroup eqpGroup = null;
        List<EquipmentProtectionGroup> eqps = model.getEquipmentProtectionGroups();
        for (EquipmentProtectionGroup group : eqps) {
            if (group.isSlotMember(slotNumber)) eqpGroup = group;
        }

        if (eqpGroup == null) {
            throw new ModuleNotProtectableException("No group found for " + slotNumber);
        }

        ModuleMode currentMode = getCurrentExpectedMode(model, shelfInventory, slotNumber);

        ModuleMode remoteMode = model.resolveRemoteProtectionMode(currentMode);
        int remoteSlot = eqpGroup.getExpansionPosition();

        model.updateLinkStates(remoteSlot, remoteMode);
        shelfInventory.getSlotInventory(remoteSlot).setExpectedMode(remoteMode.getModeValue());

        int protectingSlot = eqpGroup.getProtectingPosition();
        model.updateLinkStates(protectingSlot, currentMode);
        shelfInventory.getSlotInventory(protectingSlot).setExpectedMode(currentMode.getModeValue());

        // find or create the equipment protection inventory for the working slot
        EQPInventory myGroup = null;
        for (EQPInventory eqpi : shelfInventory.getEQPInventory()) {
            if (eqpi.getWorkingSlot() == slotNumber) {
                myGroup = eqpi;
                myGroup.setProtectedMode(getCurrentExpectedModeValue(shelfInventory, slotNumber));
            }
        }

        // A newly created group keeps original mode none, so unprotectModule removes it again
        // instead of resetting it.
        if (myGroup == null) {
            myGroup = new EQPInventory(eqpGroup.getGroupId(), slotNumber, VALUE_MODE_NONE);
            myGroup.setProtectedMode(getCurrentExpectedModeValue(shelfInventory, slotNumber));

            shelfInventory.addEQPInventory(myGroup);
        }

    }

    /**
     * Unprotects a module.
     */
    private void unprotectModule(ShelfModel model, ModelDrivenShelfManager.ShelfInventory shelfInventory, int slotNumber) throws ModuleNotProtectedException {

        // Only a group entry whose current mode is not none counts as active. Otherwise this
        // throws before anything is changed.
        if (!isProtectionGroupActive(model, shelfInventory, slotNumber)) {
            throw new ModuleNotProtectedException("Module is not protected");
        }

        EquipmentProtectionGroup eqpGroup = null;
        List<EquipmentProtectionGroup> eqps = model.getEquipmentProtectionGroups();
        for (EquipmentProtectionGroup group : eqps) {
            if (group.isSlotMember(slotNumber)) eqpGroup = group;
        }

        if (eqpGroup != null) {

            ModuleMode currentMode = getCurrentExpectedMode(model, shelfInventory, slotNumber);
            ModuleMode modeNone = model.getModuleModeByValue(VALUE_MODE_NONE);

            int protectingSlot = eqpGroup.getProtectingPosition();
            model.updateLinkStates(protectingSlot, modeNone);
            shelfInventory.getSlotInventory(protectingSlot).setExpectedMode(modeNone.getModeValue());

            ModuleMode remoteMode = model.resolveRemoteModuleMode(currentMode);

            int remoteSlot = eqpGroup.getExpansionPosition();
            model.updateLinkStates(remoteSlot, remoteMode);
            shelfInventory.getSlotInventory(remoteSlot).setExpectedMode(remoteMode.getModeValue());

            EQPInventory myGroup = null;
            for (EQPInventory eqpi : shelfInventory.getEQPInventory()) {
                if (eqpi.getWorkingSlot() == slotNumber) {
                    myGroup = eqpi;
                }
            }

            if (myGroup != null) {
                // Groups that did not exist originally are removed. Groups that did are kept with
                // protected mode none.
                if (myGroup.getOriginalMode() == VALUE_MODE_NONE) {
                    shelfInventory.removeEQPInventory(myGroup);
                } else {
                    myGroup.setProtectedMode(VALUE_MODE_NONE);
                }
            }

        } else {
            throw new ModuleNotProtectedException("No group found for " + slotNumber);
        }

    }

    private boolean isProtectionGroupActive(ShelfModel model, ModelDrivenShelfManager.ShelfInventory shelfInventory, int slotNumber) {
        int myGroup = -1;

        List<EquipmentProtectionGroup> eqps = model.getEquipmentProtectionGroups();
        for (EquipmentProtectionGroup group : eqps) {

            if (group.isSlotMember(slotNumber)) myGroup = group.getGroupId();
        }

        if (myGroup != -1) {
            for (EQPInventory group : shelfInventory.getEQPInventory()) {
                if (group.getGroupNumber() == myGroup) {
                    return (group.getCurrentMode() != VALUE_MODE_NONE);
                }
            }
        }
        return false;
    }

    /**
     * The old remote end is released before the new mode is linked, so a slot whose remote changes
     * does not leave the old partner provisioned.
     */
    private void setCurrentExpectedModeValue(ShelfModel model, ModelDrivenShelfManager.ShelfInventory shelfInventory, int slotNumber, int modeValue) {
        SlotInventory slotInventory = shelfInventory.getSlotInventory(slotNumber);
        if (slotInventory != null) {
            ModuleMode currentMode = model.getModuleModeByValue(slotInventory.getCurrentExpectedMode());
            releaseRemoteEnd(model, shelfInventory, currentMode, slotNumber);

            ModuleMode newMode = model.getModuleModeByValue(modeValue);
            model.updateLinkStates(slotNumber, newMode);

            slotInventory.setExpectedMode(modeValue);
            setRemoteEnd(model, shelfInventory, newMode, slotNumber);
        } else {
            throw new SlotInventoryNotFoundException("No inventory found for slot number '" + slotNumber + "'");
        }
    }

    /**
     * Releases the remote end (sets it to mode none) when the master mode
     * provisions a remote mode.
     *
     */
    private void releaseRemoteEnd(ShelfModel model, ModelDrivenShelfManager.ShelfInventory shelfInventory, ModuleMode masterMode, int slotNumber) {

        if (masterMode.provisionsRemoteMode()) {
            ModuleMode remoteMode = model.getModuleModeByValue(VALUE_MODE_NONE);
            int remoteSlotNumber = model.resolveRemoteSlotNumber(masterMode, slotNumber);
            model.updateLinkStates(remoteSlotNumber, remoteMode);
            SlotInventory remoteSlotInventory = shelfInventory.getSlotInventory(remoteSlotNumber);
            remoteSlotInventory.setExpectedMode(remoteMode.getModeValue());
        }
    }

    /**
     * Sets remote end appropriate to the master mode.
     *
     */
    private void setRemoteEnd(ShelfModel model, ModelDrivenShelfManager.ShelfInventory shelfInventory, ModuleMode masterMode, int slotNumber) {

        if (masterMode.provisionsRemoteMode()) {
            ModuleMode remoteMode = model.resolveRemoteModuleMode(masterMode);
            int remoteSlotNumber = model.resolveRemoteSlotNumber(masterMode, slotNumber);
            model.updateLinkStates(remoteSlotNumber, remoteMode);
            SlotInventory remoteSlotInventory = shelfInventory.getSlotInventory(remoteSlotNumber);
            remoteSlotInventory.setExpectedMode(remoteMode.getModeValue());
        }
    }

    /**
     * A mode is allowed only when all six predicates accept it. An empty result means the slot
     * cannot take any mode yet.
     */
    private List<ModuleMode> getModuleModesForSlot(ShelfModel model, ModelDrivenShelfManager.ShelfInventory inventory, int slotNumber) {
        Collection<ModuleMode> allModes = model.getModuleModes();

        Predicate functionSlotPredicate = new ModelDrivenShelfManager.FunctionSlotPredicate(model, slotNumber);
        Predicate icpLinkPredicate = new ModelDrivenShelfManager.ICPLinkPredicate(model, inventory, slotNumber);
        Predicate denyRulePredicate = new ModelDrivenShelfManager.DenyRulePredicate(model, inventory, slotNumber);
        Predicate setRulePredicate = new ModelDrivenShelfManager.SetRulePredicate(model, slotNumber);
        Predicate remoteProvisionPredicate = new ModelDrivenShelfManager.RemoteProvisionPredicate(inventory, slotNumber);
        Predicate eqpPredicate = new ModelDrivenShelfManager.EquipmentProtectionPredicate(model, inventory, slotNumber);

        Predicate modePredicate = null;

        List<Predicate> predicates = new ArrayList<Predicate>();
        predicates.add(functionSlotPredicate);
        predicates.add(icpLinkPredicate);
        predicates.add(denyRulePredicate);
        predicates.add(setRulePredicate);
        predicates.add(remoteProvisionPredicate);
        predicates.add(eqpPredicate);

        modePredicate = PredicateUtils.allPredicate(predicates);

        List<ModuleMode> output = new ArrayList<ModuleMode>();
        CollectionUtils.select(allModes, modePredicate, output);

        return output;
    }

}
