// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Strings of the text save format: one per line, backslash, newline and carriage return escaped.
 */
public class LxSaveUtils {

    public static void writeString(OutputStream out, String s) throws IOException {
        s = s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r") + "\n";
        out.write(s.getBytes("UTF-8"));
    }

    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n')
            b.write(c);
        if (c == -1 && b.size() == 0)
            throw new IOException("End of saved data");
        String s = b.toString("UTF-8");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
}
