package no.dravivio.im.common.slot;

import java.util.Map;

import no.dravivio.mgt.Mo;

/**
 * Slot mbean interface
 *
 */
public interface ModuleProtectionMBean extends Mo {

    /**
     * Status codes run on from STATUS_OK: OK is 1, protection active 2, blocking mode 3 and not
     * applicable 4. No constant here has the value 0.
     */
    public static final int STATUS_OK = 1;
    public static final int STATUS_PROTECTION_ACTIVE = STATUS_OK + 1;
    public static final int STATUS_BLOCKING_MODE = STATUS_OK + 2;
    public static final int STATUS_NOT_APPLICABLE = STATUS_OK + 3;
    /**
     * Key of the status entry.
     */
    public static final String KEY_STATUS = "Status";

    // Protect
    /**
     *
     * @return Map of status strings and identifiers for protection
     * setup details to be tracked.
     */
    java.util.Map protectionSetUpStatus();

    /**
     * Set this slot to protected.
     */
    void protectEquipment();

    /**
     *
     * @return Map of status strings and identifiers for protection
     * teardown details to be tracked.
     */
    java.util.Map protectionTearDownStatus();

    /**
     * Perform teardown, unprotection, of this slot.
     */
    void unprotectEquipment();

}
