package no.dravivio.mgt;

import no.dravivio.common.Logger;

/**
 * Represents an exception thrown through the method call (wrapping an exception thrown by the given MBean method).
 */
public class MBeanException extends MGTException {

    static final long serialVersionUID = 5534120345185654722L;

    /**
     * Creates an MBeanException with a an exception and a description.
     *
     * @param e   The wrapped exception.
     * @param msg what the Message says
     */
    public MBeanException(Throwable e, String msg) {
        super(msg);
        // initCause may be called only once, so the cause cannot be set again afterwards.
        initCause(e);
    }

    /**
     * Creates an MBeanException with a target exception set.
     *
     * @param e The wrapped exception.
     */
    public MBeanException(Throwable e) {
        super();
        initCause(e);
    }

    /**
     * Returns the wrapped exception, or null if the cause is not an Exception.
     */
    public Exception getTargetException() {
        // A cause that is an Error, or no cause at all, yields null after logging a warning.
        Throwable t = super.getCause();
        if (t instanceof Exception) {
            return (Exception) t;
        }
        Logger.getLogger().warn("MBeanException.getTargetException is deprecated!");
        return null;
    }
}
