/*
 * Holds an object identifier as a dotted string, defaulting to "0.0", and fulfils OctetString with
 * fixed limits of 3 to Integer.MAX_VALUE and an empty format pattern. Equality and hashing use
 * only the dotted string.
 */
package no.dravivio.im.common;

import java.io.Serializable;

public class ObjectIdentifier implements OctetString, Serializable {

    static final long serialVersionUID = 2374711692918720783L;

    private int MIN_LENGTH = 3;
    private int MAX_LENGTH = Integer.MAX_VALUE;
    private String FORMAT_PATTERN = "";
    private String dottedString = "0.0";

    public ObjectIdentifier() {

    }

    public ObjectIdentifier(String dotted) {
        dottedString = dotted;
    }

    public void setStringValue(String dotted) {
        dottedString = dotted;
    }

    public boolean equals(Object obj) {
        if(obj instanceof ObjectIdentifier) {
            ObjectIdentifier toCompare = (ObjectIdentifier) obj;
            // Compares the other instance's toString text with this dotted string.
            return toCompare.toString().equals(dottedString);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return dottedString.hashCode();
    }

    public int getMaxLength() {
        return MAX_LENGTH;
    }

    public int getMinLength() {
        return MIN_LENGTH;
    }

    public String getFormatPattern() {
        return FORMAT_PATTERN;
    }


    public String toString() {
        return dottedString;
    }

}
