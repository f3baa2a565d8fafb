/*
 * Base of the system failures: the text constructors use category 3 and id 0, while the Msg
 * constructors pass the Msg through as it is.
 */
package no.dravivio.common.msg;

/**
 * A fault in the system itself (category 3, system).
 */
public class SystemException extends AxxRuntimeException {

    private static final long serialVersionUID = 4100214292L;

    public SystemException(String s) {
        super(new Msg(3, 0, s));
    }

    public SystemException(String s, Throwable t) {
        super(new Msg(3, 0, s, t));
    }

    public SystemException(Msg msg) {
        super(msg);
    }

    /**
     * When both are given, the cause inside msg wins and t is used only when msg has none.
     */
    public SystemException(Msg msg, Throwable t) {
        super(msg, t);
    }
}
