package no.dravivio.im.common;

/**
 * An SDH container id of six bytes, D.C.B.K.L.M. In object ids it is written in hex, two digits
 * a byte: the D.C.B part then the K.L.M part, e.g. "010201010000".
 */
public class DCBKLM extends CBKLM {

    private static final long serialVersionUID = 1L;

    /**
     * This instance is shared, and its array is reachable through byteValue(), so it must not be
     * changed.
     */
    public static final DCBKLM EMPTY = new DCBKLM(new byte[6]);

    public DCBKLM() {
        super(new byte[6]);
    }

    public DCBKLM(byte[] bytes) {
        super(bytes);
    }

    /**
     * @param text the values separated by dots, e.g. "1.2.1.1.0.0", or the hex form of an object
     *            id, e.g. "010201010000" (missing trailing bytes are zero)
     */
    public DCBKLM(String text) {
        // A dot anywhere selects the decimal form. Otherwise the text is read as hex, e.g.
        // "010201010000" gives 1.2.1.1.0.0.
        super(text.indexOf('.') >= 0 ? parse(text, 6) : parseHex(text));
    }

    private static byte[] parseHex(String hex) {
        byte[] b = new byte[6];
        // Pairs beyond six and an odd trailing digit are ignored, so "0102" gives 1.2.0.0.0.0.
        for (int i = 0; i < b.length && 2 * i + 2 <= hex.length(); i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    public String toHexString() {
        return toHex(0, byteValue().length);
    }

    public String toDCBHexString() {
        return toHex(0, 3);
    }

    public String toDCHexString() {
        return toHex(0, 2);
    }

    public String toDCBKHexString() {
        return toHex(0, 4);
    }

    public String toKLMHexString() {
        // These are bytes 3 to 5, e.g. 1.2.1.1.0.0 gives "010000". This needs all six bytes.
        return toHex(3, 6);
    }

    private String toHex(int from, int to) {
        StringBuffer sb = new StringBuffer();
        byte[] b = byteValue();
        for (int i = from; i < to; i++) {
            // Masking prints bytes as unsigned, e.g. -1 as "ff".
            String h = Integer.toHexString(b[i] & 0xff);
            if (h.length() < 2) {
                sb.append('0');
            }
            sb.append(h);
        }
        return sb.toString();
    }
}
