/*
 * MBean interface for the equipment index: add or remove one property value per equipment root,
 * remove a whole root, and look up roots by value or values by root.
 */
package no.dravivio.im.discovery;

import java.util.Set;

import no.dravivio.mgt.MBean;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;

public interface EquipmentLocatorMBean extends MBean {

    void addProperty(String property, Object value, MOID equipmentRoot);
    void removeProperty(String property, Object value, MOID equipmentRoot);
    void removeEquipment(MOID equipmentRoot);
    MOIDList getEquipments(String property, Object value);
    Set getProperties(MOID equipmentRoot, String property);
}
