package no.dravivio.im.common;

import no.dravivio.il.db.XmlHelper;

/**
 * Creates IpMask values for the XML MBean parser.
 */
class IpMaskValueFactory implements XmlHelper.XmlMBeanParser.ValueFactory {
    /**
     * Each XML value is parsed with the clamping and wildcard rules of the single-string IpMask
     * constructor.
     */
    public Object createValue(String strval) {
        return new IpMask(strval);
    }
}
