package no.dravivio.mgt.lock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.msg.ApplicationException;
import no.dravivio.mgt.MOID;

/**
 * Exception thrown when something goes wrong during an object locking operation
 *
 */
public class LockException extends ApplicationException {

	private static final long serialVersionUID = -3390251331462592019L;
	/** Generic error code */
	public static final int ERROR_LOCK_FAILED = 12;
	/**
	 * Only allocated by chain(); stays null until a first exception is chained, which getMessage()
	 * uses to pick its output.
	 */
	private ArrayList theChain = null;
	/**
	 * Only the (target, message) constructors create this list; after the no-arg constructor it is
	 * null, so add() throws NullPointerException there.
	 */
	private List theList;
	private MOID target = null;
	/**
	 * Delegates with a fixed message; the error code is always ERROR_LOCK_FAILED.
	 */
	public LockException(MOID target) {
		this(target, "Unable to lock the target moid");
	}
	/**
	 * Default constructor.
	 */
	public LockException() {
		super(ERROR_LOCK_FAILED, "Chained lock exception");
	}
	/**
	 * Constructor with custom/limited error message
	 * 
	 * @param target
	 *            The target being locked
	 * @param message
	 *            Custom error message.
	 */
	public LockException(MOID target, String message) {
		super(ERROR_LOCK_FAILED, message);
		this.target = target;
		theList = new ArrayList();
	}
	
	public List getLocks() {
		return theList;
	}
	public void add(LockInfo info) {
		theList.add(info);
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see no.dravivio.common.msg.ApplicationException#getMessage()
	 */
	public String getMessage() {
		StringBuffer rc = new StringBuffer();
		// With a target set, the chain is never printed, even if exceptions were chained to this
		// one.
		if (null != target) {
			rc.append(this.getClass().getName());
			rc.append(" [target:");
			rc.append(target.toString());
			rc.append("]\n");
			rc.append(super.getMessage());
		} else {
			rc.append(super.getMessage());
			if (null != theChain) {
				rc.append(":\n");
				rc.append("Chain:\n");
				rc.append("================================\n");
				Iterator it = theChain.iterator();
				while (it.hasNext()) {
					// Each chained entry renders its own message recursively, so a chained
					// exception with its own chain nests inside this block.
					LockException le = (LockException) it.next();
					rc.append(le.getMessage());
					if (it.hasNext()) {
						rc.append("\n--------------------------------\n");
					}
				}
				rc.append("\n================================\n");
			} else {
				rc.append(": No chained exceptions");
			}
		}
		return rc.toString();
	}

	/**
	 * Chain a LockException to the existing object. Used to
	 * indicate several locking problems. 
	 * 
	 * @param le
	 *            The exception to chain to this object
	 */
	public void chain(LockException le) {
		// Lazy creation keeps theChain null for unchained exceptions, which makes getMessage()
		// report "No chained exceptions".
		if (null == theChain) theChain = new ArrayList();
		theChain.add(le);
	}
}
