package no.dravivio.client.gui.forms.elements;

/**
 * Cell value of the setup column of the IP interface table: the interface type with its address
 * and subnet mask.
 */
public class IpInterfaceTableSetup {

    private int type;
    private Object ip;
    private Object subnet;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getIp() {
        return ip;
    }

    public void setIp(Object ip) {
        this.ip = ip;
    }

    public Object getSubnet() {
        return subnet;
    }

    public void setSubnet(Object subnet) {
        this.subnet = subnet;
    }

    /**
     * Shown in the table as "address / mask".
     */
    public String toString() {
        return (ip != null ? ip.toString() : "") + " / " + (subnet != null ? subnet.toString() : "");
    }
}
