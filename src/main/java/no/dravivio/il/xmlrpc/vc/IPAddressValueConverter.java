package no.dravivio.il.xmlrpc.vc;

/**
 * IP addresses: dotted text in Java, eight hex digits on the device.
 */
public class IPAddressValueConverter {

    /**
     * @param ip an address whose toString() is the dotted form
     * @return the eight hex digits, e.g. "0a000001" for 10.0.0.1
     */
    public Object convertToXmlRpc(Object ip) {
        String[] parts = ip.toString().split("\\.");
        StringBuilder sb = new StringBuilder(8);
        for (String part : parts) {
            // Each dotted number becomes two hex digits, so 10 gives "0a". Spaces around the dots
            // are trimmed.
            String hex = Integer.toHexString(Integer.parseInt(part.trim()));
            if (hex.length() < 2)
                sb.append('0');
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * @return the dotted form of eight hex digits
     */
    public Object convertToJava(Object hex) {
        String s = hex.toString();
        StringBuilder sb = new StringBuilder(15);
        // Reads pairs of hex digits. An odd trailing digit is dropped, so "0a00000" gives
        // "10.0.0".
        for (int i = 0; i + 2 <= s.length(); i += 2) {
            if (sb.length() > 0)
                sb.append('.');
            sb.append(Integer.parseInt(s.substring(i, i + 2), 16));
        }
        return sb.toString();
    }
}
