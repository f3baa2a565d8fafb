package no.dravivio.il.xmlrpc.vc;

import no.dravivio.common.val.AbstractEnum;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxValue;
import no.dravivio.common.val.ByteArray;

/**
 * Converts attribute values between the device and Java by the type of their mapping entry:
 * "int", "bool", "string", "date", "bytes", "ip" or "moid" (references are XmlRpcOIDs, mapped to
 * MOIDs by the AxxRpcMapper).
 */
public class XmlRpcValueConverter {

    private IPAddressValueConverter ipConverter = new IPAddressValueConverter();

    /**
     * The Java value of a device value; text values (as in audit records) are parsed by the type.
     */
    public Object convertToJava(String type, Object value) {
        // A value with no type, or a null value, is returned unchanged.
        if (type == null || value == null)
            return value;
        // "ip" is handled before the text check, so the toString() of any value is read as hex.
        if ("ip".equals(type))
            return ipConverter.convertToJava(value);
        // Only text is parsed. Values already of a Java type pass through.
        if (value instanceof String) {
            if ("int".equals(type))
                return Integer.valueOf((String) value);
            if ("bool".equals(type))
                return Boolean.valueOf((String) value);
        }
        return value;
    }

    /**
     * The device value of a Java value; enum values go as their code, whole numbers typed as text
     * as numbers, truth values of an int as 1 or 0, other values as their plain value.
     */
    public Object convertToXmlRpc(String type, Object value) {
        // The first matching test unwraps the value, so a value of more than one of these types
        // takes the earliest branch.
        if (value instanceof AxxEnum)
            value = Integer.valueOf(((AxxEnum) value).value());
        else if (value instanceof AbstractEnum)
            value = ((AbstractEnum) value).getLabel();
        else if (value instanceof ByteArray)
            value = ((ByteArray) value).byteValue();
        else if (value instanceof AxxValue)
            value = ((AxxValue) value).getValue();
        // The type rules below see the unwrapped value, so an enum code or label can still become
        // text or an int.
        if ("ip".equals(type) && value != null)
            return ipConverter.convertToXmlRpc(value);
        if ("string".equals(type) && value != null)
            return value.toString();
        if ("int".equals(type) && value instanceof String)
            return Integer.valueOf(((String) value).trim());
        if ("int".equals(type) && value instanceof Boolean)
            return Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
        return value;
    }
}
