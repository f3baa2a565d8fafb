/*
 * Holds a byte array and converts it to and from text of two-digit hex pairs joined by getDelim.
 * setValue runs validate and then map, both overridable, so subclasses can change the delimiter,
 * the checks and the parsing. equals and hashCode compare array contents, not identity. toString
 * prints uppercase pairs, so bytes 10 and 255 give "0A FF".
 */
package no.dravivio.common.val;

import java.util.Arrays;

/**
 * A byte string, written as hex bytes separated by a delimiter (e.g. "0A 1B FF").
 */
public class ByteArray extends AxxValue {

    private static final long serialVersionUID = 1L;

    private byte[] value = new byte[0];

    public ByteArray() {
    }

    public ByteArray(byte[] value) {
        // The caller's array is stored as it is, so later changes the caller makes to it show in
        // this value.
        this.value = value;
    }

    public ByteArray(String value) {
        setValue(value);
    }

    /**
     * @return the delimiter between the hex bytes of the text form
     */
    protected char getDelim() {
        return ' ';
    }

    protected boolean validate(String s) {
        return true;
    }

    /**
     * Parses the text form into bytes.
     */
    protected byte[] map(String s) {
        // Delimiters are removed first. Pairs are then cut from the right end, so an odd digit
        // count gives a leading single-digit byte: "A1B" has length 3 and gives 2 bytes, "A" (10)
        // and "1B" (27). Empty text gives an empty array. A non-hex digit throws
        // NumberFormatException.
        String hex = s.replace(String.valueOf(getDelim()), "").trim();
        byte[] b = new byte[(hex.length() + 1) / 2];
        for (int i = 0; i < b.length; i++) {
            int end = hex.length() - 2 * (b.length - 1 - i);
            // parseInt gives 0..255, and the byte cast wraps the upper half, so "FF" is stored as
            // -1.
            b[i] = (byte) Integer.parseInt(hex.substring(Math.max(0, end - 2), end), 16);
        }
        return b;
    }

    /**
     * @throws IllegalArgumentException if the text is no legal value
     */
    public void setValue(String s) {
        if (!validate(s)) {
            throw new IllegalArgumentException("Illegal value: " + s);
        }
        value = map(s);
    }

    public Object getValue() {
        return value;
    }

    public byte[] byteValue() {
        return value;
    }

    public int length() {
        return value.length;
    }

    public void setConstraint(AxxValueConstraint constraint) {
        setDynamicConstraint(constraint);
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Arrays.equals(value, ((ByteArray) o).value);
    }

    public int hashCode() {
        return Arrays.hashCode(value);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length; i++) {
            if (i > 0) {
                sb.append(getDelim());
            }
            // Masking after the shift drops the sign bits of a negative byte, so -1 prints as "ff"
            // before upper-casing.
            sb.append(Character.forDigit((value[i] >> 4) & 0xF, 16)).append(Character.forDigit(value[i] & 0xF, 16));
        }
        return sb.toString().toUpperCase();
    }
}
