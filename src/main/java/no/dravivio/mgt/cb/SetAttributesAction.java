package no.dravivio.mgt.cb;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.msg.Msg;

/**
 * Represents an action to set some attributes on an asyncronous callback.
 */

public class SetAttributesAction extends MgtAction {
	private final static String ID = "SetAttributes";
	private List attributes = new ArrayList();

	/**
	 * Constructor for SetAttributesAction
	 */
	public SetAttributesAction() {
		// The message text is "Yes" while getId returns "SetAttributes".
		super(new Msg(4, 0, "Yes"));
	}

	/**
	 * Contructor that specifies this action to be the default action.
	 */
	public SetAttributesAction(boolean isDefault) {
		// This constructor leaves msg null.
		super(isDefault);
	}

	/**
	 * @see MgtAction#MgtAction(Msg)
	 */
	public SetAttributesAction(Msg msg) {
		super(msg);
	}

	/** 
	 * @see MgtAction#MgtAction(Msg, boolean)
	 */
	public SetAttributesAction(Msg msg, boolean isDefault) {
		super(msg, isDefault);
	}

	/**
	 * Gets the attributes.
	 * @return Returns a List
	 */
	public List getAttributes() {
		return attributes;
	}

	/**
	 * Sets the attributes.
	 * @param attributes The attributes to set
	 */
	public void setAttributes(List attributes) {
		// Replaces the list itself; a null argument makes getAttributes return null.
		this.attributes = attributes;
	}

	public String getId() {
		return ID;
	}

}
