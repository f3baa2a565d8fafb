/*
 * Holds one shelf's configuration taken from a ShelfModelDataContainer, and tracks which ICP links
 * between slots each slot's module mode activates, consumes or reserves. updateLinkStates is the
 * main entry. For a slot and mode it activates links for the mode's master ICPs and consumes or
 * reserves links for its slave ICPs. It then releases what the slot no longer wants, keeping the
 * ICPLinkGroup records in step. The resolve methods and the capability checks only read the lists
 * and link states.
 */
package no.dravivio.im.vines.shelf.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShelfModelEngine implements ShelfModel {
    private static final long serialVersionUID = -4060476426743187518L;

    private ManagedElementLayout layout = null;
    private List<ModuleType> moduleTypes = new ArrayList<ModuleType>();
    private List<ModuleMode> moduleModes = new ArrayList<ModuleMode>();
    private List<ICPLink> icpLinks = new ArrayList<ICPLink>();
    private List<FunctionSlot> functionSlots = new ArrayList<FunctionSlot>();
    private List<DenyModeRule> denyModeRules = new ArrayList<DenyModeRule>();
    private List<SetModeRule> setModeRules = new ArrayList<SetModeRule>();
    private List<EquipmentProtectionGroup> eqpGroups = new ArrayList<EquipmentProtectionGroup>();

    // --- link group state ---
    private List<ICPLinkGroup> linkGroups = new ArrayList<ICPLinkGroup>();

    /**
     * Used only by createCopy, which fills every field itself.
     */
    private ShelfModelEngine() {
    }

    public ShelfModelEngine(ShelfModelDataContainer data) {
        layout = data.getLayout();
        moduleTypes = data.getModuleTypes();
        // Only moduleModes and icpLinks get their own ArrayList copies; the other lists keep the
        // container's read-only views, so later adds to the container still show through them.
        moduleModes = new ArrayList<ModuleMode>(data.getModuleModes());
        icpLinks = new ArrayList<ICPLink>(data.getICPLinks());
        functionSlots = data.getFunctionSlots();
        denyModeRules = data.getDenyModeRules();
        setModeRules = data.getSetModeRules();
        eqpGroups = data.getEquipmentProtectionGroups();
    }

    /**
     * Copies every list, linkGroups included, into a new ArrayList, so adding or removing entries
     * in one model leaves the other's lists alone. The elements, such as ICPLink and ICPLinkGroup
     * objects, are the same instances in both models, and the layout is shared as is.
     */
    public ShelfModel createCopy() {
        ShelfModelEngine newModel = new ShelfModelEngine();
        newModel.layout = layout;
        newModel.moduleTypes = new ArrayList<ModuleType>(moduleTypes);
        newModel.moduleModes = new ArrayList<ModuleMode>(moduleModes);
        newModel.icpLinks = new ArrayList<ICPLink>(icpLinks);
        newModel.functionSlots = new ArrayList<FunctionSlot>(functionSlots);
        newModel.denyModeRules = new ArrayList<DenyModeRule>(denyModeRules);
        newModel.setModeRules = new ArrayList<SetModeRule>(setModeRules);
        newModel.eqpGroups = new ArrayList<EquipmentProtectionGroup>(eqpGroups);
        newModel.linkGroups = new ArrayList<ICPLinkGroup>(linkGroups);
        return newModel;
    }

    public ManagedElementLayout getLayout() {
        return layout;
    }

    public List<ModuleType> getModuleTypes() {
        return Collections.unmodifiableList(moduleTypes);
    }

    public List<ModuleMode> getModuleModes() {
        return Collections.unmodifiableList(moduleModes);
    }

    public List<ICPLink> getICPLinks() {
        return Collections.unmodifiableList(icpLinks);
    }

    public List<FunctionSlot> getFunctionSlots() {
        return Collections.unmodifiableList(functionSlots);
    }

    public List<DenyModeRule> getDenyModeRules() {
        return Collections.unmodifiableList(denyModeRules);
    }

    public List<SetModeRule> getSetModeRules() {
        return Collections.unmodifiableList(setModeRules);
    }

    /**
     * Returns the first mode with the given value. Unlike getEquipmentProtectionGroup, it throws
     * ModuleModeNotFoundException rather than returning null when nothing matches.
     */
    public ModuleMode getModuleModeByValue(int modeValue) {
        for (ModuleMode mode : moduleModes) {
            if (mode.getModeValue() == modeValue) return mode;
        }
        throw new ModuleModeNotFoundException("No ModuleMode found for value '" + modeValue + "'");
    }

    /**
     * Same first-match search over module types, throwing ModuleTypeNotFoundException when no
     * value matches.
     */
    public ModuleType getModuleTypeByValue(int moduleValue) {
        for (ModuleType moduleType : moduleTypes) {
            if (moduleType.getModuleValue() == moduleValue) return moduleType;
        }
        throw new ModuleTypeNotFoundException("No ModuleType found for value " + moduleValue);
    }

    /**
     * Runs in three phases whose order matters. First it activates and records links for each
     * master ICP of the mode, then it consumes or reserves and records links for each slave ICP.
     * The last phase decides what to release by comparing the slot's links against the lists the
     * first two phases build, so it must run after them.
     */
    public void updateLinkStates(int slotNumber, ModuleMode mode) {
        List<ICPLink> masterLinks = new ArrayList<ICPLink>();
        List<ICPLink> consumedLinks = new ArrayList<ICPLink>();
        List<ICPLink> reservedLinks = new ArrayList<ICPLink>();

        // get list of all ICPLinks from this slot, for simplicity
        List<ICPLink> allLinks = getICPLinksForSlot(slotNumber);

        // Only links touching this slot are considered, and each master ICP is matched to links by
        // equal type strings.
        List<ICP> masters = mode.getMasterICPs();
        for (ICP master : masters) {
            List<ICPLink> linkGroup = new ArrayList<ICPLink>();
            for (ICPLink link : allLinks) {
                if (link.getType().equals(master.getType())) {
                    // A free link is activated for this slot only if it has the connectors the
                    // master needs here; an already active link is not activated again.
                    if (!link.isActivated()) {
                        if (link.hasRequiredConnectors(master, slotNumber)) {
                            link.activate(slotNumber); // THIS SLOT WANTS TO USE THIS LINK!
                        }
                    }
                    // Every active link of the master's type lands in masterLinks, even one
                    // activated before this call, so the release phase keeps it.
                    if (link.isActivated()) {
                        masterLinks.add(link);
                    }
                    // linkGroup holds only the active links this master can use at this slot.
                    if (link.isActivated() && link.hasRequiredConnectors(master, slotNumber)) {
                        linkGroup.add(link);
                    }
                }
            }
            // a link group is only needed when more links are active than the master allows peers
            if (linkGroup.size() > master.getMaximumNumberOfPeers()) {
                // Example: a master allowing 1 peer with 3 usable active links gets a group of 3,
                // whose consume and release later deactivate or reactivate the spare links; with 1
                // usable link no group is made.
                ICPLinkGroup group = new ICPLinkGroup(slotNumber, master, linkGroup);
                linkGroups.add(group);
            }
        }
        // now, try to consume free links
        List<ICP> slaves = mode.getSlaveICPs();
        for (ICP slave : slaves) {
            // Slaves that need no masters consume and reserve nothing.
            if (slave.getNumberOfMastersRequired() > 0) {
                for (ICPLink link : allLinks) {
                    if (link.getType().equals(slave.getType())) {
                        // Consuming takes precedence, and a link is reserved only when it cannot
                        // be consumed here. After a consume, the groups holding the link are
                        // updated, which may deactivate their surplus links.
                        if (link.isConsumable(slotNumber)) {
                            link.consume();
                            updateLinkGroup(link);
                            consumedLinks.add(link);
                        } else if (link.isReservable(slotNumber)) {
                            link.reserve();
                            reservedLinks.add(link);
                        }
                    }
                }
            }
        }

        // finally, release any obsolete links
        for (ICPLink link : allLinks) {
            // Links where this slot is the master are checked against masterLinks; every other
            // link touching the slot is checked as one it may consume or reserve.
            if (link.getMasterSlot() == slotNumber) {
                // manage as a master link
                if (!masterLinks.contains(link)) {
                    // obsolete master link, no longer wanted by the module!
                    if (link.isActivated()) {
                        // A consumed master link that is no longer wanted is released, deactivated
                        // and then put into the reserved state; an unconsumed one is only
                        // deactivated.
                        if (link.isConsumed()) {
                            link.release();
                            link.deactivate();
                            link.reserve();
                        } else {
                            link.deactivate();
                        }
                    }
                    // also if the master link had been removed, this may invalidate the link group that it is / was part of
                    removeFromLinkGroup(link);
                }
            } else {
                // manage as a slave link
                if (!consumedLinks.contains(link) && link.isConsumed()) {
                    link.release(); // stop consuming service from remote slot, it is not wanted by this operation anymore
                    // Re-evaluating the groups after the release may activate their spare links
                    // again.
                    updateLinkGroup(link);
                }
                // A reservation not renewed in the slave phase is dropped the same way, without
                // touching any group.
                if (!reservedLinks.contains(link) && link.isReserved()) {
                    link.release(); // stop reserving service from remote slot, it is not wanted by this operation anymore
                }
            }
        }
    }

    /**
     * Return all links for the given slot.
     * @param slotNumber the slot number
     * @return the zero or more links
     */
    private List<ICPLink> getICPLinksForSlot(int slotNumber) {
        // Reads through the read-only view; the returned list is a fresh ArrayList holding the
        // same link objects.
        List<ICPLink> links = new ArrayList<ICPLink>();
        List<ICPLink> allLinks = getICPLinks();
        for (ICPLink nextLink : allLinks) {
            if (nextLink.includesSlot(slotNumber)) {
                links.add(nextLink);
            }
        }
        return links;
    }

    /**
     * Returns the mode named by the first slave ICP with a remote provision mode whose name
     * matches a known mode. A slave whose name matches nothing is skipped and the search goes on.
     * Throws ModuleModeNotFoundException if no slave yields a mode.
     */
    public ModuleMode resolveRemoteModuleMode(ModuleMode mode) {
        List<ICP> slaves = mode.getSlaveICPs();
        for (ICP slave : slaves) {
            if (slave.hasRemoteProvisionMode()) {
                String remoteModeName = slave.getRemoteProvisionMode();
                for (ModuleMode remoteMode : moduleModes) {
                    if (remoteMode.getModeName().equals(remoteModeName)) {
                        return remoteMode;
                    }
                }
            }
        }
        throw new ModuleModeNotFoundException("No remote mode found for mode:" + mode);
    }

    /**
     * Same search, keyed on the protection provision mode name.
     */
    public ModuleMode resolveRemoteProtectionMode(ModuleMode mode) {
        List<ICP> slaves = mode.getSlaveICPs();
        for (ICP slave : slaves) {
            if (slave.hasProtectionProvisionMode()) {
                String protectionModeName = slave.getProtectionProvisionMode();
                for (ModuleMode protectionMode : moduleModes) {
                    if (protectionMode.getModeName().equals(protectionModeName)) {
                        return protectionMode;
                    }
                }
            }
        }
        throw new ModuleModeNotFoundException("No remote protection mode found for mode:" + mode);
    }

    /**
     * Finds the first link of a remote-provisioned slave's type with smSlot at either end and
     * returns the other end. Example: a link with slot A 3 and slot Z 7 and smSlot 7 gives 3. Link
     * state is not checked.
     */
    public int resolveRemoteSlotNumber(ModuleMode mode, int smSlot) {
        List<ICP> slaves = mode.getSlaveICPs();
        for (ICP slave : slaves) {
            if (slave.hasRemoteProvisionMode()) {
                // search for the link
                String icpType = slave.getType();
                for (ICPLink link : this.icpLinks) {
                    if (link.getType().equals(icpType)) {
                        if (link.getSlotA() == smSlot || link.getSlotZ() == smSlot) {
                            // this is the remote slot we are looking for
                            return (link.getSlotA() == smSlot ? link.getSlotZ() : link.getSlotA());
                        }
                    }
                }
            }
        }
        // No slave has a remote provision mode, or no link of its type touches smSlot.
        return -1;
    }

    /**
     * Like resolveRemoteSlotNumber but over the mode's master ICPs and only for consumed links. It
     * returns the slot at the other end of the first consumed link touching emSlot, or -1 when
     * there is none.
     */
    public int resolveProvisionedBySlotNumber(ModuleMode mode, int emSlot) {
        List<ICP> masters = mode.getMasterICPs();
        for (ICP master : masters) {
            // search for the link
            String icpType = master.getType();
            for (ICPLink link : this.icpLinks) {
                if (link.getType().equals(icpType)) {
                    if (link.getSlotA() == emSlot || link.getSlotZ() == emSlot) {
                        if (link.isConsumed()) {
                            return (link.getSlotA() == emSlot ? link.getSlotZ() : link.getSlotA());
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Removes the link from each group holding it, then drops every group, not only those that
     * held it, that no longer has more links than its peer limit.
     */
    private void removeFromLinkGroup(ICPLink link) {
        List<ICPLinkGroup> toRemove = new ArrayList<ICPLinkGroup>();
        for (ICPLinkGroup group : linkGroups) {
            if (group.contains(link)) {
                group.remove(link);
            }
            if (!group.isValid()) {
                toRemove.add(group);
            }
        }
        // Removal happens after the loop because removing from linkGroups while iterating it would
        // throw ConcurrentModificationException.
        for (ICPLinkGroup group : toRemove) {
            linkGroups.remove(group);
        }
    }

    /**
     * Reads the link's consumed state once and applies consume or release to each group holding
     * it, so the caller must change the link's state before calling.
     */
    private void updateLinkGroup(ICPLink link) {
        boolean consume = link.isConsumed();
        for (ICPLinkGroup group : linkGroups) {
            if (group.contains(link)) {
                if (consume) {
                    group.consume(link);
                } else {
                    group.release(link);
                }
            }
        }
    }

    /**
     * Ties a master slot to the links of one master ICP when more of them are active than its peer
     * limit; it counts as valid only while that stays true.
     */
    class ICPLinkGroup implements java.io.Serializable {
        private int masterSlot;
        private int maxSlaves = 1;
        private List<ICPLink> links = new ArrayList<ICPLink>();

        public ICPLinkGroup(int slotNumber, ICP icp, List<ICPLink> links) {
            this.masterSlot = slotNumber;
            this.maxSlaves = icp.getMaximumNumberOfPeers();
            this.links.addAll(links);
        }

        /**
         * Example: maxSlaves 1 with links A and B is valid; after removing B it is not.
         */
        public boolean isValid() {
            return (links.size() > maxSlaves);
        }

        public void remove(ICPLink link) {
            links.remove(link);
        }

        public boolean contains(ICPLink link) {
            return links.contains(link);
        }

        /**
         * Once the consumed count equals maxSlaves, every unconsumed link in the group is
         * deactivated. Example: with maxSlaves 2 and links A, B and C, where A and B are consumed,
         * the count is 2, so C is deactivated; with only A consumed nothing changes.
         */
        public void consume(ICPLink consumed) {
            // make sure we don't release or consume additional links
            int consumedLinks = 0;
            for (ICPLink link : links) {
                if (link.isConsumed()) consumedLinks++;
            }
            if (consumedLinks == maxSlaves) {
                for (ICPLink link : links) {
                    if (!link.isConsumed()) {
                        link.deactivate();
                    }
                }
            }
        }

        public void release(ICPLink released) {
            // make sure we only release enough links
            int consumedLinks = 0;
            for (ICPLink link : links) {
                if (link.isConsumed()) consumedLinks++;
            }
            // The reverse of consume: while fewer than maxSlaves links are consumed, every
            // unconsumed link is activated again for masterSlot.
            if (consumedLinks < maxSlaves) {
                for (ICPLink link : links) {
                    if (!link.isConsumed()) {
                        link.activate(masterSlot);
                    }
                }
            }
        }
    }

    public List<EquipmentProtectionGroup> getEquipmentProtectionGroups() {
        return Collections.unmodifiableList(eqpGroups);
    }

    /**
     * Returns the first group whose id matches, or null when none does, so callers must check for
     * null.
     */
    public EquipmentProtectionGroup getEquipmentProtectionGroup(int groupNumber) {
        for (EquipmentProtectionGroup group : eqpGroups) {
            if (group.getGroupId() == groupNumber) {
                return group;
            }
        }
        return null;
    }

    /**
     * Calls release and then deactivate on every link in icpLinks.
     */
    public void reset() {
        // release and deactivate every link
        for (ICPLink link : icpLinks) {
            link.release();
            link.deactivate();
        }
    }

    /**
     * True when any protection group has this slot as its working position.
     */
    public boolean canBeProtectionMaster(int slotNumber) {
        for (EquipmentProtectionGroup group : eqpGroups) {
            if (group.getWorkingPosition() == slotNumber) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any group has this slot as its protecting position; a slot can be both master and
     * slave.
     */
    public boolean canBeProtectionSlave(int slotNumber) {
        for (EquipmentProtectionGroup group : eqpGroups) {
            if (group.getProtectingPosition() == slotNumber) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when a single FunctionSlot entry matches both the slot number and the function
     * type string.
     */
    public boolean hasFunction(String functionId, int slotNumber) {
        for (FunctionSlot fs : functionSlots) {
            if (fs.getSlotNumber() == slotNumber && fs.getFunctionType().equals(functionId)) return true;
        }
        return false;
    }
}
