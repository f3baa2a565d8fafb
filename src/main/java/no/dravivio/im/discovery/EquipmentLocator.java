/*
 * Keeps a two-way index between equipment root MOIDs and property/value pairs. Each change updates
 * both maps inside synchronized methods, so lookups by equipment and by property stay consistent.
 * getEquipments answers "which roots have this property value", and getProperties answers "which
 * values of this property does this root have".
 */
package no.dravivio.im.discovery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import no.dravivio.common.DoubleKeyMultiMap;
import no.dravivio.common.Logger;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;

public class EquipmentLocator extends DefaultDynamicMBean implements EquipmentLocatorMBean {

    private static Logger log = Logger.getLogger();
    /**
     * Indexed by equipment root, then property, giving that root's values.
     */
    private DoubleKeyMultiMap equipmentMap = new DoubleKeyMultiMap();
    /**
     * Indexed by property, then value, giving the roots that hold it; it mirrors equipmentMap.
     */
    private DoubleKeyMultiMap propertyMap = new DoubleKeyMultiMap();

    
    public EquipmentLocator(MBeanInfo info) {
        super(info);
    }

    public synchronized void addProperty(String property, Object value, MOID equipmentRoot) {
        if (log.isDebugEnabled()) {
            log.debug("addProperty:"+property+":"+value+":"+equipmentRoot);
        }
        // Both maps must always be written together, or the two lookup directions drift apart.
        equipmentMap.put(equipmentRoot, property, value);
        propertyMap.put(property, value, equipmentRoot);
    }

    public synchronized void removeProperty(String property, Object value, MOID equipmentRoot) {
        if (log.isDebugEnabled()) {
            log.debug("removeProperty:"+property+":"+value+":"+equipmentRoot);
        }
        equipmentMap.remove(equipmentRoot, property, value);
        propertyMap.remove(property, value, equipmentRoot);
    }

    public synchronized void removeEquipment(MOID equipmentRoot) {
        if (log.isDebugEnabled()) {
            log.debug("removeEquipment:"+equipmentRoot);
        }
        Map props = equipmentMap.get(equipmentRoot);        
        // A root with no recorded properties has nothing to remove in either map.
        if (props == null) {
            return ;
        }        
        Iterator iter = props.keySet().iterator();
        while(iter.hasNext()) {
            Object property = iter.next();
            Map valueMap = propertyMap.get(property);
            if (valueMap != null) {
                // Iterate over a copy, since entries are removed from the map
                Map copy = new HashMap(valueMap);
                Iterator copyIterator = copy.keySet().iterator();
                while(copyIterator.hasNext()) {
                    Object ipvalue = copyIterator.next();
                    // Every value of the property is tried, not only this root's own values, so
                    // the root is dropped wherever it appears under that property.
                    propertyMap.remove(property, ipvalue, equipmentRoot);
                }
            }
        }
        // The root's own entry goes last, after its properties were read from it.
        equipmentMap.remove(equipmentRoot);
    }
    
    public synchronized MOIDList getEquipments(String property, Object value) {
        // A fresh list is always returned, empty when no root matches.
        MOIDList list = new MOIDList();
        Set values = propertyMap.get(property, value);
        if (values != null) {
            list.addAll(values);
        }
        return list;
            
    }
    
    public synchronized Set getProperties(MOID equipmentRoot, String property) {
        // The set comes straight from equipmentMap.
        return equipmentMap.get(equipmentRoot, property);
    }
}
