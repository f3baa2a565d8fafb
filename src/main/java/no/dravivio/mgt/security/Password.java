/*
 * Holds a password only as its MD5 digest, computed from text or characters or taken as raw bytes
 * or hex. Equality compares digests, and toHex and create convert between the digest and a hex
 * string; create is also used by the value factory registered with the XML MBean parser when the
 * class loads.
 */
package no.dravivio.mgt.security;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import no.dravivio.il.db.XmlHelper;

/**
 * A password stored as its MD5 digest.
 * @see java.security.MessageDigest
 */
public class Password implements Serializable {
    static final long serialVersionUID = -4069371320187243526L;

    private final byte[] pwdig;

    static {
        XmlHelper.XmlMBeanParser.addValueFactory(Password.class, new PasswordValueFactory());
    }

    /**
     * sets a password when no password is provided
     */
    public Password() {
        // A null text or char array is digested like this empty input.
        this("");
    }
    
    public Password(String text) {
        this(text == null ? new char[0] : text.toCharArray());
    }

    public Password(char[] chars) {
        MessageDigest md = getMessageDigest();
        byte[] bytes = new byte[0];
        if (chars != null) {
            // Characters become bytes in the platform's default charset before digesting.
            bytes = new String(chars).getBytes();
        }
        pwdig = md.digest(bytes);
    }

    public Password(byte[] bytes) {
        // Keeps the given array itself, so later changes to it change this password; toByteArray
        // returns the same array.
        pwdig = bytes;
    }

    private transient MessageDigest md;

    private MessageDigest getMessageDigest() {
        if (md == null) {
            try {
                md = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            }
        }
        return md;
    }
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            try {
                Password pw = (Password) obj;
                result = MessageDigest.isEqual(pwdig, pw.pwdig);
            } catch (ClassCastException cce) {
                // not a Password
            }
        }
        return result;
    }

    public String toString() {
        return toHex();
    }

    public String toHex() {
        StringBuffer sb = new StringBuffer();
        for (int i=0; i < pwdig.length; ++i) {
           byte b = pwdig[i];
           // Masking makes the byte unsigned, and one-digit results are zero-padded, so byte -1
           // gives "ff" and byte 10 gives "0a".
           int unsigned = 0xFF & b;
           String dig = Integer.toHexString(unsigned);
           if (dig.length() == 1) {
              sb.append("0");
           }
           sb.append(dig);
        }
        return sb.toString();
    }

    public byte[] toByteArray() {
        return pwdig;
    }
    public char[] toCharArray() {
        char[] result = new char[pwdig.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (char) pwdig[i];
        }
        return result;
    }

    public static Password create(String hexstr) {
        // Reads two hex digits per byte; an odd trailing digit is dropped, so "0aff" gives bytes
        // 10 and -1.
        byte[] bytes = new byte[hexstr.length() / 2];
        int idx = 0;
        for (int i = 0; i < bytes.length; i++) {
            String sub = hexstr.substring(idx, idx + 2);
            int parsed = Integer.parseInt(sub, 16);
            bytes[i] = (byte) parsed;
            idx += 2;
        }
        return new Password(bytes);
    }
}
