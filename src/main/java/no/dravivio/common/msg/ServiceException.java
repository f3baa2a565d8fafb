/*
 * Service failure in which both constructors wrap the text, and any cause, in a Msg of category 3
 * with id 0.
 */
package no.dravivio.common.msg;

/**
 * A service failed (category 3, system).
 */
public class ServiceException extends SystemException {

    private static final long serialVersionUID = 761704026L;

    public ServiceException(String s) {
        super(new Msg(3, 0, s));
    }

    public ServiceException(String s, Throwable t) {
        super(new Msg(3, 0, s, t));
    }
}
