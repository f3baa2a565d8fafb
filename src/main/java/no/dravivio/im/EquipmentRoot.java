/*
 * Represents a piece of network equipment as a managed object, deriving its reported State
 * attribute from four flags and supporting labels across equipment objects. onCreate registers a
 * listener whose filter passes only NE management notifications from this object's resource id.
 * The listener hands each notification to a static thread pool shared by all instances. There
 * NeMgtHandler dispatches on the notification type to an on*Event method, which sets one flag and
 * sends a State AVC. onDelete removes the listener and unregisters the equipment from the locator.
 */
package no.dravivio.im;

import java.security.PrivilegedExceptionAction;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.msg.CommunicationException;
import no.dravivio.common.thread.AxxThreadPool;
import no.dravivio.common.thread.AxxThreadPoolFactory;
import no.dravivio.im.discovery.DiscoveryLookup;
import no.dravivio.im.discovery.EquipmentLocatorMBean;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.NeMgtNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationType;

/**
 * <p>
 * The EquipmentRoot is the MO representing equipment. 
 * It contains labeling functionality and state information.
 * <p>
 * 
 */
public abstract class EquipmentRoot extends DefaultDynamicMBean {
	public static final int MGT_HANDLER_THREADS = 1;
	
	private static final Logger log = Logger.getLogger();
	/** Thread pool for handling NE management notifications */
	private static AxxThreadPool threadPool = null;

	/**
	 * Stays at MGT_HANDLER_THREADS unless the NeMgtHandler.threads property parses as an integer.
	 */
	private static int neMgtThreads = MGT_HANDLER_THREADS;
	
	static {
		// If the profile or property cannot be read or parsed, a warning is logged and the default
		// count is used. The finally block makes sure the shared pool is created in every case.
		try {
			Properties props = ApplicationRunner.getCurrentProfile().getProperties();
			String p = props.getProperty("NeMgtHandler.threads", "1");
			neMgtThreads = Integer.parseInt(p);
		} catch (Exception e) {
			log.warn("Could not read NeMgtHandler.threads properties", e);
		} finally {
			threadPool = AxxThreadPoolFactory.create("NeMgtHandler", neMgtThreads);
		}
	}
	
	public static final String A_LOCATION = "Location";
	public static final String A_LABEL = "Label";
	public static final String A_STATE = "State";
	
    // The different states that the system can enter

	public static final int NE_OK = 0;
	public static final int NE_INITIALISING = 1;
	public static final int NE_INALARMSYNCH = 2;
	public static final int NE_DISCONNECTED = 3;	
	/**
	 * Reported only when authenticationError is set and none of the other three flags are set, as
	 * getState shows.
	 */
	public static final int NE_AUTHENTICATION_ERROR = 12;

	
	/**
	 * Each flag is written by exactly one on*Event method and read by getState.
	 */
	private boolean connectionLost;
	private boolean alarmSynchInProgress;
	private boolean isInitialising;
	private boolean authenticationError;
	
	/**
	 * Runs on a pool thread. Notification types without a case are ignored, and no case calls
	 * onAuthenticationEvent.
	 */
	class NeMgtHandler implements Runnable {
		private NeMgtNotification neNot = null;
		NeMgtHandler(NeMgtNotification neNot) {
			this.neNot = neNot;
		}
	    public void run() {
			switch (neNot.getMgtNotifType()) {
			case NeMgtNotification.NE_CONNECTION_LOST:
				EquipmentRoot.this.onConnectionEvent(true, false);
				break;
			case NeMgtNotification.NE_CONNECTION_OK:
				EquipmentRoot.this.onConnectionEvent(false, neNot.isRebootRelated());
				break;
			case NeMgtNotification.NE_ALARMRESYNCH_START:
				EquipmentRoot.this.onAlarmSynchEvent(true);
				break;
			case NeMgtNotification.NE_ALARMRESYNCH_END:
				EquipmentRoot.this.onAlarmSynchEvent(false);
				break;
			case NeMgtNotification.NE_START_INIT:
				EquipmentRoot.this.onInitEvent(true);
				break;
			case NeMgtNotification.NE_END_INIT:
				EquipmentRoot.this.onInitEvent(false);
				break;
			}
		}
	}

	/**
	 * Creates a new EquipmentRoot. 
	 * 
	 * @param info the mbean info
	 */
	public EquipmentRoot(MBeanInfo info) {
		super(info);
	}
	
	/**
	 * Returns true if it is connected to NE, false otherwise 
	 * 
	 * @return
	 * @cnc.attribute readOnly
	 */
	public Boolean getConnected() {
		return resource.isConnected() ? Boolean.TRUE : Boolean.FALSE;
	}
	
	/**
	 * 
	 * 
	 * @param loc
	 * @hide
	 */
	public void setLocation(String loc) {
		// Delegates so that the location is stored through the same defaultSetObject path as
		// neSetLocation.
		neSetLocation(loc);
    }

	/**
	 * @cnc.property access=public
	 * @param loc
	 */
	public void neSetLocation(String loc) {
		defaultSetObject(A_LOCATION, loc);
    }
	
	/**
	 * 
	 * 
	 * @return the state
	 * @cnc.attribute readOnly
	 */
	public Integer getState() {
		// The checks run in priority order: disconnected, then alarm synch, then initialising,
		// then authentication error. For example, with connectionLost and isInitialising both true
		// the result is NE_DISCONNECTED (3).
		int state = NE_OK;
	 	if( connectionLost ) {
	 		state = NE_DISCONNECTED;
	 	} else if( alarmSynchInProgress ) {
	 		state = NE_INALARMSYNCH;
	 	} else if( isInitialising ) {
	 		state = NE_INITIALISING;
	 	} else if (authenticationError ) {
	 		state = NE_AUTHENTICATION_ERROR;
	 	}
		
		return new Integer(state);
	}

	/**
	 * Returns the set of labels for all other EquipmentRoot objects in the system 
	 * 
	 * @return a set of Strings
	 */
	protected Set getOtherLabels() {
		// The action fills this set as a side effect. If the query or any invoke throws, the
		// failure is logged and whatever labels were collected so far are returned. Equal labels
		// collapse into one entry.
		Set result = new HashSet();
		PrivilegedExceptionAction action =
			new PrivilegedExceptionAction() {
				public Object run() throws Exception {
					ManagementServer mgtServ = context.getManagementServer();
					MOID query = new MOID(null, "eqroot", null);
					MOID thisMoid = EquipmentRoot.this.getId();
					MOIDList list = mgtServ.queryMBeans(query);
					Iterator iter = list.iterator();
					while (iter.hasNext()) {
						MOID moid = (MOID) iter.next();
						// Skips this object so that only the other objects' labels are collected.
						if (!moid.equals(thisMoid)) {
							String label = (String) mgtServ.invoke(moid, "fetchCachedLabel", new Object[] {}, new String[] {});
							result.add(label);
						}
						
					}
					return null;
				}
			};
		try {
			SubjectUtil.doSystemAction(action);
		} catch (Throwable e) {
			log.warn("Failed getting cached label", e);
		}
		return result;
	}


	/**
	 * Reads the attribute in a separate thread and returns null if the attribute
	 * did not respond within timeout.<br>
	 * <br>
	 * NB !!!<br>
	 * A new thread is spawned every time this method is called!
	 * @param attName
	 * @param timeout
	 * @return
	 */
	protected Object getAttributeWithTimeout(final String attName, long timeout) {
		// The one-element array serves both as the result slot and as the monitor. The result is
		// null on timeout, on interruption or if the read throws. A value written after the
		// timeout is discarded.
		final Object[] resultHolder = new Object[1];

		MOID moid = getId();
		String threadName = moid.toString() + "." + attName;
		Thread t = new Thread(threadName) {
			public void run() {
				try {
					// wait until the caller is waiting on resultHolder
					synchronized(resultHolder) {
					}
					// Calling super skips any subclass override of defaultGetObject.
					resultHolder[0] = EquipmentRoot.super.defaultGetObject(attName);
					synchronized(resultHolder) {
						resultHolder.notifyAll();
					}					
				} catch (CommunicationException ce) {
					log.debug("getAttributeWithTimeout", ce);
				} catch (Throwable t) {
					log.error("getAttributeWithTimeout", t);
				}
			}
		};
		synchronized(resultHolder) {
			t.start();
			try {
				// A timeout of 0 makes Object.wait wait without a limit.
				resultHolder.wait(timeout);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	 	}
		return resultHolder[0];
	}

	/**
	 * Called after every flag change, so listeners always receive the state recomputed from all
	 * four flags.
	 */
	private void sendStateAVC(){
		Integer state = getState();
		AttributeList list = new AttributeList();
		list.add(A_STATE, state);
		sendAVC(getId(), list);
	}
	
	
	/**
	 * Sends A_LABEL AVC and stores the label on the NE MO
	 */
	protected void sendLabelAVC() {
		final String label = getLabel();
		AttributeList list = new AttributeList();
		list.add(A_LABEL, label);
		// The AVC is sent before the NE store is attempted, so a failed store is only logged and
		// does not undo the notification.
		sendAVC(list);
		try {
			final MOID neMoid = getNeMoid();
			// A null NE MOID skips the store.
			if (neMoid != null) {
				SubjectUtil.doSystemAction(new PrivilegedExceptionAction() {
					public Object run() throws Exception {
						context.getManagementServer().setAttribute(neMoid, new Attribute(A_LABEL, label));
						return null;
					}
				});
			}
		} catch (Throwable e) {
			log.warn("Failed storing label for " + getId(), e);
		}
		
	}

	public abstract String getLabel();
	
	protected abstract MOID getNeMoid();

	public abstract String fetchCachedLabel();

	public void onCreate() {
		super.onCreate();
		// Must be paired with the removal in onDelete, otherwise the listener keeps receiving
		// notifications for a deleted object.
		context.getNotificationHandler().addNotificationListener(neMgtListener, neMgtFilter, null);
	}
	
	public void onDelete() {
		super.onDelete();
		context.getNotificationHandler().removeNotificationListener(neMgtListener);
		// A locator failure is logged and does not stop deletion, which has already removed the
		// listener.
		try {
			EquipmentLocatorMBean el = DiscoveryLookup.getEquipmentLocator();
			el.removeEquipment(getId());
		} catch (Exception e) {
			log.error("onDelete", e);
		}
	}

	/**
	 * Notifications are not processed on the delivering thread. Each one is wrapped in its own
	 * NeMgtHandler and queued on the shared pool, whose size comes from NeMgtHandler.threads.
	 */
	private NotificationListener neMgtListener = new NotificationListener() {
		public void handleNotification(Notification notification, Object handback) {
			NeMgtNotification neNot = (NeMgtNotification) notification;
			NeMgtHandler handler = new NeMgtHandler(neNot);
			threadPool.invokeLater(handler);
		}

		public void handleNotifications(List notifications, Object handback) {
			Iterator iter = notifications.iterator();
			while (iter.hasNext()) {
				Notification element = (Notification) iter.next();
				handleNotification(element, handback);
			}
		}
	};
	private NotificationFilter neMgtFilter = new NotificationFilter() {
		public boolean match(Notification notification) {
			boolean result = false;
			// The type is checked first so that the casts to NeMgtNotification and MOID only
			// happen for NE management notifications.
			if (notification.getTypeId() == NotificationType.NT_NE_MGT) {
				NeMgtNotification mgtNotif = (NeMgtNotification) notification;
				RID rid = ((MOID) mgtNotif.getSource()).getResourceId();
				// Only the resource ids are compared, so any source MOID carrying this object's
				// resource id matches.
				if (rid.equals(EquipmentRoot.this.getId().getResourceId())) {
					result = true;
				}
			}
			return result;
		}
	};
	/**
	 * The reboot flag is only logged; it does not change the state.
	 */
	protected void onConnectionEvent(boolean conlost, boolean reboot) {
		connectionLost = conlost;
		sendStateAVC();
		if( log.isDebugEnabled() )
			log.debug("onConnectionEvent:"+getNeMoid()+" "+conlost+" reboot:"+reboot);
	}
	
	protected void onAuthenticationEvent(boolean authenticationError, boolean reboot) {
		this.authenticationError = authenticationError;
		sendStateAVC();
		if( log.isDebugEnabled() )
			log.debug("authenticationError:"+getNeMoid()+" "+authenticationError+" reboot:"+reboot);		
		
	}
	
	protected void onAlarmSynchEvent(boolean start) {
		alarmSynchInProgress = start;
		sendStateAVC();
		if( log.isDebugEnabled() )
			log.debug("onAlarmSynchEvent:"+getNeMoid()+" "+start);
	}
	protected void onInitEvent(boolean init) {
		isInitialising = init;
		sendStateAVC();
		if( log.isDebugEnabled() )
			log.debug("onInitEvent:"+getNeMoid()+" "+init);				
	}
}
