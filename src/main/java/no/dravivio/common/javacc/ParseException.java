package no.dravivio.common.javacc;

/**
 * Thrown when an expression or filter string cannot be parsed.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParseException(String message) {
        super(message);
    }
}
