package no.dravivio.common.util;

/**
 * A spinning wheel drawn with the characters | / - \ to show that work goes on.
 */
public class AsciiWheel {

    private static final char[] CHARS = {'|', '/', '-', '\\'};

    private int pos = 0;

    /**
     * Returns a new wheel each call, so wheels never share a position.
     */
    public static AsciiWheel getWheel() {
        return new AsciiWheel();
    }

    /** @return the next character of the wheel */
    public char next() {
        char c = CHARS[pos];
        // Wraps after the fourth character, so the wheel cycles | / - \ without end.
        pos = (pos + 1) % CHARS.length;
        return c;
    }
}
