/*
 * Remote-call failure whose text constructors build a category 2 Msg with id 0, while the Msg
 * constructor keeps the given Msg and its category.
 */
package no.dravivio.common.msg;

/**
 * A remote call failed (category 2, run).
 */
public class RemoteException extends SystemException {

    private static final long serialVersionUID = 841620242L;

    public RemoteException(String s) {
        super(new Msg(2, 0, s));
    }

    public RemoteException(String s, Throwable t) {
        super(new Msg(2, 0, s, t));
    }

    public RemoteException(Msg msg) {
        super(msg);
    }
}
