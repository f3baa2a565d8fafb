package no.dravivio.im.common.spfilter;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;

import no.dravivio.common.javacc.ParseException;
import no.dravivio.im.common.SPFilter;

/**
 * Parser of slot/port filters: elements separated by white space, each "slot/port" or
 * "slot/from-to", where a number may be "*" (any) and either end of a range may be left out,
 * e.g. "6/5 1/2-4 2/3-" ("*" for any slot or port).
 */
public class SPFilterParser implements SPFilterParserConstants {

    private final Reader in;
    private int c;

    public SPFilterParser(Reader in) {
        this.in = in;
    }

    /**
     * Reads all elements up to the end of the text.
     *
     * @return the {@link SPFilter.FilterElement}s, in order
     */
    public Collection Elements() throws ParseException {
        Collection result = new ArrayList();
        // c always holds the next unread character, and -1 at the end. The first character is read
        // before the loop.
        next();
        skipWhiteSpace();
        while (c != -1) {
            Integer slot = number();
            // The slash is required even when the slot is "*" or left out.
            expect('/', SLASH);
            Integer port = number();
            // A "-" after the port makes the port the start of a range. Either end may be null.
            if (c == '-') {
                next();
                result.add(new SPFilter.PortRange(slot, port, number()));
            } else {
                result.add(new SPFilter.Single(slot, port));
            }
            // After an element only white space or the end may follow, so "1/2x" fails.
            if (c != -1 && !Character.isWhitespace((char) c)) {
                throw new ParseException("Expected " + tokenImage[WS] + " but found '" + (char) c + "'");
            }
            skipWhiteSpace();
        }
        return result;
    }

    /**
     * @return the number at the current position, or null for "*" or no number
     */
    private Integer number() throws ParseException {
        if (c == '*') {
            next();
            return null;
        }
        StringBuffer digits = new StringBuffer();
        while (c >= '0' && c <= '9') {
            digits.append((char) c);
            next();
        }
        // No digits gives null, the same as "*". Signs are not accepted, and a number too big for
        // an int throws NumberFormatException.
        return digits.length() == 0 ? null : Integer.valueOf(digits.toString());
    }

    private void expect(char ch, int kind) throws ParseException {
        if (c != ch) {
            throw new ParseException("Expected " + tokenImage[kind] + " but found "
                                     + (c == -1 ? tokenImage[EOF] : "'" + (char) c + "'"));
        }
        next();
    }

    private void skipWhiteSpace() throws ParseException {
        while (c != -1 && Character.isWhitespace((char) c)) {
            next();
        }
    }

    private void next() throws ParseException {
        try {
            c = in.read();
        } catch (IOException e) {
            // Read failures surface as parse errors carrying the IOException message.
            throw new ParseException(e.getMessage());
        }
    }
}
