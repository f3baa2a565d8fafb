/*
 * Attribute value change notification carrying an AttributeList. The public constructors create
 * type NT_ATTRIBUTE_VALUE_CHANGE and store the list for getAttributeList. The originator is 0
 * unless one is given. The protected constructor takes its type from the caller, and it and
 * setAttributeList pass the list to the inherited addAdditionalInfo instead.
 */
package no.dravivio.mgt.notification;

import no.dravivio.mgt.AttributeList;

/**
 * Message AVC Notification
 */
public class AVCNotification extends TMNNotification {
    static final long serialVersionUID = 4019742853224104885L;
    private AttributeList attributeList;

    public AVCNotification(Object source, long seq, AttributeList attr) {
        super(NotificationType.NT_ATTRIBUTE_VALUE_CHANGE, source, seq, 0);
        this.attributeList = attr;
    }

    public AVCNotification(Object source, long seq, AttributeList attr, int originator) {
        super(NotificationType.NT_ATTRIBUTE_VALUE_CHANGE, source, seq, originator);
        this.attributeList = attr;
    }

    protected AVCNotification(int type, Object source, long seq, AttributeList attr) {
        super(type, source, seq);
        addAdditionalInfo(attr);
    }

    protected void setAttributeList(AttributeList attributes) {
        addAdditionalInfo(attributes);
    }

    public AttributeList getAttributeList() {
        return this.attributeList;
    }
}
