/*
 * Database failure in which each constructor builds a Msg of category 3, with message id 0 unless
 * the id constructor is given one.
 */
package no.dravivio.common.msg;

/**
 * A database operation failed (category 3, system).
 */
public class DatabaseException extends SystemException {

    private static final long serialVersionUID = 3462265918L;

    public DatabaseException(String s) {
        super(new Msg(3, 0, s));
    }

    public DatabaseException(String s, Throwable t) {
        super(new Msg(3, 0, s, t));
    }

    public DatabaseException(int msgId, String s) {
        super(new Msg(3, msgId, s));
    }
}
