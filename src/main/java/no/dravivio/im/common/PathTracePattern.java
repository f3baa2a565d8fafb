/*
 * Holds a path trace as a fixed 15-byte array plus the String built from those bytes, within a
 * length range of 0 to 15. Every byte and String input goes through padd, which copies it into a
 * fresh zero-filled 15-byte array and truncates longer input. The string value is rebuilt from
 * that array on each set, and equals and hashCode use only the string.
 */
package no.dravivio.im.common;

import java.io.Serializable;

public class PathTracePattern implements OctetString, Serializable {

    static final long serialVersionUID = -7793207618911829392L;

    public static final int EMPTY_TRACE =1;

    private int MIN_LENGTH = 0;
    private int MAX_LENGTH = 15;
    private String FORMAT_PATTERN = "";
    private byte[] byteValue = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private String stringValue = null;

    public PathTracePattern() {
        stringValue = new String(byteValue);
    }

    public PathTracePattern(int type) {
        // EMPTY_TRACE sets an empty string while the bytes stay all zero, so it is not equal to
        // the no-argument pattern, whose string is fifteen zero characters.
        if (type==EMPTY_TRACE) {
            stringValue = "";
        } else {
            stringValue = new String(byteValue);
        }
    }

    public PathTracePattern(byte[] v) {
        byteValue = padd(v);
        stringValue = new String(byteValue);
    }

    public PathTracePattern(String pattern) {
        // getBytes uses the platform default charset; e.g. "ABC" becomes 3 bytes followed by 12
        // zeros, and toString keeps those trailing zero characters.
        byteValue = padd(pattern.getBytes());
        stringValue = new String(byteValue);
    }

    public void setStringValue(String value) {
        byteValue = padd(value.getBytes());
        stringValue=new String(byteValue);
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

    /**
     * Returns the internal array itself, so a caller's changes alter these bytes but not the
     * stored string.
     */
    public byte[] byteValue() {
        return byteValue;
    }

    public String toString() {
        return stringValue;
    }

    private byte[] padd(byte[] v) {
        // e.g. a 20-byte input keeps its first 15 bytes, and a 4-byte input fills slots 0 to 3 and
        // leaves 11 zeros.
        byte[] dest = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        //check if size exceeds 15, then truncate.
        if(v.length > 15) {
            System.arraycopy(v,0,dest,0,15 );
        } else  {
            System.arraycopy(v,0,dest,0,v.length );
        }
        return dest;

    }


    public boolean equals(Object obj) {
        if(obj instanceof PathTracePattern) {
            return stringValue.equals(((PathTracePattern) obj).stringValue);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return stringValue.hashCode();
    }

}
