package no.dravivio.mgt.notification;

/**
 * An EMS TMN event (object creation, deletion, attribute value change) with the originator that
 * caused it.
 */
public class TMNNotification extends Notification {
    static final long serialVersionUID = -7093542168209364811L;

    private int originator;

    public TMNNotification(int type, Object source, long seq) {
        // Without an originator, 0 is recorded.
        this(type, source, seq, 0);
    }

    public TMNNotification(int type, Object source, long seq, int originator) {
        super(type, source, seq);
        this.originator = originator;
    }

    public int getOriginator() {
        return originator;
    }
}
