package no.dravivio.mgt.notification;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import no.dravivio.mgt.MOID;

public class MgtInfo implements Serializable, Cloneable {

    static final long serialVersionUID = 2417300200367671141L;

    public static final int MGTMODE_CRAFT = 0;
    public static final int MGTMODE_TMN = 1;

    public static final String ATTR_ACK_TIME = "AckTime";
    public static final String ATTR_ACK_TIME_LABEL = "AckTimeLabel";
    public static final String ATTR_ACK_SIGN = "AckSign";
    public static final String ATTR_ACKED = "Acked";
    public static final String ATTR_DURATION = "Duration";
    public static final String ATTR_COMMENT = "Comments";
    public static final String ATTR_NUM_UPDATED = "NumUpdated";
    public static final String ATTR_SYNCHRONIZED = "Synch";
    public static final String ATTR_LINK = "Link";
    public static final String ATTR_LINK_CLASS = "Link_Class";
    public static final String ATTR_LINK_OID = "Link_Oid";
    public static final String ATTR_LINK_RID = "Link_Rid";
    public static final String ATTR_ADJNE = "AdjacentNe";
    public static final String ATTR_ADJNE_CLASS = "AdjNE_Class";
    public static final String ATTR_ADJNE_OID = "AdjNE_Oid";
    public static final String ATTR_ADJNE_RID = "AdjNE_Rid";

    /**
     * Process-wide default mode. Changing it affects only MgtInfo instances created afterwards,
     * because each one copies it into its own field at construction.
     */
    private static int MGTMODE = MGTMODE_TMN;

    /**
     * Captured once at construction, so setManagementMode never changes an existing instance's
     * mode, and clones keep their source's mode.
     */
    private int mode = MGTMODE; // copied at creation time
    private long ackTime = 0;
    private Duration duration = new Duration(0);
    private String ackSign = "";
    private String comment = "";
    private boolean acked = false;
    private int numUpdated = 0;
    private boolean synched = false;
    private MOID link = null;

    public static final int LOG = 0;
    public static final int LOG_ONLY = 1;
    public static final int NO_LOG = 2;

    private int alarmLogInfo = LOG;
    private MOID adjacentNe;

    /**
     * Set management mode.
     */
    public static void setManagementMode(int mode) {
        MGTMODE = mode;
    }

    /**
     * Get management mode.
     */
    public static int getManagementMode() {
        return MGTMODE;
    }
    
    @Override
    public Object clone() {
        MgtInfo clone = null;
        
        try {
            // Shallow copy: the clone shares the Duration and MOID references with the original,
            // while the primitives and strings are copied.
            clone = (MgtInfo) super.clone();
        } catch (CloneNotSupportedException e) {
        /* should not occure */
        }
        return clone;
    }

    /**
     * Add management data to a data map.
     * 
     * @param map
     */
    public void addManagementData(Map map) {
        // Acknowledgement fields are published only in TMN mode. In craft mode the map gets no ack
        // sign, ack time, acked flag or comment entries.
        if (mode == MGTMODE_TMN) {
            map.put(ATTR_ACK_SIGN, ackSign);
            // ackTime is 0 until set, so an unacknowledged entry carries the epoch date rather
            // than null.
            map.put(ATTR_ACK_TIME, new Date(ackTime));
            map.put(ATTR_ACKED, Boolean.valueOf(acked));
            map.put(ATTR_COMMENT, comment);
        }
        map.put(ATTR_DURATION, duration);
        // Boxed as Long, not Integer, even though the field is an int. Readers of the map must
        // cast to Long.
        map.put(ATTR_NUM_UPDATED, new Long(numUpdated));
        // Link and adjacent NE are put even when null, so the keys are always present in the map.
        map.put(ATTR_LINK, link);
        map.put(ATTR_ADJNE, adjacentNe);
        
    }
    
    /**
     * Get acknowledgement signature.
     * 
     * @return Acknowledgement signature.
     */
    public String getAckSign() {
        return ackSign;
    }

    /**
     * Get acknowledgement time.
     * 
     * @return Acknowledgement time.
     */
    public long getAckTime() {
        return ackTime;
    }

    /**
     * Get acknowledgement comment.
     * 
     * @return Acknowledgement comment.
     */
    public String getComment() {
        return comment;
    }

    /**
     * Get duration.
     * 
     * @return Alarm duration.
     */
    public Duration getDuration() {
        return duration;
    }

    /**
     * Set acknowledgement signature.
     * 
     * @param ackSign
     */
    public void setAckSign(String ackSign) {
        this.ackSign = ackSign;
    }

    /**
     * Set acknowledgement time.
     * 
     * @param ackTime
     */
    public void setAckTime(long ackTime) {
        this.ackTime = ackTime;
    }

    /**
     * Set acknowledgement comment.
     * 
     * @param comment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Set duration.
     * 
     * @param duration
     */
    public void setDuration(long duration) {
        // Replaces the Duration object instead of mutating it, so a clone that shares the old
        // Duration is not affected.
        this.duration = new Duration(duration);
    }

    /**
     * Acknowledged?
     * 
     * @return Alarm acknowledged.
     */
    public boolean isAcked() {
        return acked;
    }

    /**
     * Acknowledged?
     * 
     * @param b
     */
    public void setAcked(boolean b) {
        acked = b;
    }

    /**
     * Get number of times this notification has been updated (deduplicated or
     * identified as related to other notifications)
     * 
     * @return number of updates
     */
    public int getNumUpdated() {
        return numUpdated;
    }

    /**
     * Set number of times this notification has been updated (deduplicated or
     * identified as related to other notifications)
     * 
     * @param i
     */
    public void setNumUpdated(int i) {
        numUpdated = i;
    }

    public void setSynchronized(boolean synched) {
        this.synched = synched;
    }

    /**
     * @return True if this notification has been synchronized
     */
    public boolean isSynchronized() {
        return synched;
    }

    public int getAlarmLogInfo() {
        return this.alarmLogInfo;
    }

    public void setAlarmLogInfo(int log) {
        this.alarmLogInfo = log;
    }

    /**
     * @return Returns the link.
     */
    public MOID getLink() {
        return link;
    }

    /**
     * @param link The link to set.
     */
    public void setLink(MOID link) {
        this.link = link;
    }

    /**
     * @param adjacentNe
     */
    public void setAdjacentNe(MOID adjacentNe) {
        this.adjacentNe = adjacentNe;
    }

    /**
     *@return adjacent network element
     */
    public MOID getAdjacantNe() {
        return adjacentNe;
    }
}
