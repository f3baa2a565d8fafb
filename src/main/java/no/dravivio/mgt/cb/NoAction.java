package no.dravivio.mgt.cb;

import no.dravivio.common.msg.Msg;

/**
 * Represents a No action.
 */
public class NoAction extends MgtAction {
	/**
	 * The id is the same "No" used as the message text in the no-argument constructor.
	 */
	private final static String ID = "No";

	/**
	 * Constructor for NoAction
	 */
	public NoAction() {
		super(new Msg(4, 0, ID));

	}

	/**
	 * Contructor that specifies this action to be the default action.
	 */
	public NoAction(boolean isDefault) {
		// This constructor leaves msg null.
		super(isDefault);
	}

	/**
	 * @see MgtAction#MgtAction(Msg)
	 */
	public NoAction(Msg msg) {
		super(msg);
	}

	/** 
	 * @see MgtAction#MgtAction(Msg, boolean)
	 */
	public NoAction(Msg msg, boolean isDefault) {
		super(msg, isDefault);
	}

	public String getId() {
		return ID;
	}
}
