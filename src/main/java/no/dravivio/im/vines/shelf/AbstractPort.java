package no.dravivio.im.vines.shelf;

import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.SingleNotifListener;
import no.dravivio.mgt.notification.filter.AVCFilter;

/**
 * Base for port MBeans that re-announce their ConnectorLocation whenever the ExpectedMode of the
 * slot holding them changes.
 */
public abstract class AbstractPort extends DefaultDynamicMBean {
	private NotificationListener slotListener = new SingleNotifListener() {
		@Override
		public void handleNotification(Notification notification, Object handback) {
			if (isDeleteInProgress()) { // If delete is in progress don't react
										// on slot initializing
				return;
			}

			// The value is re-read rather than taken from the notification, so listeners get this
			// port's own ConnectorLocation.
			Object val = getAttribute("ConnectorLocation");
			sendAVC("ConnectorLocation", val);
		}
	};

	public AbstractPort(MBeanInfo info) {
		super(info);
	}

	@Override
	public void onCreate() {
		// Create the MOID of the slot the card is in
		super.onCreate();
		// Index 1 of this port's MOID is used as the slot number; the slot MOID keeps the same
		// resource id.
		MOID slotMoid = ShelfUtil.createSlotMoid(MOIDUtil.parseIntIndexAt(getId(), 1), getId().getResourceId());
		// Register listener on the ExpectedMode in the relevant slot
		super.getContext().getNotificationHandler().addNotificationListener(this.slotListener,
				new AVCFilter(slotMoid, "ExpectedMode"), null);
	}

	/**
	 * Remove the notification listener on delete.
	 */
	@Override
	public void onDelete() {
		super.onDelete();
		// The listener is dropped after the base delete, so a slot change during delete reaches
		// the guard in the listener instead.
		super.getContext().getNotificationHandler().removeNotificationListener(this.slotListener);
	}
}
