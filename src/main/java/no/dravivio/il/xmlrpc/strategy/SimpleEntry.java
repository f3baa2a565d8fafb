package no.dravivio.il.xmlrpc.strategy;

/**
 * An attribute stored in one device attribute, converted by its type (see XmlRpcValueConverter).
 */
public class SimpleEntry extends XmlRpcMappingEntry {

    private String attributeId;
    private String type;

    /**
     * type names the conversion used for the device value; it is kept as given, without checks.
     */
    public SimpleEntry(String attribute, XmlRpcBeanMapping beanMapping, String attributeId, String type) {
        super(attribute, beanMapping);
        this.attributeId = attributeId;
        this.type = type;
    }

    public String getAttributeId() {
        return attributeId;
    }

    public String getType() {
        return type;
    }
}
