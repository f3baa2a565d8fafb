package no.dravivio.mgt.cb;

import java.io.Serializable;

import no.dravivio.common.msg.Msg;

/**
 * Each MgtAction object contains information
 * of what command id the specific action requires.
 */
public abstract class MgtAction implements Serializable {
	/**
	 * The base class for actions; subclasses supply getId, and msg may be null when only the
	 * default flag is given.
	 */
	static final long serialVersionUID = -9183806225514743143L;
	protected boolean isDefault = false;
	protected Msg msg = null;

	/**
	 * Default contructor.
	 */
	public MgtAction() {
		// All constructors chain to the two-argument one, so msg defaults to null and isDefault to
		// false.
		this(null, false);
	}

	/**
	 * Contructor that specifies this action to be the default action.
	 */
	public MgtAction(boolean isDefault) {
		this(null, isDefault);
	}

	/**
	 * Contructor that give this action a textual description.
	 */
	public MgtAction(Msg msg) {
		this(msg, false);
	}

	/** 
	 * Constructor that specifies this action to be the default action 
	 * and give this action a textual description.
	 */
	public MgtAction(Msg msg, boolean isDefault) {
		this.msg = msg;
		this.isDefault = isDefault;
	}

	/**
	 * Gets the msg.
	 * @return Returns a Msg
	 */
	public Msg getMsg() {
		return msg;
	}

	/**
	 * Gets the id.
	 * @return Returns a String
	 */
	public abstract String getId();

}
