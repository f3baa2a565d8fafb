package no.dravivio.mgt.notification;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import no.dravivio.common.eventsynch.Syncable;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * A notification (trap) used by the management applications. The notification contains the standard
 * trap information such as event time stamp, event source, notification type, notification id.
 * 
 */
public class Notification extends EventObject implements Cloneable, Map, Syncable {
    static final long serialVersionUID = 5246376956703365082L;

    private static SequenceNumberGenerator seqGen = SequenceNumberGenerator.getInstance();

    public static final String ATTR_SEQID = "Id";
    public static final String ATTR_SCM = "SCM";
    public static final String ATTR_SOURCE = "Source";
    public static final String ATTR_SOURCE_CLASS = "Source_Class";
    public static final String ATTR_SOURCE_OID = "Source_Oid";
    public static final String ATTR_SOURCE_RID = "Source_Rid";
    public static final String ATTR_ADDITIONAL_TEXT = "AddTxt";
    public static final String ATTR_EMS_TIME = "EmsTime";
    public static final String ATTR_EMS_TIME_LABEL = "EmsTimeLabel";
    public static final String ATTR_NE_TIME = "NeTime";
    public static final String ATTR_NE_TIME_LABEL = "NeTimeLabel";
    public static final String ATTR_NE_SEQID = "NeSeq";
    public static final String ATTR_NE_MOID = "NE";
    public static final String ATTR_NE_MOID_CLASS = "NE_Class";
    public static final String ATTR_NE_MOID_OID = "NE_Oid";
    public static final String ATTR_NE_MOID_RID = "NE_Rid";
    public static final String ATTR_SUPPRESSED = "Supr";
    public static final String ATTR_NOTIF_TYPE = "Type";
    public static final String ATTR_DEFINED_AGGR = "DefAggr";
    public static final String ATTR_REF = "Ref";

    /**
     * Notification number type new (alarm type).
     */
    public static final int NEW = 0;

    /**
     * Notification number type update (alarm type).
     */
    public static final int UPDATED = 1;

    /**
     * Notification number type removed (alarm type).
     */
    public static final int REMOVED = 2;

    private int type;
    private long sequenceNumber;
    private long neSequenceNumber = -1;
    private long neTimeStamp;
    private long emsTimeStamp;
    private int scm = 0; // state change mode (none, attr mod, state mod)
    private transient boolean suppressed = false;
    protected Object source = null;
    protected MOID meMOID = null;
    private String additionalText = "";
    private AttributeList additionalInfo = null;
    private MOID definedAggregation = null;
    private MOID reference = null;
    /**
     * Lazily built view of the notification's fields, backing the Map methods. It is transient, so
     * it is rebuilt on first access after deserialization.
     */
    protected transient Map<String, Object> notifMap = null;
    /**
     * Cached result of the key factory. It is transient, so it is recomputed after
     * deserialization.
     */
    private transient Object notifInstanceKey = null;
    
    private Object context = null;

    /**
     * @param type
     * @param source
     * @param seq
     */
    public Notification(int type, Object source, long seq) {
        this(type, source, seq, 0);
    }

    /**
     * Class constructor.
     * 
     * @param type
     *            Notification type.
     * @param source
     *            Notification producer.
     * @param seq
     *            Notification sequence number.
     * @param ts
     *            NE time stamp
     */
    public Notification(int type, Object source, long seq, long ts) {
        super(source);
        this.source = source;
        this.type = type;
        this.sequenceNumber = seq;
        // Unlike setEmsTimeStamp, this value is not rounded to the second.
        this.emsTimeStamp = new Date().getTime();
        // Also not rounded here; only setNeTimeStamp rounds.
        this.neTimeStamp = ts;
        
        // Captures the creating thread's context. A notification built on a thread with no context
        // gets null.
        setContext(NotificationContext.getContext());
    }

    @Override
    public Object clone() {
        try {
            // Shallow copy. The clone shares additionalInfo and the MOIDs with the original, but
            // gets its own copy of notifMap, so Map puts on one are not visible on the other.
            Notification clone = (Notification) super.clone();
            if (notifMap != null) {
                synchronized (notifMap) {
                    clone.notifMap = Collections.synchronizedMap(new HashMap<String, Object>(notifMap));
                }
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Returns an object identifying this notification instance, i.e. the same instance should be
     * returned for different instances of the same notification (i.e. aggregated notifications)
     * 
     * @return the instance id or null
     */
    public Object getNotificationInstanceId() {
        // A null key from the factory is not cached, so the factory is asked again on every call
        // until it returns non-null.
        if (notifInstanceKey == null) {
            NotifInstanceKeyFactory keyFactory = AlarmNotificationFactory.getNotifInstanceKeyFactory();
            if (keyFactory != null) {
                this.notifInstanceKey = keyFactory.createKey(this);
            }
        }

        return notifInstanceKey;
    }

    /**
     * Set sequence number.
     * 
     * @param sequenceNumber
     *            the sequence number to set. <b>Be careful using this method, as it will make the
     *            notification non-distinct as a notification</b>
     */
    public void setSequenceNumber(long sequenceNumber) {
        clearNotifMap();

        this.sequenceNumber = sequenceNumber;
    }

    /**
     * Get notification type.
     * 
     * @return Notification type.
     */
    public String getType() {
        return NotificationType.getType(type);
    }

    /**
     * Get notification type id.
     * 
     * @return the id of the notification type.
     * @see NotificationType
     * @see #getType()
     */
    public int getTypeId() {
        return this.type;
    }

    /**
     * Sets the notification type id.
     * 
     * @param type
     *            the new type.
     * @see #getTypeId()
     */
    public void setTypeId(int type) {
        clearNotifMap();

        this.type = type;
    }

    /**
     * Get the source from whom the notification was emitted.
     * 
     * @return The object on which the notification occurred.
     */
    @Override
    public Object getSource() {
        return source;
    }

    /**
     * Get the sequence number.
     * 
     * @return The notification sequence number.
     */
    public long getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Get the NE sequence number.
     * 
     * @return The notification NE sequence number.
     */
    public long getNeSequenceNumber() {
        return neSequenceNumber;
    }

    /**
     * Set the NE sequence number.
     * 
     * @param seq
     */
    public void setNeSequenceNumber(long seq) {
        // Every setter that changes a value exposed by getMap drops the cached map, so the next
        // Map access rebuilds it from the fields. Entries added through put or putAll are lost at
        // that point.
        clearNotifMap();

        this.neSequenceNumber = seq;
    }

    /**
     * Get the NE time of event.
     * 
     * @return The NE time stamp.
     */
    public long getNeTimeStamp() {
        return neTimeStamp;
    }

    /**
     * Get the ManagedEntity from which this notification was sent.
     * 
     * @return the ManagedEntity.
     */
    public MOID getMeMoid() {
        return meMOID;
    }

    public void setMeMoid(MOID m) {
        clearNotifMap();

        meMOID = m;
    }

    public MOID getDefinedAggregation() {
        return definedAggregation;
    }

    public void setDefinedAggregation(MOID moid) {
        clearNotifMap();

        this.definedAggregation = moid;
    }

    /**
     * Get the time of the event as it is known on the ems system (will be different from the NE
     * time when synchronized)
     * 
     * @return the time of the event in ems time (milliseconds since epoch).
     */
    public long getEmsTimeStamp() {
        return emsTimeStamp;
    }

    /**
     * Get additional text contained in this notification.
     * 
     * @return additional text contained in this notification.
     */
    public String getAdditionalText() {
        return additionalText;
    }

    /**
     * Set additional text.
     * 
     * @param text
     */
    public void setAdditionalText(String text) {
        clearNotifMap();

        this.additionalText = text;
    }

    /**
     * Set the EMS time stamp, rounded to the nearest second.
     * 
     * @param time
     *            The time to set.
     */
    public void setEmsTimeStamp(long time) {
        clearNotifMap();

        // For example, 1499 ms is stored as 1000 and 1500 ms as 2000. Negative times are truncated
        // toward zero after the shift, so they do not round symmetrically.
        this.emsTimeStamp = roundToNearestSecond(time);
    }
    
    protected long roundToNearestSecond(long time) {
    	// Adding half a second before the integer division turns truncation into round-half-up for
    	// non-negative times.
    	time += 500;
        time /= 1000;
        time *= 1000;
        
        return time;
    }

    /**
     * Set the NE time stamp, rounded to the nearest second.
     * 
     * @param time
     *            The time to set.
     */
    public void setNeTimeStamp(long time) {
        clearNotifMap();

        this.neTimeStamp = roundToNearestSecond(time);
    }

    protected Map<String, Object> getMap() {
        // Built fresh on each call. Neither the NE sequence number nor the scm value is included,
        // even though their setters clear the cache.
        Map<String, Object> notifMap = Collections.synchronizedMap(new HashMap<String, Object>());

        notifMap.put(ATTR_ADDITIONAL_TEXT, additionalText);
        notifMap.put(ATTR_SOURCE, getSource());
        notifMap.put(ATTR_NE_MOID, meMOID);
        notifMap.put(ATTR_EMS_TIME, new Date(emsTimeStamp));
        notifMap.put(ATTR_NE_TIME, new Date(neTimeStamp));
        notifMap.put(ATTR_SEQID, new Long(sequenceNumber));
        // The int type id is stored boxed as a Long.
        notifMap.put(ATTR_NOTIF_TYPE, new Long(type));
        notifMap.put(ATTR_DEFINED_AGGR, definedAggregation);

        return notifMap;
    }

    public int getSCM() {
        return scm;
    }

    /**
     * NotificationProcessor may call this setter.
     * 
     * @param scm
     */
    public void setSCM(int scm) {
        // Only modes 0, 1 and 2 are accepted; anything else is rejected before the field is
        // changed.
        if (scm != NEW && scm != UPDATED && scm != REMOVED) {
            throw new IllegalArgumentException("Invalid state change mode value " + scm);
        }

        this.scm = scm;
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    /**
     * NotificationProcessor may use this method to flag notification as suppressed.
     * 
     * @param b
     */
    public void setSuppressed(boolean b) {
        this.suppressed = b;
    }

    static protected long createTS() {
        return System.currentTimeMillis();
    }

    static protected long createSeq() {
        return seqGen.getSequnceNumber();
    }

    public int size() {
        ensureNotifMapInited();

        return notifMap.size();
    }

    protected final void ensureNotifMapInited() {
        if (notifMap == null) {
            notifMap = getMap();
        }
    }

    protected final void clearNotifMap() {
        notifMap = null;
    }

    public void clear() {
        // The fixed fields cannot be removed as a whole, so clearing is refused. Single keys can
        // still be removed through remove.
        throw new UnsupportedOperationException();
    }

    public boolean isEmpty() {
        // Always false, without building the map, because getMap always puts at least eight keys.
        return false;
    }

    public boolean containsKey(Object key) {
        ensureNotifMapInited();

        return notifMap.containsKey(key);
    }

    public boolean containsValue(Object value) {
        ensureNotifMapInited();

        return notifMap.containsValue(value);
    }

    public Collection<Object> values() {
        ensureNotifMapInited();

        return notifMap.values();
    }

    public void putAll(Map t) {
        ensureNotifMapInited();

        notifMap.putAll(t);
    }

    public Set entrySet() {
        ensureNotifMapInited();

        return notifMap.entrySet();
    }

    public Set<String> keySet() {
        ensureNotifMapInited();

        return notifMap.keySet();
    }

    public Object get(Object key) {
        ensureNotifMapInited();

        return notifMap.get(key);
    }

    public Object remove(Object key) {
        ensureNotifMapInited();

        return notifMap.remove(key);
    }

    public Object put(Object key, Object value) {
        ensureNotifMapInited();

        // Keys must be Strings; any other key type throws ClassCastException.
        return notifMap.put((String) key, value);
    }

    /**
     * Adds additonal notification specific information to the notification.
     * 
     * @param info
     */
    public void addAdditionalInfo(AttributeList info) {
        if (info != null) {
            if (additionalInfo == null) {
                additionalInfo = new AttributeList();
            }

            // Accumulates across calls rather than replacing. A null argument is ignored and does
            // not create the list.
            additionalInfo.addAll(info);
        }
    }

    /**
     * Returns notification specific additional information. If {@code null} is returned no
     * additional information was available.
     * <p>
     * <b>Do not modify the returned attribute list!</b>
     * 
     * @return the additional notification information.
     */
    public AttributeList getAdditionalInfo() {
        return additionalInfo;
    }

    public Object getContext() {
        return context;
    }

    public void setContext(Object context) {
        this.context = context;
    }

    public MOID getReference() {
        return reference;
    }

    /**
     * Does not clear the cached map, because the reference is not part of getMap.
     */
    public void setReference(MOID moid) {
        this.reference = moid;
    }
}
