package no.dravivio.im.common;

import java.util.Arrays;

/**
 * An SDH container id of five bytes, C.B.K.L.M, e.g. "1.2.1.0.0". A zero byte means the position
 * is not used (see {@link ContainerId#contains}).
 */
public class CBKLM extends ContainerId {

    private static final long serialVersionUID = 1L;

    private final byte[] bytes;

    public CBKLM() {
        // All bytes are zero, so every position is unused and isEmpty() is true.
        this(new byte[5]);
    }

    public CBKLM(byte[] bytes) {
        // The array is kept, not copied. Changing it later changes this id's text, hash and order.
        this.bytes = bytes;
    }

    /**
     * @param dotFormat the values separated by dots, e.g. "1.2.1.0.0"
     */
    public CBKLM(String dotFormat) {
        this(parse(dotFormat, 5));
    }

    /**
     * Reads up to <code>length</code> dot separated numbers; missing ones are zero.
     */
    protected static byte[] parse(String dotFormat, int length) {
        byte[] b = new byte[length];
        // Parts beyond length are ignored, and each part must fit a signed byte (-128 to 127). For
        // example, "1.2" gives 1.2.0.0.0.
        String[] parts = dotFormat.trim().split("\\.");
        for (int i = 0; i < parts.length && i < length; i++) {
            b[i] = Byte.parseByte(parts[i].trim());
        }
        return b;
    }

    public byte[] byteValue() {
        return bytes;
    }

    public boolean isEmpty() {
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] != 0) {
                return false;
            }
        }
        return true;
    }

    public int compareTo(Object o) {
        byte[] other = ((ContainerId) o).byteValue();
        for (int i = 0; i < bytes.length && i < other.length; i++) {
            if (bytes[i] != other[i]) {
                // Bytes compare as signed values, so a byte above 127 sorts before 0.
                return bytes[i] - other[i];
            }
        }
        // When one id is a prefix of the other, the shorter sorts first, e.g. a CBKLM before a
        // DCBKLM with the same first five bytes.
        return bytes.length - other.length;
    }

    public boolean equals(Object o) {
        // The class must match exactly, so a CBKLM never equals a DCBKLM with the same bytes.
        return o != null && o.getClass() == getClass() && Arrays.equals(bytes, ((CBKLM) o).bytes);
    }

    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            // Bytes are printed signed, unlike the hex forms of DCBKLM.
            sb.append(bytes[i]);
        }
        return sb.toString();
    }
}
