/*
 * Declares read-only Mo accessors for an equipment root's current IP, label and product name.
 */
package no.dravivio.im.tech.shelf;

import no.dravivio.mgt.Mo;

public interface EquipmentRootMBean extends Mo {
	public String getCurrentIP();
	public String getLabel();
	public String getProdName();

}
