/*
 * NoAction variant whose message text and id are both Cancel.
 */
package no.dravivio.mgt.cb;

import no.dravivio.common.msg.Msg;

/**
 * Represents a cancel action.
 */
public class CancelAction extends NoAction {
	private static final long serialVersionUID = -8362249316395177936L;
	private final static String ID = "Cancel";

	/**
	 * Constructor for CancelAction
	 */
	public CancelAction() {
		super(new Msg(4, 0, ID));
	}

	/**
	 * Overrides the inherited No id.
	 */
	public String getId(){
		return ID;
	}


}
