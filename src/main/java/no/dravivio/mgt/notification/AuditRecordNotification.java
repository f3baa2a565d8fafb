/*
 * Audit notification of type NT_AUDIT that records a user, an attributes text, a
 * security-violation flag and either a classic or a metro layout. getMap builds the published map.
 * The metro variant starts from an empty map and adds id, NE time, source, operation, invoke name
 * and an IPAddress location. The classic variant starts from the base map, removes Type, NeTime,
 * DefAggr and AddTxt, and adds action, function and message. Most setters null the inherited
 * notifMap before storing.
 */
package no.dravivio.mgt.notification;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.MOID;

public class AuditRecordNotification extends Notification {
    static final long serialVersionUID = -4011125491605347868L;

    public static final String ATTR_ACTION = "Action";
    public static final String ATTR_FUNCTION = "Function";
    public static final String ATTR_USER = "UserId";
    public static final String ATTR_ATTRUBUTES = "Attributes";
    public static final String ATTR_MESSAGE = "Message";
    public static final String ATTR_SECVIOLATION = "SecurityViolation";
    public static final String ATTR_LOCATION = "Location";
    public static final String ATTR_OPERATION = "Operation";
    public static final String ATTR_INVOKENAME = "InvokeName";

    /**
     * Resolved once by reflection, so this class has no compile-time dependency on IPAddress. If
     * the class or its String constructor is absent, the field stays null and the stack trace is
     * printed.
     */
    private static Constructor ipAddrConstructor = null;
    
    static {
        try {
            Class cls = Class.forName("no.dravivio.im.common.IPAddress");
            Class[] argsClass = new Class[] {String.class};
            ipAddrConstructor = cls.getConstructor(argsClass);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String function;
    private int action;
    private String user;
    private String attributes;
    private String message;
    private boolean securityViolation;
    private String location;
    private AxxEnum operation;
    private String invokeName;   
    /**
     * Set only by a constructor; it selects which of the two map layouts getMap produces.
     */
    private boolean isMetroAudit = false;

    public AuditRecordNotification(Object source, long sequence) {
        super(NotificationType.NT_AUDIT, source, sequence);
    }

    public AuditRecordNotification(Object source, long sequence, boolean isMetroAudit) {
        super(NotificationType.NT_AUDIT, source, sequence);
        this.isMetroAudit = isMetroAudit;
    }

    protected Map getMap() {
        
        // The metro layout inherits no base-map entries; only the keys put below appear.
        Map map = isMetroAudit ? new HashMap(): super.getMap();
        map.put(ATTR_ATTRUBUTES, attributes);
        map.put(ATTR_SECVIOLATION, securityViolation);
        map.put(ATTR_USER, user);
        // Requires the source to be a MOID or null; any other source makes this cast throw
        // ClassCastException.
        MOID source = (MOID)getSource();
        // A source with an empty class name is published as a null Source. In the metro layout
        // this entry is then overwritten with the source itself.
        if(source != null && source.getClassname().equals("")){
        	map.put("Source", null);
        }

        if (isMetroAudit) {
            // Id is the sequence number boxed as a Long, and NeTime is the NE timestamp wrapped in
            // a Date.
            map.put("Id", new Long(getSequenceNumber()));
            map.put("NeTime", new Date(getNeTimeStamp()));
            map.put("Source", getSource());
            map.put(ATTR_OPERATION, operation);
            map.put(ATTR_INVOKENAME, invokeName);
            try {
                Object[] intArgs = new Object[] {location};
                // Converts the location text to an IPAddress. If the constructor lookup failed,
                // the call throws; if the conversion throws, the catch absorbs it too. In either
                // case the Location entry is simply absent.
                map.put(ATTR_LOCATION, ipAddrConstructor.newInstance(intArgs));
            } catch (Exception e) {
                // location is left out when it cannot be converted to an IP address
            }
        } else {
            map.remove("Type");
            map.remove("NeTime");
            map.remove("DefAggr");
            map.remove("AddTxt");            
            // The action int is published wrapped in an AxxEnum under the "Notification.Action"
            // name.
            map.put(ATTR_ACTION, new AxxEnum(action, "Notification.Action"));
            map.put(ATTR_FUNCTION, function);
            map.put(ATTR_MESSAGE, message);
        }        
        
        return map;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        notifMap = null;
        this.action = action;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        notifMap = null;
        this.function = function;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        notifMap = null;
        this.message = message;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        notifMap = null;
        this.user = user;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        notifMap = null;
        this.attributes = attributes;
    }

    public boolean isSecurityViolation() {
        return securityViolation;
    }

    public void setSecurityViolation(boolean securityViolation) {
        this.securityViolation = securityViolation;
    }
    
    
    public void setLocation(String location) {
        notifMap = null;
        this.location = location;
    }
    
    public void setOperation(AxxEnum operation) {
        notifMap = null;
        this.operation = operation;
    }    
    
    public void setInvokeName(String invokeName) {
        notifMap = null;
        this.invokeName = invokeName;
    }
    
    public AxxEnum getOperation() {
        return operation;
    }    
    
    public String getInvokeName() {
        return invokeName;
    }        
}
