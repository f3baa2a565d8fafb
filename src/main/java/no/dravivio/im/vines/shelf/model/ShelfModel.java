/*
 * Contract for a serializable shelf model. It gives read-only access to the layout and
 * configuration lists, and looks up module types and modes by numeric value. It updates and
 * resolves inter-slot link state for a slot's mode, and checks what a slot may do.
 */
package no.dravivio.im.vines.shelf.model;

import java.io.Serializable;
import java.util.List;

public interface ShelfModel extends Serializable {

    /**
     * Creates a copy of this ShelfModel.
     *
     * @return a snapshot copy/image
     */
    ShelfModel createCopy();

    ManagedElementLayout getLayout();

    List<ModuleType> getModuleTypes();
    List<ModuleMode> getModuleModes();
    List<FunctionSlot> getFunctionSlots();
    List<ICPLink> getICPLinks();
    List<DenyModeRule> getDenyModeRules();
    List<SetModeRule> getSetModeRules();
    List<EquipmentProtectionGroup> getEquipmentProtectionGroups();
    EquipmentProtectionGroup getEquipmentProtectionGroup(int groupNumber);

    ModuleType getModuleTypeByValue(int moduleValue);
    ModuleMode getModuleModeByValue(int modeValue);

    /**
     * In ShelfModelEngine this changes link state for one slot, so resolveProvisionedBySlotNumber
     * depends on earlier calls.
     */
    void updateLinkStates(int slotNumber, ModuleMode mode);
    ModuleMode resolveRemoteModuleMode(ModuleMode mode);
    ModuleMode resolveRemoteProtectionMode(ModuleMode mode);
    int resolveRemoteSlotNumber(ModuleMode mode, int smSlot);
    int resolveProvisionedBySlotNumber(ModuleMode mode, int emSlot);
    void reset();

    boolean canBeProtectionMaster(int slotNumber);
    boolean canBeProtectionSlave(int slotNumber);
    boolean hasFunction(String functionId, int slotNumber);
}
