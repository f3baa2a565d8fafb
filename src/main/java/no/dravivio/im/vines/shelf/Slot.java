/*
 * MBean for one shelf slot whose accessors delegate to a ShelfManager obtained from a
 * ShelfManagerProvider. The mode and protection accessors read the slot number from index position
 * 1 of the slot's MOID. onCreate must run before any of them, because it installs the provider
 * they use. Expected mode is returned as an AxxEnum whose dynamic constraint lists the modes valid
 * for the slot, while protection attributes reduce the manager's master, slave and group-active
 * answers to small enum values. Equipment protection is switched by creating or deleting an
 * EquipmentProtectionGroup object through the resource.
 */
package no.dravivio.im.vines.shelf;

import java.util.List;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.im.vines.shelf.model.ModuleMode;
import no.dravivio.im.vines.shelf.model.SlotInventoryNotFoundException;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;

public class Slot extends DefaultDynamicMBean {
    /**
     * ShelfUtil reads this attribute through the management server by this name.
     */
    public static final String ATTR_EXPMODE = "ExpectedMode";
    public static final String ATTR_SDH_RATE = "SdhRate";
    private static final String MODE_ENUM_PREFIX = "$ETN_FEATURE_CORE_SHELF.";
    /**
     * Marks a slot whose inventory is missing; createEnum then offers only an "unknown" choice.
     */
    private static final int UNKNOWN_EXPECTED_MODE = -1;
    /**
     * Set in onCreate and replaceable through setShelfManagerProvider; null until one of them
     * runs.
     */
    private ShelfManagerProvider shelfManagerProvider;

    //Enum names for the protection role, status and operation values
    private static final String ROLEENUM = "EQProtectionStatusProvider__PROTECTION_ROLES";
    private static final String VALUESENUM = "EQProtectionStatusProvider__PROTECTION_VALUES";
    private static final String PROTECTION_OPTION = "PROTECTION_OPTION";

    public Slot(final MBeanInfo mbi) {
        super(mbi);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        shelfManagerProvider = new VINESShelfManagerProvider(resource);
    }

    /**
     * Replaces the provider installed by onCreate; a later onCreate call would overwrite it again.
     */
    void setShelfManagerProvider(final ShelfManagerProvider shelfManagerProvider) {
        this.shelfManagerProvider = shelfManagerProvider;
    }

    public AxxEnum getExpectedMode() {

        ShelfManager shelfManager = shelfManagerProvider.getShelfManager();

        int slotNumber = MOIDUtil.parseIntIndexAt(moid, 1);

        int currentValue;
        try {
            // A missing inventory entry is not treated as an error here.
            currentValue = shelfManager.getCurrentExpectedModeValue(slotNumber);
        } catch (SlotInventoryNotFoundException e) {
            currentValue = UNKNOWN_EXPECTED_MODE;
        }
        // The valid modes are fetched even when the value is unknown, but createEnum ignores them
        // in that case.
        List<ModuleMode> validModesList = shelfManager.getModuleModesForSlot(slotNumber);
        return createEnum(currentValue, validModesList);
    }

    public void setExpectedMode(final AxxEnum newValue) {
        final int slotNumber = MOIDUtil.parseIntIndexAt(moid, 1);
        final ShelfManager manager = shelfManagerProvider.getShelfManager();
        // The value is stored in the manager first, and commit then sends the change with a node
        // access provider built for this resource.
        manager.setCurrentExpectedModeValue(slotNumber, newValue.value());
        manager.commit(new VINESNodeAccessProvider(resource));
    }

    public AxxEnum getProtectionRole() {
        int slotNumber = MOIDUtil.parseIntIndexAt(moid, 1);
        ShelfManager manager = shelfManagerProvider.getShelfManager();
        // Slots that can be neither master nor slave get AxxEnum(999) with no enum name. Otherwise
        // an active group gives 2 for the master and 3 for the other member, and an inactive group
        // gives 1.
        if (!manager.canBeProtectionMaster(slotNumber) && !manager.canBeProtectionSlave(slotNumber)) {
            return new AxxEnum(999);
        } else if (manager.isProtectionGroupActive(slotNumber)) {
            if (manager.isProtectionMaster(slotNumber)) {
                return new AxxEnum(2, ROLEENUM);
            }
            return new AxxEnum(3, ROLEENUM);
        }
        return new AxxEnum(1, ROLEENUM);
    }

    public AxxEnum getProtectionStatus() {
        int slotNumber = MOIDUtil.parseIntIndexAt(moid, 1);
        ShelfManager manager = shelfManagerProvider.getShelfManager();
        if (manager.isProtectionGroupActive(slotNumber)) {
            return new AxxEnum(2, VALUESENUM);
        }
        return new AxxEnum(1, VALUESENUM);
    }

    public AxxEnum getProtectionOperation() {
        int slotNumber = MOIDUtil.parseIntIndexAt(moid, 1);
        ShelfManager manager = shelfManagerProvider.getShelfManager();
        // Only master-capable slots get an operation. Possible protection (2) is checked before an
        // active group (3), so a slot reporting both gets 2; remaining master slots get 1 and all
        // others 999.
        if (manager.canBeProtectionMaster(slotNumber)) {
            if (manager.isProtectionPossible(slotNumber)) {
                return new AxxEnum(2, PROTECTION_OPTION);
            }
            if (manager.isProtectionGroupActive(slotNumber)) {
                return new AxxEnum(3, PROTECTION_OPTION);
            }
            return new AxxEnum(1, PROTECTION_OPTION);
        }
        return new AxxEnum(999);
    }

    public Boolean getIsSystemControllerPosition() {
        int slotNumber = MOIDUtil.parseIntIndexAt(moid, 1);
        return shelfManagerProvider.getShelfModel().hasFunction("syscont", slotNumber);
    }

    public Boolean getExpectedModeAccess() {
        int slotNumber = MOIDUtil.parseIntIndexAt(moid, 1);
        ShelfManager manager = shelfManagerProvider.getShelfManager();
        boolean eqpActive = manager.isProtectionGroupActive(slotNumber);
        // The layout's read-only flag wins; otherwise access is denied while the slot's protection
        // group is active.
        if (manager.getLayout().isSlotReadOnly("1", "1", "" + slotNumber)) {
            return false;
        }
        return !eqpActive;
    }

    private AxxEnum createEnum(int currentValue, List<ModuleMode> validModesList) {
        // The constraint is built on every call, so the listed modes follow the manager's current
        // view of the slot.
        AxxEnumConstraint validModesConstraint = new AxxEnumConstraint("VALID_EXPECTED_MODES");
        if (currentValue == UNKNOWN_EXPECTED_MODE) {
            validModesConstraint.addValue(UNKNOWN_EXPECTED_MODE, "unknown", "Unknown expected mode");
        } else {
            for (ModuleMode mode : validModesList) {
                String label = mode.getVisibleName();
                // Each mode contributes its numeric value, its visible name as label, an empty
                // description and its mode name.
                validModesConstraint.addValue(mode.getModeValue(), label, "", mode.getModeName());
            }
        }

        AxxEnum validModes = new AxxEnum();
        validModes.setContainerId(getContainerId());
        validModes.setDynamicConstraint(validModesConstraint);
        validModes.setValue(currentValue);
        return validModes;
    }

    public void protectEquipment() {
        String idx = MOIDUtil.getIndexPart(moid);
        AttributeList createAtts = new AttributeList();
        // Integer.valueOf needs the index part to be decimal text; anything else throws
        // NumberFormatException.
        createAtts.add("GroupNo", Integer.valueOf(idx));

        resource.create("no.dravivio.im.vines.shelf.EquipmentProtectionGroup", null, createAtts);
    }

    public void unprotectEquipment() {
        String idx = MOIDUtil.getIndexPart(moid);

        // The deleted MOID is the group class with index "dummy:" followed by this slot's index
        // part, under this slot's resource.
        MOID eqProtGroup = new MOID("no.dravivio.im.vines.shelf.EquipmentProtectionGroup", "dummy:"+idx, getId().getResourceId());
		resource.delete(eqProtGroup);
    }
}
