/*
 * Device status notification of type NT_DEVICE_STATUS for a MOID source, carrying arbitrary
 * key/value details added with addInfo. getMap publishes these details alongside the base entries,
 * and toString lists only the details.
 */
package no.dravivio.mgt.notification;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import no.dravivio.mgt.MOID;

public class DeviceStatusNotification extends Notification {
    static final long serialVersionUID = -3449839994727563501L;

    /**
     * Free-form details keyed by name; adding a repeated key replaces the earlier value.
     */
    private HashMap infoHolder = new HashMap();

    public DeviceStatusNotification(MOID source, long seq) {
        super(NotificationType.NT_DEVICE_STATUS, source, seq);
    }

    public void addInfo(String key, Object info) {
        infoHolder.put(key, info);
    }

    /**
     * Details are added after the base map, so an info key equal to a base key replaces that
     * value.
     */
    public Map getMap() {
        Map retval = super.getMap();
        retval.putAll(infoHolder);
        return retval;
    }

    /**
     * Lines follow HashMap iteration order, which is not insertion order.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("DeviceStatusNotification:\n");
        Set keys = infoHolder.keySet();
        for (Iterator iter = keys.iterator(); iter.hasNext();) {
            Object key = iter.next();
            buffer.append("  ");
            buffer.append(key);
            buffer.append(": ");
            buffer.append(infoHolder.get(key));
            buffer.append("\n");
        }

        return buffer.toString();
    }
}
