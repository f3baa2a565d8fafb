package no.dravivio.mgt.notification;

/**
 * A system management notification: shutdown of the system, end of a session, notifications
 * dropped for a session, or lost connection. The number is the delay in seconds of a shutdown or
 * the count of dropped notifications.
 */
public class SysMgtNotification extends Notification {
    static final long serialVersionUID = 3178554860916357820L;

    /** The system shuts down in number seconds. */
    public static final int SYSTEM_SHUTDOWN = 1;
    /** The session was ended. */
    public static final int SESSION_SHUTDOWN = 2;
    /** number notifications were dropped for the session. */
    public static final int NOTIFICATIONS_DROPPED = 3;
    /** The connection to the server was lost. */
    public static final int CONNECTION_LOST = 4;

    private int mgtNotifType;
    /**
     * Stays 0 unless setNumber is called, so a shutdown without it reads "in 0 seconds".
     */
    private int number = 0;

    public SysMgtNotification(int mgtNotifType, Object source) {
        // The sequence number and timestamp are made at construction by createSeq and createTS,
        // not passed in.
        super(NotificationType.NT_SYS_MGT, source, createSeq(), createTS());
        this.mgtNotifType = mgtNotifType;
    }

    public int getMgtNotifType() {
        return mgtNotifType;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public String toString() {
        // Codes outside 1 to 4 fall to the default text, which shows the raw code.
        switch (mgtNotifType) {
        case SYSTEM_SHUTDOWN:
            return "Shutdown of " + getSource() + " in " + number + " seconds";
        case SESSION_SHUTDOWN:
            return "Session " + getSource() + " terminated";
        case NOTIFICATIONS_DROPPED:
            return number + " notifications dropped for session " + getSource();
        case CONNECTION_LOST:
            return "Connection lost to " + getSource();
        default:
            return "System management event " + mgtNotifType + " from " + getSource();
        }
    }
}
