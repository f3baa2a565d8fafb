/*
 * The constructors that build their own Msg give it category 4. Forms without a message id use id
 * 0, and a given Throwable goes into the Msg. Constructors taking a ready Msg keep its category.
 */
package no.dravivio.common.msg;

/**
 * An operation could not be done as the user asked (category 4, user).
 */
public class ApplicationException extends SystemException {

    private static final long serialVersionUID = 30257722L;

    public ApplicationException(String s) {
        super(new Msg(4, 0, s));
    }

    public ApplicationException(String s, Throwable t) {
        super(new Msg(4, 0, s, t));
    }

    public ApplicationException(Msg msg) {
        super(msg);
    }

    public ApplicationException(Msg msg, Throwable t) {
        super(msg, t);
    }

    public ApplicationException(int msgId, String s) {
        super(new Msg(4, msgId, s));
    }

    public ApplicationException(int msgId, String s, Throwable t) {
        super(new Msg(4, msgId, s, t));
    }
}
