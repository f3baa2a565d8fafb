/*
 * Represents a MAC address on top of ByteArray with ':' as the delimiter. It accepts a 6-byte
 * array or the 17-character colon text form, and equality compares the text forms.
 */
package no.dravivio.im.common;

import java.io.Serializable;

/**
 * The MacAddress Object.
 */
public class MacAddress extends ByteArray implements OctetString, Serializable {

    static final long serialVersionUID = 8856789089665143887L;

    private static final int MIN_LENGTH = 0;
    private static final int MAX_LENGTH = 17;
    private static final String FORMAT_PATTERN = "";

    public MacAddress() {
    }

    public MacAddress(byte[] v) {
        super(v);
    }

    public MacAddress(String s) {
        super(s);
    }

    protected char getDelim() {
        return ':';
    }

    /**
     * Two addresses are equal when their toString results match. A null or a non-MacAddress
     * argument gives false.
     */
    public boolean equals(Object o) {
        if (o instanceof MacAddress) {
            if (((MacAddress) o).toString().equals(this.toString())) {
                return true;
            }
        }
        return false;
    }

    protected boolean validate(byte[] v) {
        return (v.length == 6);
    }

    protected boolean validate(String s) {
        // Checks only the length and that characters 2, 5, 8, 11 and 14 are colons, as in
        // "00:1a:2b:3c:4d:5e". The other characters are not examined here.
        if (s.length() != MAX_LENGTH) return false;
        char delim = getDelim();
        char[] chars = s.toCharArray();
        for (int i = 2; i < s.length(); i += 3) {
            if (chars[i] != delim) return false;
        }
        return true;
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

    public void setStringValue(String v) {
        super.setValue(v);
    }
}
