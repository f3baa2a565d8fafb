/*
 * Holds constants shared by implementing classes such as TechLookup: fully qualified class names
 * that serve as class filters in management-server queries, and equipment identity strings for the
 * VC-12, VC-3 and VC-4 variants.
 */
package no.dravivio.im.tech;

public interface IMC
{
    /**
     * Classnames
     */
    public static final String CN_EQROOT = "no.dravivio.im.tech.shelf.EquipmentRoot";
    public static final String CN_DEVICE = "no.dravivio.im.tech.device.Device";
    public static final String CN_BRIDGE = "no.dravivio.im.tech.bridge.Bridge";
    public static final String CN_SHELF = "no.dravivio.im.tech.shelf.Shelf";
    public static final String CN_SLOT = "no.dravivio.im.tech.shelf.Slot";
    /**
     * TechLookup appends MBean to these names to load the proxy interface, so each one needs a
     * matching interface, for example no.dravivio.im.tech.shelf.PortMBean for CN_PORT.
     */
    public static final String CN_PORT = "no.dravivio.im.tech.shelf.Port";
    public static final String CN_PORTGROUP = "no.dravivio.im.tech.shelf.PortGroup";
    public static final String CN_ETHERNET_PORT = "no.dravivio.im.tech.shelf.EthernetPort";


    /**
     * Equipment identity
     */
    public static final String EID_VCAT_VC12 = "VCAT_VC-12";
    public static final String EID_VCAT_VC3 = "VCAT_VC-3";
    public static final String EID_VCAT_VC4 = "VCAT_VC-4";


    /**
     * Security
     */
    public static final String CN_USER = "no.dravivio.im.tech.security.User";
    public static final String CN_USER_MANAGEMENT = "no.dravivio.im.tech.security.UserManagement";
}
