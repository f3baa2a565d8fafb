package no.dravivio.mgt.notification.filter;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.AVCNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;

/**
 * Matches attribute value changes of one object, of the objects matching a MOID pattern, or of
 * all objects of a class; optionally only changes that include a given attribute.
 */
public class AVCFilter implements NotificationFilter {

    static final long serialVersionUID = -1726648033251872209L;

    private MOID moid;
    private String classname;
    private String attribute;
    /**
     * With both moid and classname null, every AVC notification with a MOID source matches.
     */
    private boolean pattern;

    /**
     * Changes of the given object.
     */
    public AVCFilter(MOID moid) {
        this(moid, null, false);
    }

    /**
     * Changes of the given attribute of the given object.
     */
    public AVCFilter(MOID moid, String attribute) {
        this(moid, attribute, false);
    }

    /**
     * Changes of the given attribute (any if null); if pattern is set, the parts of the MOID that
     * are null match any value.
     */
    public AVCFilter(MOID moid, String attribute, boolean pattern) {
        this.moid = moid;
        this.attribute = attribute;
        this.pattern = pattern;
    }

    /**
     * Changes of all objects of the given class.
     */
    public AVCFilter(String classname) {
        this.classname = classname;
    }

    public boolean match(Notification notification) {
        // Only AVC notifications with a MOID source can match, and the casts below rely on this
        // check.
        if (!(notification instanceof AVCNotification) || !(notification.getSource() instanceof MOID)) {
            return false;
        }
        MOID source = (MOID) notification.getSource();
        if (classname != null && !classname.equals(source.getClassname())) {
            return false;
        }
        // Without pattern, the whole MOID must be equal.
        if (moid != null && !(pattern ? matchesPattern(source) : moid.equals(source))) {
            return false;
        }
        if (attribute != null) {
            AVCNotification avc = (AVCNotification) notification;
            // The additional info is looked at only when the attribute list is null, not when the
            // list merely lacks the attribute.
            AttributeList atts = (avc.getAttributeList() != null) ? avc.getAttributeList() : avc.getAdditionalInfo();
            return atts != null && atts.getAttribute(attribute) != null;
        }
        return true;
    }

    private boolean matchesPattern(MOID source) {
        // Only class name, object id and resource id are compared, and a null part matches
        // anything. For example, a pattern with only the class name set matches every object of
        // that class.
        return (moid.getClassname() == null || moid.getClassname().equals(source.getClassname()))
                && (moid.getObjectId() == null || moid.getObjectId().equals(source.getObjectId()))
                && (moid.getResourceId() == null || moid.getResourceId().equals(source.getResourceId()));
    }
}
