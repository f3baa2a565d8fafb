package no.dravivio.mgt;

import no.dravivio.common.msg.Msg;

/**
 * Represents the case when an MBean specified in a management operation does not exist in the MBean server.
 */
public class InstanceNotFoundException extends OperationException {

    static final long serialVersionUID = 4639516621776706869L;

    public InstanceNotFoundException() {
    }

    public InstanceNotFoundException(String msg, Throwable cause) {
        // Uses a fixed placeholder index when the caller supplies none, so equality still rests on
        // the message text alone.
        super(new Msg(4, -999999999, msg), cause);
    }

    public InstanceNotFoundException(int index, String msg) {
        super(new Msg(4, index, msg));
    }

    public InstanceNotFoundException(int index, String msg, Throwable cause) {
        super(new Msg(4, index, msg), cause);
    }

    public InstanceNotFoundException(String s) {
        super(s);
    }

    public InstanceNotFoundException(String s, MOID name) {
        super(s, name);
    }

    /**
     * Compares the Message of the two Exceptions
     *
     * @return true if the get of the Message returns the same string
     */
    public boolean equals(Object obj) {
        boolean r = false;
        // Only another InstanceNotFoundException can be equal; hashCode is not overridden, so
        // equal instances may hash differently in sets and maps.
        if (obj instanceof InstanceNotFoundException) {
            r = getMessage().equals(((InstanceNotFoundException) obj).getMessage());
        }
        return r;
    }
}
