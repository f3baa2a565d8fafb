/*
 * Extends CommunicationException with the MOID of the root managed object involved. Every other
 * constructor argument is passed to the matching superclass constructor, and each constructor sets
 * rootMoid, which getRootMoid returns.
 */
package no.dravivio.mgt;

import no.dravivio.common.msg.CommunicationException;
import no.dravivio.common.msg.Msg;

/**
 * Subclass of CommunicationException to be able to identify the root MO.
 *
 */
public class EquipmentCommunicationException extends CommunicationException {

	private MOID rootMoid = null;
	private static final long serialVersionUID = 112138880202240121L;
	
	public EquipmentCommunicationException(String msg) {
		super(msg);
		// With no MOID given, MOID.NULL is stored rather than leaving the field null.
		rootMoid = MOID.NULL;
	}
	
	public EquipmentCommunicationException(int msgId, String s, Throwable t, MOID rootMoid) {
		super(msgId, s, t);
		this.rootMoid = rootMoid;
	}
	
	public EquipmentCommunicationException(int msgId, String s, MOID rootMoid) {
		super(msgId, s);
		this.rootMoid = rootMoid;
	}

	public EquipmentCommunicationException(Msg msg, Throwable t, MOID rootMoid) {
		super(msg, t);
		this.rootMoid = rootMoid;
	}

	public EquipmentCommunicationException(Msg msg, MOID rootMoid) {
		super(msg);
		this.rootMoid = rootMoid;
	}

	public EquipmentCommunicationException(String s, Throwable t, MOID rootMoid) {
		super(s, t);
		this.rootMoid = rootMoid;
	}
	
	public EquipmentCommunicationException(String s, MOID rootMoid) {
		super(s);
		this.rootMoid = rootMoid;
	}

	/**
	 * 
	 * @return Root parent MOID
	 */
	public MOID getRootMoid() {
		return rootMoid;
	}
}
