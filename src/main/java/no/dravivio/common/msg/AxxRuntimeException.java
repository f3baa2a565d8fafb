package no.dravivio.common.msg;

/**
 * Unchecked exception carrying a Msg; a plain text gets a Msg of category 0 and id 0.
 */
public class AxxRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 6069385526046207618L;

    private Msg msg;

    public AxxRuntimeException() {
        this(new Msg(0, 0, null));
    }

    public AxxRuntimeException(String s) {
        this(new Msg(0, 0, s));
    }

    public AxxRuntimeException(String s, Throwable t) {
        this(new Msg(0, 0, s, t));
    }

    /**
     * msg must not be null; its text becomes the exception message.
     */
    public AxxRuntimeException(Msg msg) {
        super(msg.getMsg());
        this.msg = msg;
        // Only a given cause is set, so that subclasses may still set theirs with initCause.
        if (msg.getThrowable() != null) {
            initCause(msg.getThrowable());
        }
    }

    /**
     * A cause in msg wins; t is set only when msg has none, as initCause may be called only once.
     */
    public AxxRuntimeException(Msg msg, Throwable t) {
        this(msg);
        if (t != null && getCause() == null) {
            initCause(t);
        }
    }

    public Msg getMsg() {
        return msg;
    }

    public int getMsgId() {
        return msg.getMsgId();
    }
}
