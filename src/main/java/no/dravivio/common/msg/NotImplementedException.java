package no.dravivio.common.msg;

/**
 * The called method is not implemented.
 */
public class NotImplementedException extends AxxRuntimeException {

    private static final long serialVersionUID = 249040773L;

    /**
     * Category 0 (program) and id 0: a program fault, not a user error.
     */
    public NotImplementedException(String s) {
        super(new Msg(0, 0, s));
    }
}
