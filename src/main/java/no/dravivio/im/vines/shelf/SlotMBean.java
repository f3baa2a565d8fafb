/*
 * Declares attribute name constants (implicitly public, static and final) and changeExpectedMode
 * on top of ModuleProtectionMBean; ATTR_EXPMODE and ATTR_SDH_RATE hold the same strings as Slot's
 * constants.
 */
package no.dravivio.im.vines.shelf;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.slot.ModuleProtectionMBean;

public interface SlotMBean extends ModuleProtectionMBean {
    final static String ATTR_EXPMODE = "ExpectedMode";
    final static String ATTR_ALARM_REPORT = "AlarmReporting";
    final static String ATTR_PROTECTION = "SlotProtection";
    final static String ATTR_SDH_RATE = "SdhRate";
    final static String ATTR_PROTECTIONOP = "ProtectionOperation";
    public final static String ATTR_PROTECTIONROLE  = "ProtectionRole";
    final static String ENUM_NA = "NAEnum";
    final static String ATTR_INSTALLED_MODULE = "InstalledModule";

    void changeExpectedMode( AxxEnum mode, Boolean force );

}
