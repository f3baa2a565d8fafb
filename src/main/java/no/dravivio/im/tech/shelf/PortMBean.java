/*
 * Declares Mo getters for the slot number and port number that locate a port.
 */
package no.dravivio.im.tech.shelf;

import no.dravivio.mgt.Mo;

public interface PortMBean extends Mo {

	public Integer getSlotNumber(); 
	public Integer getPortNumber(); 
}
