package no.dravivio.common.msg;

/**
 * Values given by the user are not valid.
 */
public class ValidationException extends ApplicationException {

    private static final long serialVersionUID = 114626740L;

    /**
     * Category 4 like ApplicationException, always with id 0.
     */
    public ValidationException(String s) {
        super(new Msg(4, 0, s));
    }

    public ValidationException(String s, Throwable t) {
        super(new Msg(4, 0, s, t));
    }
}
