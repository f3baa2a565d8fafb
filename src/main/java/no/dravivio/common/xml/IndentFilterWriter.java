package no.dravivio.common.xml;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writer that indents XML written to it: each line is started with two spaces per open
 * element, in place of the whitespace it had. Lines are written when complete, the last
 * one on flush or close.
 */
public class IndentFilterWriter extends FilterWriter {

    private static final String INDENT = "  ";

    private final StringBuffer line = new StringBuffer();

    /** Number of open elements. */
    private int depth = 0;

    public IndentFilterWriter(Writer out) {
        super(out);
    }

    public void write(int c) throws IOException {
        if (c == '\n') {
            // The newline is written even for a blank line, so blank lines stay as empty lines.
            writeLine();
            out.write('\n');
        } else if (c != '\r') {
            // Carriage returns are dropped, so CRLF input comes out as LF.
            line.append((char) c);
        }
    }

    public void write(char[] cbuf, int off, int len) throws IOException {
        for (int i = off; i < off + len; i++) {
            write(cbuf[i]);
        }
    }

    public void write(String str, int off, int len) throws IOException {
        for (int i = off; i < off + len; i++) {
            write(str.charAt(i));
        }
    }

    public void flush() throws IOException {
        writeLine();
        super.flush();
    }

    public void close() throws IOException {
        writeLine();
        super.close();
    }

    private void writeLine() throws IOException {
        String s = line.toString().trim();
        line.setLength(0);
        if (s.length() == 0) {
            return;
        }
        // A line starting with an end tag sits one level out, level with its start tag.
        int level = s.startsWith("</") ? depth - 1 : depth;
        for (int i = 0; i < level; i++) {
            out.write(INDENT);
        }
        out.write(s);
        // count the elements opened and closed on the line
        for (int i = s.indexOf('<'); i != -1 && i + 1 < s.length(); i = s.indexOf('<', i + 1)) {
            // For example "<a>" opens one, while "<b/>" and "<?xml ...?>" open none, and
            // "<a>x</a>" nets zero.
            char next = s.charAt(i + 1);
            int close = s.indexOf('>', i);
            if (next == '/') {
                depth--;
            } else if (next != '?' && next != '!' && close != -1 && s.charAt(close - 1) != '/') {
                depth++;
            }
        }
    }
}
