package no.dravivio.mgt.notification.filter;

import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationType;

/**
 * Matches the protection\ switch notifications of objects with a given RID.
 */
public class ProtectionRIDFilter extends RIDFilter {

    static final long serialVersionUID = 12758204218288L;

    public ProtectionRIDFilter(RID rid) {
        super(rid);
    }

    public boolean match(Notification notif) {
        // RID matching runs only for NT_PROTECTION_SWITCH notifications; other types are rejected
        // first.
        return notif.getTypeId() == NotificationType.NT_PROTECTION_SWITCH && super.match(notif);
    }
}
