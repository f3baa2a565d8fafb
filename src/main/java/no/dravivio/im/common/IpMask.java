/*
 * Represents an IPv4 network as a 32-bit address held in a long plus a prefix length, parsed from
 * "a.b.c.d", "a.b.c.d/n" or "a.b.c.*". setMask does the parsing and masking. containsAddress,
 * getAdresses, equals and hashCode work from the masked address or from the cached text in str.
 * Input that does not parse keeps its raw text in str, and containsAddress then falls back to
 * exact string matching. Loading the class registers a value factory so the XML MBean parser can
 * build instances from strings.
 */
package no.dravivio.im.common;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;

import no.dravivio.common.StringUtil;
import no.dravivio.il.db.XmlHelper;

/**
 * The IpMask Object.
 */
public class IpMask implements Serializable {

    static final long serialVersionUID = 9151096444483416137L;

    /**
     * bitmask has ones in the network bits. str caches the text form, and for unparsable input it
     * holds the raw text.
     */
    private long address = 0, bitmask;
    private int mask = 0;
    private String str;
    private boolean valid = false;

    static {
        XmlHelper.XmlMBeanParser.addValueFactory(IpMask.class, new IpMaskValueFactory());
    }

    public IpMask() {
    }

    public IpMask(String ipAndMask) {
        String ip = StringUtil.substring(ipAndMask, '/', 1);

        int mask = 32;
        if (ip == null) {
            ip = ipAndMask;
        } else {
            String maskAsString = StringUtil.substringFrom(ipAndMask, '/', 1);
            try {
                mask = Integer.parseInt(maskAsString);
                if (mask > 32) mask = 32;
                else if (mask < 20) mask = 20;
            } catch (NumberFormatException nfe) {
                // A non-numeric prefix keeps mask 32 and stores the whole input as the text form,
                // which toString then returns unchanged.
                str = ipAndMask;
            }
        }
        setMask(ip, mask);
    }

    public IpMask(String ip, int mask) {
        setMask(ip, mask);
    }

    public boolean isValid() {
        return valid;
    }

    private void setMask(String ip, int mask) {
        valid = true;
        StringTokenizer st = new StringTokenizer(ip, ".");
        boolean error = false;
        for (int i = 0; i < 4; i++) {
            int b = 0;
            if (st.hasMoreTokens()) {
                String token = st.nextToken();
                if (i == 3 && token.equals("*")) {
                    mask = 24;
                } else {
                    try {
                        b = Integer.parseInt(token);
                        if (b > 255) valid = false;
                    }
                    catch (
                            NumberFormatException nfe
                            ) {
                        error = true;
                        valid = false;
                    }
                }
            } else {
                error = true;
                valid = false;
            }

            // Each octet is shifted in from the right. A missing octet adds 0 and marks the input
            // invalid.
            address <<= 8;
            address += b;
        }
        // An all-zero address counts as invalid, and the text is kept for string matching.
        if (address == 0) {
            error = true;
            valid = false;
        }
        if (error || !valid) {
            str = ip;
        } else {
            this.mask = mask;
            bitmask = -1 << 32 - this.mask;
            address = address & bitmask;
        }
    }

    public int getNetMask() {
        return mask;
    }

    public boolean containsAddress(String addr) {
        boolean match;
        if (address != 0) {
            long addrLong = toLong(addr);
            match = (addrLong & bitmask) == address;
        } else {
            match = str.equals(addr);
        }
        return match;
    }

    /**
     * Return a set of strings consisting of all the addresses mathching the network mask.
     * Large sets will take a lot of memory.
     */
    public Set<String> getAdresses() {
        Set<String> result;
        if (address != 0 && mask < 32) {
            long hostMask = ~bitmask;
            result = new LinkedHashSet<String>(Math.max(0, (int) hostMask));
            long start = address & bitmask;
            long end = address | ~bitmask;
            for (long i = start; i <= end; i++) {
                //dont add .0's and '.255s'
                if ((i & hostMask) == 0 || (i & hostMask) == hostMask) continue;
                String ip = toString(i);
                result.add(ip);
            }
        } else {
            result = new LinkedHashSet<String>(1);
            // Host addresses (/32) and unparsed input give a single entry, the text form.
            result.add(this.toString());
        }
        return result;
    }

    private static String toString(long addr) {
        StringBuffer sb = new StringBuffer();
        int a, b, c, d;
        // Each octet is taken out by masking and shifting the 32-bit value.
        a = (int) ((addr & 0xff000000) >> 24);
        b = (int) ((addr & 0x00ff0000) >> 16);
        c = (int) ((addr & 0x0000ff00) >> 8);
        d = (int) (addr & 0x000000ff);
        sb.append(a).append(".");
        sb.append(b).append(".");
        sb.append(c).append(".");
        sb.append(d);
        return sb.toString();
    }

    private static long toLong(String ip) {
        StringTokenizer st = new StringTokenizer(ip, ".");
        long l = 0;
        for (int i = 0; i < 4; i++) {
            // In toLong, missing or unparsable octets count as 0 instead of raising an error.
            int b = 0;
            if (st.hasMoreTokens()) {
                String token = st.nextToken();
                try {
                    b = Integer.parseInt(token);
                }
                catch (NumberFormatException nfe) {
                }
            }

            l <<= 8;
            l += b;
        }
        return l;
    }

    public boolean equals(Object o) {
        try {
            IpMask mask = (IpMask) o;
            return mask.toString().equals(toString());
        }
        catch (Exception e) {
            return false;
        }
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        if (str == null) {
            // The text is built once and cached in str. A /32 is written without the suffix.
            StringBuffer sb = new StringBuffer();
            sb.append(toString(address));
            if (mask != 32) {
                sb.append("/").append(mask);
            }
            str = sb.toString();
        }
        return str;
    }
}
