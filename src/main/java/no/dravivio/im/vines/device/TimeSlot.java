package no.dravivio.im.vines.device;

import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributeOperationException;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.OperationException;

/**
 * TimeSlot is a custom MBean handling the SdhPort attribute of a time slot.
 * The SdhPort is set through the "setSDHPort" operation, and a null port is
 * presented as the "0.0" (none) value.
 */
public class TimeSlot extends DefaultDynamicMBean {
    private static final String SDH_PORT = "SdhPort";
    private static final String OVERHEAD_BYTE = "OverheadByte";
    private static final String NULL_MOID_STRING_VALUE = "MOID[NULL]";
    private static final String NO_USE_STRING_VALUE = "0.0";

    /**
     * Constructor
     *
     * @param info
     */
    public TimeSlot(MBeanInfo info) {
        super(info);
    }

    /**
     * Sets the SdhPort separately. If the SdhPort is set for none, the
     * OverheadByte attribute is removed from the list before the rest is set.
     *
     * @throws no.dravivio.mgt.MBeanException
     * @throws no.dravivio.mgt.OperationException
     *
     */
    @Override
    public AttributeList setAttributes(AttributeList attributes) throws MBeanException, OperationException {
        // SdhPort is taken out of the list so the generic setter never sees it; it goes through
        // the setSDHPort operation instead.
        Attribute sdhPortAtt = attributes.removeAttribute(SDH_PORT);

        if (sdhPortAtt != null) {
            // Set the SdhPort attr
            this.setAttribute(sdhPortAtt);
            // if set for none, else on port:
            AxxMOIDEnum sdhPort = (AxxMOIDEnum) sdhPortAtt.getValue();

            // With no port, OverheadByte is dropped from the request, so it is not written in that
            // case.
            if (sdhPort.getValue().equals(NO_USE_STRING_VALUE)) {
                // remove overhead attr
                attributes.removeAttribute(OVERHEAD_BYTE);
            }

        }
        // The generic setter only handles what is left after SdhPort and possibly OverheadByte
        // were removed.
        AttributeList result = super.setAttributes(attributes);

        if (sdhPortAtt != null) {
            // this method MUST return all the attrs
            result.add(sdhPortAtt);
        }
        return result;
    }

    /**
     * Special controlling Attribute setter which will change set for none to null
     *
     * @param attribute
     * @throws no.dravivio.mgt.MBeanException
     * @throws no.dravivio.mgt.OperationException
     *
     */
    @Override
    public void setAttribute(Attribute attribute) throws MBeanException, OperationException {
        if (attribute.getName().equals(SDH_PORT)) {
            AxxMOIDEnum sdhPort = (AxxMOIDEnum) attribute.getValue();
            MOID portMoid;

            // The "0.0" none value is sent as MOID.NULL; any other choice sends the MOID carried
            // in the label.
            if (sdhPort.getValue().equals(NO_USE_STRING_VALUE)) {
                portMoid = MOID.NULL;

            } else {
                portMoid = (MOID) sdhPort.getLabel();
            }
            AttributeList params = new AttributeList();
            params.add(SDH_PORT, portMoid);

            ((XmlRpcResource) context.getResource()).invoke(moid, "setSDHPort", params);
        } else {
            super.setAttribute(attribute);
        }
    }

    /**
     * Special management of the SdhPort value
     *
     * @param attribute attribute to get
     * @throws no.dravivio.mgt.AttributeOperationException
     */
    @Override
    public Object getAttribute(String attribute) throws AttributeOperationException {
        if (attribute.equals(SDH_PORT)) {
            // Goes through getAttributes so that a null port is reported as "0.0" here too.
            AttributeList atts = getAttributes(new String[]{SDH_PORT});
            return atts.getValue(SDH_PORT);
        } else {
            return super.getAttribute(attribute);
        }
    }

    /**
     * Special management of the SdhPort
     *
     * @param attributes attributes to get
     */
    @Override
    public AttributeList getAttributes(String[] attributes) {
        AttributeList result = super.getAttributes(attributes);

        AxxMOIDEnum sdhPort = (AxxMOIDEnum) result.getValue(SDH_PORT);
        // A null port is read back as "MOID[NULL]"; turning it into "0.0" matches the none entry
        // offered for selection.
        if (sdhPort != null && sdhPort.getValue().equals(NULL_MOID_STRING_VALUE)) {
            sdhPort.setValue(NO_USE_STRING_VALUE);   // now it's for none
        }
        return result;
    }
}
