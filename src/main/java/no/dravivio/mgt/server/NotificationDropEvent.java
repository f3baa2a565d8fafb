package no.dravivio.mgt.server;

import java.util.EventObject;

/**
 * Event telling that a number of queued notifications were dropped.
 */
public class NotificationDropEvent extends EventObject {

	/**
	 * Fixed so serialized events stay compatible across builds.
	 */
	static final long serialVersionUID = -916528930686944204L;

	private int numberDropped;
	
	/**
	 * @param source the source of the event
	 * @param numberDropped the number of dropped notifications
	 */
	public NotificationDropEvent(Object source, int numberDropped) {
		super(source);
		this.numberDropped = numberDropped;
	}

	/**
	 * @return Returns the numberDropped.
	 */
	public int getNumberDropped() {
		return numberDropped;
	}
}
