/*
 * Passes a notification only when its managed element MOID equals the MOID given at construction.
 * A null MOID on either side rejects the notification.
 */
package no.dravivio.mgt.notification;

import no.dravivio.mgt.MOID;

public class ManagedElementFilter implements NotificationFilter {
    static final long   serialVersionUID = -1068982517732222889L;

    private MOID moid = null;

    public ManagedElementFilter(MOID meMoid) {
		moid = meMoid;
	}

    
    public boolean match (Notification notification) {
        if (this.moid == null) return false;
        
        MOID rootMoid = notification.getMeMoid();
        if (rootMoid == null) return false;
        
        return moid.equals(rootMoid);
    }
    
}
