package no.dravivio.mgt;

import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.msg.Msg;

/** 
 * This class acts as a super class for all exception types thrown by 
 * the MBean server in case an operation can not be
 * performed successfully.
 */
public class OperationException extends ApplicationException {

    static final long serialVersionUID = -8816913484089464013L;

    /**
     * Set only by the constructors taking a MOID; otherwise getMoid returns null.
     */
    private MOID moid;

    /** 
     * Default constructor with an undefined detail message.
     */
    public OperationException () {
        super("Undefined");
    }

    /** 
     * Constructor called by child classes to utilise the same sysmsg key 
     * in the whole hierarchy.
     * This class does not provide a sysmsg key.
     */
    public OperationException (int msgId, String detailMsg ) {
        // Severity level 4 is fixed for the whole hierarchy; only the message id varies.
        super(new Msg(4, msgId, detailMsg));
    }
    

    /** 
     * Constructor called by child classes to utilise the same sysmsg key 
     * in the whole hierarchy.
     * This class does not provide a sysmsg key.
     */
    public OperationException (int msgId, String detailMsg, Throwable t) {
        super(new Msg(4, msgId, detailMsg), t);
    }

    /**
     * Constructor used when cause by one exception is set
     */
    public OperationException (Msg msg, Throwable t) {
    	super(msg, t);
    }

    /** 
     * Constructor called by child classes to utilise the same sysmsg key 
     * in the whole hierarchy.
     * This class does not provide a sysmsg key.
     */
    public OperationException (String detailMsg)  {
        super(detailMsg);
    }


    /** 
     * Constructor called by child classes to utilise the same sysmsg key 
     * in the whole hierarchy.
     * This class does not provide a sysmsg key.
     */
    public OperationException (String detailMsg, Throwable cause)  {
        super(detailMsg, cause);
    }

    /** 
     * Constructor called by child classes to utilise the same sysmsg key 
     * in the whole hierarchy.
     * This class does not provide a sysmsg key.
     */
    public OperationException (String detailMsg, MOID moid)  {
        // Uses the plain detail-message constructor, then records the affected object.
        this(detailMsg);
        this.moid = moid;
    }

    /**
     * Constructor used when a message is given
     */
    public OperationException (Msg m) {
        super(m);
    }

    /**
     * Constructor used when a message and the affected MOID are given
     */
    public OperationException (Msg m, MOID moid) {
        this(m);
        this.moid = moid;
    }

    public MOID getMoid () {
        // May be null when the exception was not built with a MOID.
        return moid;
    }
}
