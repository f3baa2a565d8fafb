/*
 * Supplies the AXXCraft MBean's name and description, leaving the remaining MBeanInfo fields null.
 */
package no.dravivio.im;

import no.dravivio.mgt.MBeanInfo;

public class AXXCraftMBeanInfo extends MBeanInfo {
    /**
     * Constructor for MBeanInfo
     */
    public AXXCraftMBeanInfo() {
        super("AXXCraft", "Information on the management interface of the MBean", null, null, null, null);
    }
}
