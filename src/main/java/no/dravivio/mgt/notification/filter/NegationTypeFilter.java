package no.dravivio.mgt.notification.filter;

import no.dravivio.mgt.notification.Notification;

/**
 * Matches notifications of every type except the given one.
 */
public class NegationTypeFilter extends TypeFilter {

    static final long serialVersionUID = -4429610757370938118L;

    public NegationTypeFilter(int notificationType) {
        super(notificationType);
    }

    public boolean match(Notification notification) {
        // Inverts TypeFilter's result, so any notification TypeFilter rejects is matched here.
        return !super.match(notification);
    }
}
