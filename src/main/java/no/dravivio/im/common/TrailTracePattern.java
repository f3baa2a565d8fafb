package no.dravivio.im.common;

import java.io.Serializable;

/**
 * The TrailTracePattern Class. A String of max 32 chars padded with (byte)0
 *
 */
public class TrailTracePattern implements OctetString, Serializable {
    private static final long serialVersionUID = -5046738863890431835L;

    /** A constant (int 1) to access the EMPTY_TRACE String */
    public static final int EMPTY_TRACE = 1;

    /**
     * Instance fields rather than constants, so they are serialized with each object.
     */
    private int MIN_LENGTH = 0;
    private int MAX_LENGTH = 32;
    private String FORMAT_PATTERN = "";

    private byte byteValue[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private String stringValue = null;


    /** Creates a new instance of TrailTracePattern */
    public TrailTracePattern() {
        // The string is made from 32 zero bytes, so it has length 32, not 0. This differs from
        // EMPTY_TRACE, which gives "".
        this.stringValue = new String(this.byteValue);
    }


    /**
     * Creates a new TrailTracePattern initialized to the SpecialString given.
     * @param type the integer corresponding to which specialString to use - use the constant EMPTY_TRACE in this class
     */
    public TrailTracePattern(int type) {
        // With EMPTY_TRACE, byteValue stays at 32 zeros while the string is "", so the two forms
        // of the value disagree.
        if (type == EMPTY_TRACE)
            this.stringValue = "";
        else
            this.stringValue = new String(this.byteValue);
    }


    /**
     * Creates a new instance of TrailTracePattern
     * @param v A byt array to create the pattern from.
     */
    public TrailTracePattern(byte[] v) {
        this.byteValue = padd(v);
        this.stringValue = new String(this.byteValue);
    }


    /**
     * Creates a new instance of TrailTracePattern
     * @param pattern Any String.
     */
    public TrailTracePattern(String pattern) {
        // Uses the platform default charset; multi-byte characters may be cut partway at 32 bytes.
        this.byteValue = padd(pattern.getBytes());
        this.stringValue = new String(this.byteValue);
    }


    /**
     * Sets the value of this TrailTracePattern to the given String
     * @param value
     */
    public void setStringValue(String value) {
        this.byteValue = padd(value.getBytes());
        this.stringValue = new String(this.byteValue);
    }


    /** max 32 characters */
    public int getMaxLength() {
        return this.MAX_LENGTH;
    }


    /** min 0 characters */
    public int getMinLength() {
        return this.MIN_LENGTH;
    }


    /** no requirements for format */
    public String getFormatPattern() {
        return this.FORMAT_PATTERN;
    }


    /** returns the byteValue */
    public byte[] byteValue() {
        // Returns the internal array itself, so changes by the caller alter the bytes but not the
        // cached string.
        return this.byteValue;
    }


    public String toString() {
        return this.stringValue;
    }

    /**
     * Always returns exactly 32 bytes: longer input is truncated and shorter input is filled with
     * zero bytes.
     */
    private byte[] padd(byte[] v) {
        byte[] dest = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                       0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        if (v.length > 32)
            System.arraycopy(v, 0, dest, 0, 32);
        else
            System.arraycopy(v, 0, dest, 0, v.length);
        return dest;
    }

        /** Two TrailTracePattern objects are equal if their String representation are equal**/
    public boolean equals(Object obj) {
        // Compares the padded strings, so trailing zero bytes count; "ab" equals another "ab" but
        // not the EMPTY_TRACE value.
        if (obj instanceof TrailTracePattern)
            return this.stringValue.equals(((TrailTracePattern)obj).stringValue);
        else
            return false;
    }

    /** Based on the String representation **/
    public int hashCode() {
        return this.stringValue.hashCode();
    }
}
