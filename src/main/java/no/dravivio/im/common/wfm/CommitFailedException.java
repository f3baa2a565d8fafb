package no.dravivio.im.common.wfm;

import java.util.Iterator;
import java.util.List;

import no.dravivio.common.msg.ApplicationException;
import no.dravivio.im.common.wfm.oldimpl.Committable;

/**
 * Exception to indicate the commit failed.
 */
public class CommitFailedException extends ApplicationException {
	private static final long serialVersionUID = 5964917798257359647L;
	private String detailedMessage;
	private String processName;
    private transient List atts;

	/**
     * Thrown if a commit failed
     *
     * @param message the message
     * @param cause the cause
     * @param atts the attributes
	 * @param processName name of process
	 * @param modelCls name of model class
	 */
	public CommitFailedException(String message, Throwable cause, List atts, String processName, String modelCls) {
		// The constant 2 is passed through to ApplicationException as-is.
		super(2,message,cause);
		this.processName = processName;
		this.atts = atts;

		// Create a detailed error message
		StringBuffer msg = new StringBuffer();
		msg.append("Commit failed for '");
		msg.append(processName);
		msg.append("' (with model ");
		msg.append(modelCls);
		msg.append(").");
        // atts must not be null, and each element must be a Committable, otherwise the constructor
        // throws.
        if (!atts.isEmpty()) {
            msg.append("\nFailing attributes: [");
            Committable c;
            for (final Iterator iter = atts.iterator(); iter.hasNext();) {
                c = (Committable) iter.next();
                msg.append(c.getName());
                if(iter.hasNext()) {
                    msg.append(",");
                }
            }
		    msg.append("].");
        }
		// The whole detailed text is built once here and returned by getMessage in place of the
		// plain message.
		msg.append("\nMessage: ");
		msg.append(message);
		this.detailedMessage = msg.toString();
	}

	/**
	 * Returns the detailed message.
	 *
	 * @see Exception#getMessage()
	 * @return the detailed message
	 */
	@Override
	public String getMessage() {
		return detailedMessage;
	}

    /**
     * Get the failing attributes
     * @return the attributes
     */
    public List getFailingAttributes() {
        return atts;
    }

    /**
     * Get the failing process name
     *
     * @return the process name
     */
    public String getProcessName() {
        return processName;
    }

}
