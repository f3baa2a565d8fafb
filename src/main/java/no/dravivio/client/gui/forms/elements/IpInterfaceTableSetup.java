package no.dravivio.client.gui.forms.elements;

/**
 * Cell value of the setup column of the IP interface table: the interface type with its address
 * and subnet mask.
 */
public class IpInterfaceTableSetup {

    private int type;
    private Object ip;
    private Object subnet;

    public void setType(int type) {
        this.type = type;
    }

    public void setIp(Object ip) {
        this.ip = ip;
    }

    public void setSubnet(Object subnet) {
        this.subnet = subnet;
    }

    /**
     * Shown in the table as "address / mask" for an IP interface (type 2).
     */
    public String toString() {
        // Any other type shows an empty cell.
        if (type != 2) {
            return "";
        }
        // A missing address or mask leaves its side empty; with both null the cell reads " / ".
        return (ip != null ? ip.toString() : "") + " / " + (subnet != null ? subnet.toString() : "");
    }
}
