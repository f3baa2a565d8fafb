// Stand-in for the FreeBSD MD5 crypt helper class, written for this project from its callers;
// not the library. It hands on to commons-codec's Md5Crypt.
package net.spatula.utils;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.digest.Md5Crypt;

public class freeBSDcrypt {

    /** Returns the "$1$salt$hash" MD5 crypt of the password with the given salt. */
    public static String crypt(String password, String salt) throws NoSuchAlgorithmException {
        return Md5Crypt.md5Crypt(password.getBytes(StandardCharsets.UTF_8), "$1$" + salt);
    }
}
