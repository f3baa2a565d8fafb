/*
 * Unchecked communication failure under SystemException: the text constructors wrap the text in a
 * Msg of category 2, while the Msg constructors keep whatever category the given Msg has.
 */
package no.dravivio.common.msg;

/**
 * Communication with equipment or a server failed (category 2, run).
 */
public class CommunicationException extends SystemException {

    private static final long serialVersionUID = 291947125L;

    public CommunicationException(String s) {
        super(new Msg(2, 0, s));
    }

    public CommunicationException(String s, Throwable t) {
        super(new Msg(2, 0, s, t));
    }

    public CommunicationException(Msg msg) {
        super(msg);
    }

    /**
     * Here t becomes the cause only when msg carries none of its own.
     */
    public CommunicationException(Msg msg, Throwable t) {
        super(msg, t);
    }

    public CommunicationException(int msgId, String s) {
        super(new Msg(2, msgId, s));
    }

    public CommunicationException(int msgId, String s, Throwable t) {
        super(new Msg(2, msgId, s, t));
    }
}
