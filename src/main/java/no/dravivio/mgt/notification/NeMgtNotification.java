package no.dravivio.mgt.notification;

import no.dravivio.mgt.MOID;

/**
 * A notification (trap) used by the management applications. The notification can be
 * used to inform about temporary communication problems, reboot of a NE etc.
 * 
 */
public class NeMgtNotification extends Notification {
	static final long serialVersionUID = -5582208570258670090L;

    /**
     * NE disconnected type
     */
    public static final int NE_CONNECTION_LOST = 1;
    /**
     * NE connected type
     */
    public static final int NE_CONNECTION_OK = 2;
    /**
     * NE reset type
     */
    public static final int NE_RESTARTED = 3;
    /**
     * NE alarm resynchronization started type
     */
    public static final int NE_ALARMRESYNCH_START = 4;
    /**
     * NE alarm resynchronization ended type
     */
    public static final int NE_ALARMRESYNCH_END = 5;
    /**
     * Network element managed
     */
    public static final int NE_MANAGED = 6;
    /**
     * Network element unmanaged
     */
    public static final int NE_UNMANAGED = 7;
    /**
     * Network element starting initialization
     */
    public static final int NE_START_INIT = 8;
    /**
     * Network element initialization finished
     */
    public static final int NE_END_INIT = 9;

    /**
     * Authentication with Network element have failed
     */
    public static final int NE_AUTHENTICATION_FAILED = 12;

    /**
     * NE entered domain (sub network).
     */
    public static final int NE_ENTERED_DOMAIN = 10;

    /**
     * NE left domain (sub network).
     */
    public static final int NE_LEFT_DOMAIN = 11;

    private int mgtNotifType;
    private boolean relatedToReboot = false;
    private boolean noifLogsCleared = false;
    private MOID parent;
    private String eqType;
    
    /**
     * Package-visible rather than private, so classes in the same package can set it directly
     * without going through setInit.
     */
    boolean init = false;

    /**
     * Class constructor.
     * 
     * @param neMgtType
     *            Notification type.
     * @param source
     *            Notification producer.
     */
    public NeMgtNotification(int neMgtType, Object source) {
        // The type id 22 is fixed for every NE management notification. The specific event kind
        // lives in mgtNotifType, not in the base type.
        super(NotificationType.NT_NE_MGT, source, createSeq(), createTS());
        mgtNotifType = neMgtType;
    }

    /**
     * Class constructor.
     * 
     * @param neMgtType
     *            Notification type.
     * @param init
     * 			  Is init notification
     * @param source
     *            Notification producer.
     */
    public NeMgtNotification(int neMgtType, boolean init, Object source) {
        // Delegates so that the sequence number and timestamp are generated exactly as in the
        // two-argument constructor before the init flag is applied.
        this(neMgtType, source);
        this.init = init;
    }
    
    /**
     * Class constructor.
     * 
     * @param neMgtType
     *            Notification type.
     * @param source
     *            Notification producer.
     * @param seq
     *            Sequence number.
     * @param ts
     *            NE time stamp.
     */
    public NeMgtNotification(int neMgtType, Object source, long seq, long ts) {
        // Unlike the other constructors, this one takes a caller-supplied sequence number and NE
        // timestamp and generates neither.
        super(NotificationType.NT_NE_MGT, source, seq, ts);
        mgtNotifType = neMgtType;
    }

    /**
     * Get NE management notification type.
     * 
     * @return NE management notification type.
     */
    public int getMgtNotifType() {
        return mgtNotifType;
    }

    /**
     * Is this notification related to a reboot
     * 
     * @return true or false
     */
    public boolean isRebootRelated() {
        return relatedToReboot;
    }

    /**
     * Set reboot related boolean
     * 
     * @param isRelated
     */
    public void setRebootRelated(boolean isRelated) {
        relatedToReboot = isRelated;
    }

    /**
     * @return true or false
     */
    public boolean isNotificationLogsCleared() {
        return noifLogsCleared;
    }

    /**
     * @param isCleared
     */
    public void setNotificationLogsCleared(boolean isCleared) {
        noifLogsCleared = isCleared;
    }

    /**
     * Get string representation of notification.
     * 
     * @return String representation of notification.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(this.getMeMoid());
        sb.append(" - ");
        // The case labels must track the type constants above. Any value without a case, including
        // 12 before its case was listed, would print "Unknown event!".
        switch (mgtNotifType) {
        case NE_CONNECTION_LOST:
            sb.append("Connection Lost");
            break;
        case NE_CONNECTION_OK:
            sb.append("Connection OK");
            break;
        case NE_RESTARTED:
            sb.append("Device rebooted");
            break;
        case NE_ALARMRESYNCH_START:
            sb.append("Alarm Resynch Start");
            break;
        case NE_ALARMRESYNCH_END:
            sb.append("Alarm Resynch End");
            break;
        case NE_MANAGED:
            sb.append("Ne Managed");
            break;
        case NE_UNMANAGED:
            sb.append("Ne Unmanaged");
            break;
        case NE_START_INIT:
            sb.append("Ne Init Started");
            break;
        case NE_END_INIT:
            sb.append("Ne Init Ended");
            break;
        case NE_ENTERED_DOMAIN:
            sb.append("Ne Added to Domain");
            break;
        case NE_LEFT_DOMAIN:
            sb.append("Ne Removed from Domain");
            break;
        case NE_AUTHENTICATION_FAILED:
            sb.append("Autentication failed");
            break;
        default:
            sb.append("Unknown event!");
            break;
        }
        long neTS = this.getNeTimeStamp();
        long emsTS = this.getEmsTimeStamp();
        // A zero or negative timestamp is treated as unset and left out of the text.
        if (neTS > 0) {
            sb.append(" neTS=" + neTS);
        }
        if (emsTS > 0) {
            sb.append(" emsTS=" + emsTS);
        }
        if (relatedToReboot) {
            sb.append(" reboot related");
        }
        return sb.toString();
    }
   
    /**
     * @return The parent 
     */
    public MOID getParent() {
        return parent;
    }
    
    /**
     * Set the parent of the network element the Notification applies to
     * @param parent
     */
    public void setParent(MOID parent) {
        this.parent = parent;
    }
    
    /**
     * Get the equipment type of the network element the notification applies to
     * @return the equipment type
     */
    public String getEqType() {
        return eqType;
    }
    
    /**
     * Set the equipment type of the network element the notification applies to
     * @param type
     */
    public void setEqType(String type) {
        this.eqType = type;
    }
    
    /**
     * @return true if this is an init notification
     */
    public boolean isInit() {
        return init;
    }
    
    /**
     * Set that this is an init notification
     * @param init
     */
    public void setInit(boolean init) {
        this.init = init;
    }
    
}
