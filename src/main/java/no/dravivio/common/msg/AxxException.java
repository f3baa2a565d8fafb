package no.dravivio.common.msg;

/**
 * Checked exception carrying a Msg; a plain text gets a Msg of category 0 and id 0.
 */
public class AxxException extends Exception {

    private static final long serialVersionUID = -3592360233620180567L;

    private Msg msg;

    /**
     * The Msg holds no text, so getMessage returns null.
     */
    public AxxException() {
        this(new Msg(0, 0, null));
    }

    public AxxException(String s) {
        this(new Msg(0, 0, s));
    }

    /**
     * msg must not be null: its text and cause are read at once.
     */
    public AxxException(Msg msg) {
        super(msg.getMsg());
        this.msg = msg;
        // Only a given cause is set, so that subclasses may still set theirs with initCause.
        if (msg.getThrowable() != null) {
            initCause(msg.getThrowable());
        }
    }

    public Msg getMsg() {
        return msg;
    }

    public int getMsgId() {
        return msg.getMsgId();
    }
}
