/*
 * Mutable builder that collects a shelf's configuration: a required shelf type, a slot count, a
 * layout, and lists of module types, modes, links, function slots, rules, protection groups and
 * multislots. Entries are only appended, through the add methods. Each list getter returns a
 * read-only view that still reflects later additions. ShelfModelEngine's constructor takes the
 * layout and lists from it, copying modes and links and keeping views of the rest.
 */
package no.dravivio.im.vines.shelf.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShelfModelDataContainer {

    /**
     * Set once by the constructor, which rejects null, so getShelfType never returns null.
     */
    private String shelfType = null;
    /**
     * Stays 0 until setNumberOfSlots is called; no range is checked there.
     */
    private int numberOfSlots = 0;

    /**
     * Null until setLayout is called, and getLayout returns whatever was set, null included.
     */
    private ManagedElementLayout layout = null;
    private List<ModuleType> moduleTypes = new ArrayList<ModuleType>();
    private List<ModuleMode> moduleModes = new ArrayList<ModuleMode>();
    private List<ICPLink> icpLinks = new ArrayList<ICPLink>();
    private List<FunctionSlot> functionSlots = new ArrayList<FunctionSlot>();
    private List<DenyModeRule> denyModeRules = new ArrayList<DenyModeRule>();
    private List<SetModeRule> setModeRules = new ArrayList<SetModeRule>();
    private List<EquipmentProtectionGroup> eqpGroups = new ArrayList<EquipmentProtectionGroup>();
    private List<Multislots> multislots = new ArrayList<Multislots>();

    public ShelfModelDataContainer(String shelfType) {
        if (shelfType == null) throw new NullPointerException("Parameter shelfType cannot be null");

        this.shelfType = shelfType;
    }

    /**
     * @return the ShelfType
     */
    public String getShelfType() {
        return shelfType;
    }

    /**
     * @return number of slots in this Shelf type
     */
    public int getNumberOfSlots() {
        return numberOfSlots;
    }

    /**
     * @return the ManagedElementLayout
     */
    public ManagedElementLayout getLayout() {
        return layout;
    }

    public void setLayout(ManagedElementLayout layout) {
        this.layout = layout;
    }

    /**
     * @return the list of ModuleTypes
     */
    public List<ModuleType> getModuleTypes() {
        // Callers cannot modify the list through this view, but later addModuleType calls show up
        // in it.
        return Collections.unmodifiableList(moduleTypes);
    }

    /**
     * @return the list of ModuleModes
     */
    public List<ModuleMode> getModuleModes() {
        return Collections.unmodifiableList(moduleModes);
    }

    public List<FunctionSlot> getFunctionSlots() {
        return Collections.unmodifiableList(functionSlots);
    }

    /**
     * @return the list of ICPLinks
     */
    public List<ICPLink> getICPLinks() {
        return Collections.unmodifiableList(icpLinks);
    }

    /**
     * @return the list of DenyModeRules
     */
    public List<DenyModeRule> getDenyModeRules() {
        return Collections.unmodifiableList(denyModeRules);
    }

    /**
     * @return the list of SetModeRules
     */
    public List<SetModeRule> getSetModeRules() {
        return Collections.unmodifiableList(setModeRules);
    }

    public List<EquipmentProtectionGroup> getEquipmentProtectionGroups() {
        return Collections.unmodifiableList(eqpGroups);
    }

    public List<Multislots> getMultislots() {
        return Collections.unmodifiableList(multislots);
    }

    /**
     * Appends without checking for null or duplicates, and keeps the order of the calls.
     */
    public void addModuleType(ModuleType m) {
        moduleTypes.add(m);
    }

    public void addModuleMode(ModuleMode m) {
        moduleModes.add(m);
    }

    public void addICPLink(ICPLink link) {
        icpLinks.add(link);
    }

    public void addFunctionSlot(FunctionSlot m) {
        functionSlots.add(m);
    }

    public void addDenyModeRule(DenyModeRule m) {
        denyModeRules.add(m);
    }

    public void addSetModeRule(SetModeRule m) {
        setModeRules.add(m);
    }

    public void addEquipmentProtectionGroup(EquipmentProtectionGroup group) {
        eqpGroups.add(group);
    }

    public void setNumberOfSlots(int slots) {
        numberOfSlots = slots;
    }

    public void addMultislots(Multislots newMultislots) {
        multislots.add(newMultislots);
    }
}
