/*
 * Extends the port contract with a getter for the port's interface index.
 */
package no.dravivio.im.tech.shelf;

public interface EthernetPortMBean extends PortMBean
{
    public Integer getIfIndex();
}
