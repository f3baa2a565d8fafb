package no.dravivio.mgt.notification;

import java.util.Map;

import no.dravivio.mgt.MOID;

/**
 * Is published when an event is sent from the
 * network elements.
 * <p>
 * The event will be asscociated whit an Instance of a managed element and we
 * advice using the
 * meMoid as notification object source. A EventNotification has to include at
 * least the
 * managed object source, and an eventId for correlation.
 * <p>
 * The additional notifications names are: ATTR_EVENT_ID Purpose: Event
 * correlation Type: String ATTR_EVENT_TYPE Purpose: Tag a type to the event e.g
 * TL1 event type Type: String ATTR_DESCRIPTION Purpose: Event formatted
 * description Type: String
 * <p>
 * AdditionNotificationValue: ATTR_NATIVE_VALUES Purpose: To be used to transfer
 * raw event data.
 */
public class EventNotification extends Notification {
    static final long   serialVersionUID   = -3434384502195941669L;

    /**
     * Key value - Purpose: Event correlation Type: String
     */
    public static final String ATTR_EVENT_ID = "EventId";
    /**
     * Key value Purpose: Tag a type to the event e.g TL1 event type Type: String
     */
    public static final String ATTR_EVENT_TYPE = "EventType";
    /** Key value Purpose: Event formatted description Type: String */
    public static final String ATTR_DESCRIPTION = "Description";
    /**
     * Key value Purpose: To be used to transfer raw event data.
     */
    public static final String ATTR_NATIVE_VALUES = "NativeValues";
    /**
     * Declared key with no use in this class.
     */
    public static final String ATTR_NATIVE_VALUES_EXT = "NativeValuesExt";
    /**Key value, to be used when transfer raw event data.*/
    public static final String NATIVE_VALUE_KEY = "NativeValues";
    /**
     * Null means no raw values; getMap then adds none.
     */
    private Map                nativeValues        = null;
    /**
     * The string fields start as "" rather than null, so getMap never puts a null for them unless
     * a setter was given null.
     */
    private String             eventId             = "";
    private String             eventType           = "";
    private String             description         = "";

    /**
     * Constructor with no time stamp given.
     *
     * @param source the event source
     * @param seq an identification of this event.
     */
    public EventNotification(MOID source, long seq) {
        // 9 is the notification type code passed to the superclass for event notifications.
        super(NotificationType.NT_EVENT, source, seq);
    }
    /**
     * Constructor
     *
     * @param source the event source
     * @param seq an identification of this event.
     * @param time a timestamp
     */
    public EventNotification(MOID source, long seq, long time) {
        super(NotificationType.NT_EVENT, source, seq, time);
    }

    /**
     * Get the source as a MOID
     *
     * @return A MOID representing the source of this notification
     */
    public MOID getMOID() {
        // The constructors take only a MOID, so this cast holds unless the source is replaced
        // later.
        return (MOID) getSource();
    }

    /**
     * Get the event id
     *
     * @return The event id of this notification
     */
    public String getEventId() {
        return eventId;
    }

    /*
     * Get the Event Type
     */
    public String getEventType() {
        return eventType;
    }

    /** Get the Decription */
    public String getDescription() {
        return description;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Set the native values
     */
    public void setNativeValues(Map values) {
        this.nativeValues = values;
    }

    /**
     * Get the native values
     */
    public Map getNativeValues() {
        return nativeValues;
    }
    
    /**
     * Adds the event fields to the superclass map, then copies in the native values; a native
     * entry whose key matches EventId, EventType or Description replaces the field value.
     */
    protected Map getMap() {
        Map map = super.getMap  ();
        map.put(ATTR_EVENT_ID, getEventId());
        map.put(ATTR_EVENT_TYPE, getEventType());
        map.put(ATTR_DESCRIPTION, getDescription());
        if (this.nativeValues != null) {
            map.putAll(nativeValues);
        }
        return map;
    }
}
