package no.dravivio.mgt.cb;

import no.dravivio.common.msg.Msg;

/**
 * Represents an Ok action.
 */
public class OkAction extends NoAction {
	/**
	 * Extends NoAction but returns its own "OK" id and message text.
	 */
	private static final long serialVersionUID = -6439102124521722076L;
	private final static String ID = "OK";

	/**
	 * Constructor for OkAction
	 */
	public OkAction() {
		super(new Msg(4, 0, ID));
	}

	public String getId() {
		return ID;
	}

}
