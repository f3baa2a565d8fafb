package no.dravivio.im.discovery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.build.Release;
import no.dravivio.common.lm.ILM;
import no.dravivio.common.lm.LicenseManagementException;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.msg.SystemException;
import no.dravivio.common.thread.AxxThread;
import no.dravivio.common.thread.ThreadBlocker;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.Status;
import no.dravivio.im.IMLookup;
import no.dravivio.im.NeDiscovery;
import no.dravivio.im.common.ComProperties;
import no.dravivio.im.common.IpMask;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.EquipmentDiscovery;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.TableRef;
import no.dravivio.mgt.notification.EmsInitNotification;
import no.dravivio.mgt.notification.NeMgtNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.SequenceNumberGenerator;
import no.dravivio.mgt.notification.TableAlteredNotification;
import no.dravivio.mgt.notification.filter.TypeFilter;
import no.dravivio.mgt.relation.RelationService;

import org.apache.log4j.Category;

public class DiscoveryServiceImpl extends DefaultBaseService implements DiscoveryService,
		NotificationListener {
	private Category cat = Category.getInstance("im.discovery.DiscoveryService");

	// The notification handler.
	private NotificationHandler notHandler;

	// The management server.
	private ManagementServer server;

	// The relation service
	private RelationService relationService;

	// Map containing ScanEntry's that represents the scans that has been set up,
	// keyed by the discovery entry.
	private Map<MOID, ScanEntry> scanEntries = new HashMap<MOID, ScanEntry>();

	// The module for detecting if a equipment represented by an ip is available
	private NeDiscovery neDiscovery;

	// Timer for scheduled discoveries.
	// The static attribute is created on the first scheduling and exists as long as the scan service
	// is up.
	private static Timer scheduleTimer = null;

	// Says whether we should enable or disable ip alias detection. Default is enabled.
	private boolean ipAliasEnabled = true;

	// Says whether the startup process has finished. The discovery service should not handle events
	// if this is false.
	private boolean startupFinished = false;

	/** Locks adding of NE's. */
	private ThreadBlocker blocker;

	// Constants
	private static String ATTR_AUTOMANAGE = "AutoManage";
	private static String ATTR_RESULT = "Result";
	private static String ATTR_ERROR = "Error";
	private static String ATTR_DATE = "Date";
	private static String ATTR_STATUS = "Status";
	private static String ATTR_LASTEXECTIME = "LastExecutionTime";
	private static String ATTR_TRAPDISCOVER = "TrapDiscovery";
	private static String ATTR_SCANDISCOVER = "SuppressScan";
	private static String ATTR_SCANINTERVAL = "ScanInterval";
    private static String ATTR_DOMAIN = "Domain";
	
	private static String DISCOVERY_MOID = "no.dravivio.im.discovery.DiscoveryEntry";
    private static String TMN_MOID = "no.dravivio.im.AXXTMN";
    private static String NE_MOID ="no.dravivio.im.NE";
    
    private Object neDiscoveredLock = new Object();
    
    // This period of time determines how often the emsinit monitor thread is going to wake up and check
    // if the uninitialized ne list is empty.
    private int emsInitMonitorWaitTime = 5000;

    /**
     * Gets the name of the feature given in the license. The feature format is: <ProfileName>_<Release>.
     * @return Featurename as described above
     */
    private String getlicenseFeature() {
        ServiceProperties props = (ServiceProperties) getProperties();
        ServiceProfile profile = props.getServiceProfile();
        String profileName = profile.getName();
        return profileName + "_" + Release.getRelease();
    }

    /**
     * Checks if the manager is licensed to use the service. This is done by extracting the service name and version
     * numbers and combine them in order to make the name of the feature a service must be licenced to. If this feature
     * has been given in the license a true will be returned, otherwise a false.
     * @return true if licensed, false otherwise.
     */
    private boolean hasLicense(String feature) {
        ServiceLocator sLocator = ServiceLocator.getInstance();
        ILM lm = (ILM) sLocator.lookup("LicenseManager", false);
        if (lm != null) {
            try {
                return lm.isLicensed(getlicenseFeature());
            } catch (LicenseManagementException e) {
        		cat.error("Caught exeption", e);
		}
        }
        return false;
    }
	@Override
	public void init(Properties properties) {
		super.init(properties);
		// Any value other than "true", ignoring case, disables alias detection.
		String aliasStr = properties.getProperty("Discovery.enableAlias", "true");
		this.ipAliasEnabled = Boolean.valueOf(aliasStr).booleanValue();
	
		String waitStr = properties.getProperty("Discovery.emsInitMonitorWaitTime", "5000");
		// A non-numeric wait time makes parseInt throw, so init fails.
		this.emsInitMonitorWaitTime = Integer.parseInt(waitStr);
	}

	/**
	 * This method makes entries rescan the given scan entry.
	 * 
	 * @param moid
	 *            Entry to rescan
	 */
	public void rescan(MOID moid) {
		ScanEntry entry = scanEntries.get(moid);
		if (entry != null) {
			entry.run();
		} else
			cat.error("rescan: entry " + moid + " not found");
	}

	/**
	 * This method sets the attributes for a scan entry.
	 * 
	 * @param moid
	 *            Identifies entry
	 * @param attributes
	 *            Attributes to be set
	 */
	public void setAttributes(MOID moid, AttributeList attributes) {
		ScanEntry entry = scanEntries.get(moid);
		if (entry != null) {
			Attribute attribute = (Attribute) null;
			attribute = attributes.getAttribute("User");
			if (attribute != null)
				entry.setUser((String) attribute.getValue());

			attribute = attributes.getAttribute("Password");
			if (attribute != null)
				entry.setPassword((String) attribute.getValue());

			attribute = attributes.getAttribute("CommunityString");
			if (attribute != null)
				entry.setCommunityString((String) attribute.getValue());

			attribute = attributes.getAttribute(ATTR_SCANDISCOVER);
			if (attribute != null)
				entry.suppressScan(attribute.getBooleanValue());

			attribute = attributes.getAttribute(ATTR_SCANINTERVAL);
			if (attribute != null) {
                AxxEnum scanInterval = (AxxEnum) attribute.getValue();
				entry.setScanInterval(scanInterval.value());
			}
			attribute = attributes.getAttribute(ATTR_AUTOMANAGE);
			if (attribute != null)
				entry.setAutoManage(attribute.getBooleanValue());
		} else
			cat.error("setAttributes: entry " + moid + " not found");
	}

	/**
	 * This method makes necesary preparations for usage directly after startup.
	 */
	public void startup() {
		// Create the NeDiscovery.
		neDiscovery = NeDiscovery.getInstance();

		// Create the blocker for adding NE's.
		blocker = new ThreadBlocker("Add Ne", 10);

		ServiceLocator locator = ServiceLocator.getInstance();
		// Get the notification handler.
		notHandler = (NotificationHandler) locator.lookup("NotificationHandler", true);
		// Attach to the notification handler.
		notHandler.addNotificationListener(this, null, null);

		// Load all valid ne types.
		neDiscovery.detectValidNeTypes();

		// Get the management server.
		server = (ManagementServer) locator.lookup("ManagementServer", true);

		// Get the relation service
		relationService = (RelationService) locator.lookup("RelationService", true);

		super.startup();

		// Check if licenced to start
        String feature = getlicenseFeature();
        // Without the license feature, neither NE startup nor discovery runs, but startupFinished
        // is still set so notifications are handled; new entries are then refused by the same
        // license check.
        if (!hasLicense(feature)) {
    		cat.fatal("The server is not licensed with feature " + getlicenseFeature());
    		cat.fatal("Please install license and restart the server");
    	} else {
    		
            startNes2();
    		// Do an initial discovery based on persisted discoveryentries.
    		startDiscovery();
    	}
		// Set last so that table notifications arriving during startup are ignored instead of
		// racing with the initial discovery.
		startupFinished = true;
	}

    /**
     * This method does an initial discovery based on entries configured in DiscoveryEntry.
     */
    private void startDiscovery() {
    	// Make list of all available discoveryentries.
    	MOID queryMoid = new MOID(DISCOVERY_MOID, null, null);
		MOIDList entries = server.queryMBeans(queryMoid);
		if (entries != null) {
			// Loop through the entries and make discovery.
			for (int i = 0; i < entries.size(); i++) {
				// Create discovery.
	            discover( entries.get(i), false);
			}
		}
	}
	
    /**
     * This methos retrives all NEs and executes startup method in each one of these.
     */
    private void startNes2() {
    	// Make list of all available NEs.
    	MOID queryMoid = new MOID(NE_MOID, null, null);
		MOIDList nes = server.queryMBeans(queryMoid);
		
		// The dispatcher is created before the NEs are invoked so that it already tracks every NE
		// when they start reporting. The constructor iterates nes without a null check, so a null
		// query result fails here even though the loop below allows null.
		EmsInitDispatcherThread emsInitThread = new EmsInitDispatcherThread(nes);
		emsInitThread.start();
		
		if (nes != null) {
			// Loop through the NEs and start each one.
			for (int i = 0; i < nes.size(); i++) {
				MOID neMoid = nes.get(i);
				// A failing NE is logged and skipped so that one bad NE does not stop the rest
				// from starting.
				try {
					server.invoke(neMoid, "startup", null, null);
				} catch (Throwable e) {
                    cat.error("Caught exeption", e);
				}
			}
		}
	}

    /**
     * This inner class sets up a notification listener for NE management notifications and
     * keeps a set of the NEs not yet initialized. When the set is empty, or the wait cycles
     * run out, it sends a notification listing the NEs still uninitialized.
     */
    private class EmsInitDispatcherThread extends AxxThread implements NotificationListener {

    	/**
    	 * List of all RIDString's as defined by MOIDUtil.getIndexPart
    	 */
    	private final Set<String> ridSet = new HashSet<String>();
    	
    	public EmsInitDispatcherThread(MOIDList nes) {
			super("EmsInitDispatcherThread");
			super.setDaemon(true);
			
			Iterator<MOID> iter = nes.iterator();
			while(iter.hasNext()) {
				MOID neMoid = iter.next();
				String ridStr = MOIDUtil.getIndexPart(neMoid);
				ridSet.add(ridStr);
			}
			// The listener is registered in the constructor, before the thread starts and before
			// the NEs are told to start up, so no initialization notification sent during startup
			// is missed.
			notHandler.addNotificationListener(this, new TypeFilter(NotificationType.NT_NE_MGT), null);
		}
    	
    	private final int MAX_WAIT_CYCLES = 12;
		private int waitCycles = MAX_WAIT_CYCLES;
		
		public void safeRun() {
			try {
				// Check the size
				boolean isSent = false;
				// Each pass sleeps emsInitMonitorWaitTime and uses up one of MAX_WAIT_CYCLES; with
				// the default 5000 ms and 12 cycles the thread gives up after about 60 s without
				// an NE finishing. Every initialized NE resets the count, so the deadline moves
				// forward while NEs keep reporting.
				while(isSent == false && getWaitCycles() > 0) {
					Thread.sleep(emsInitMonitorWaitTime);
					synchronized(ridSet) {
						if (ridSet.isEmpty()) {
							sendNotification();
							isSent = true;
						}
						// The count is decremented even on the pass that sends, which is harmless
						// because isSent ends the loop.
						decrementWaitCycles();
					}
				}
				// When the cycles run out, the notification is sent anyway and lists the NEs that
				// never reported initialization.
				if (isSent == false) {
					sendNotification();
				}
			}
			catch (Exception e) {
				throw new ApplicationException("Ems Init Monitor died", e);
			}
			finally {
				// The listener is removed however the loop ends, so a finished dispatcher receives
				// no further type 22 notifications.
				notHandler.removeNotificationListener(this);
			}
		}
		
		private void sendNotification() {
			synchronized(ridSet) {
				// Generate the notification to be sent
				long seqNr = SequenceNumberGenerator.getInstance().getSequnceNumber();
				MOID source = new MOID(TMN_MOID, "tmn", new RID("DBResource"));
				EmsInitNotification notif = new EmsInitNotification(source, seqNr);
				
				List<RID> ridList = new ArrayList<RID>(ridSet.size());
				Iterator<String> iter = ridSet.iterator();
		    	while (iter.hasNext()) {
		    		String ridStr = iter.next();
		    		ridList.add(new RID(ridStr));
		    	}
				notif.setUnInitializedResources(ridList.toArray(new RID[ridList.size()]));
				
				notHandler.handleNotification(notif, null);
				cat.info("Dispatched EMS init notification : " + notif.toString());
			}
		}

		public void handleNotification(Notification not, Object handback) {
			NeMgtNotification neNot = (NeMgtNotification) not;
			// Only management notification subtype 9 marks an NE as initialized; its resource id
			// is removed from the set, using the same string form that was added from
			// MOIDUtil.getIndexPart in the constructor.
			if (neNot.getMgtNotifType() == NeMgtNotification.NE_END_INIT) {
	    		MOID ne = neNot.getMeMoid();
    	    	synchronized(ridSet) {
    	    		String ridStr = ne.getResourceId().getId();
	    			ridSet.remove(ridStr);
	    			resetWaitCycles();
    	    	}
			}
		}

		public void handleNotifications(List<Notification> notifications, Object handback) {
			Iterator<Notification> iter = notifications.iterator();
	    	while (iter.hasNext()) {
	    		Notification element = iter.next();
	    		handleNotification(element, handback);
	    	}
		}
		
		private synchronized void resetWaitCycles() {
			waitCycles=MAX_WAIT_CYCLES;
		}
		
		private synchronized int getWaitCycles() {
			return this.waitCycles;
		}
		
		private synchronized void decrementWaitCycles() {
			this.waitCycles--;
		}
    }

	/**
	 * This method makes necesary cleanups for shutdown.
	 */
	public void shutdown() {
		super.shutdown();
		notHandler.removeNotificationListener(this);
		blocker.stop();
		if (scheduleTimer != null) {
			scheduleTimer.cancel();
			scheduleTimer = null;
		}

	}

	/**
	 * This method is implementd to comply with the interface. It will be called when a notification
	 * is broadcasted. You should not call this directly. All notifications will be delivered here,
	 * so take care to sort notifications not wanted before further processing.
	 * 
	 * @param notification
	 *            The broadcasted notification
	 * @param handback
	 *            The handback you passed when signing up for this kind of notification
	 */
	public void handleNotification(Notification notification, Object handback) {

		// Events before startup completes are dropped; entries that already exist are picked up by
		// startDiscovery instead.
		if (!startupFinished)
			return;

		switch (notification.getTypeId()) {
		case 29:
			TableAlteredNotification tan = (TableAlteredNotification) notification;

			int event = tan.getEvent();
			MOID moid = tan.getRow();
			String clname = moid.getClassname();
			// Only rows of the discovery entry table are of interest; events 0 and 1 are treated
			// as row creation and deletion.
			if (!clname.equals(DISCOVERY_MOID))
				return;
			if (event == 0) {
				// Check if licenced to start
				 String feature = getlicenseFeature();
		        if (!hasLicense(feature)) {
		    		cat.fatal("The server is not licensed with feature " + getlicenseFeature());
		    		cat.fatal("Please install license and restart the server");
		    	} else {

					// A new discoveryentry
					boolean doScan = true;
					synchronized (scanEntries) {
						// An entry already known, for example one created by startDiscovery, is
						// not discovered a second time.
						doScan = !scanEntries.containsKey(moid);
					}
		    		if (doScan)
		    			discover(moid, true);
		    	}
			} else if (event == 1)
				delete(moid);
			break;
		default:
		}
	}

	private void delete(MOID moid) {
		ScanEntry entry = null;
		synchronized (scanEntries) {
			// The entry is removed under the lock before it is stopped, so a concurrent add check
			// does not see a half-stopped entry.
			entry = scanEntries.remove(moid);
		}
		if (entry != null) {
			// stop sets stopped so that running discovery threads and pending callbacks exit
			// without writing results for a deleted entry.
			entry.stop();
		}
	}

	/**
	 * Checks if an ip address is an IP alis for a particular managed object.
	 * @param neMoid Managed Object
	 * @param ip Ip Address
	 * @return true if exists as alias, false otherwise.
	 */
	private boolean existsAsAlias(MOID neMoid, String ip) throws OperationException, MBeanException {
		// Check if its alias.
		boolean result = false;
		
		// Get the ip alias table
		TableRef tref = (TableRef) server.getAttribute(neMoid, "IPAliases");
		AxxMBTableMBean table = (AxxMBTableMBean) IMLookup.createProxy(tref.getMoid());
		if (table != null) {
			// Select the IPAddress column
			AxxIterator iter = table.getAttributes(new String[]{"IPAddress"});
			while(iter.hasNext()) {
				Object[] rows = iter.next_n(1);
    			if (rows.length > 0) {
    				AttributeList row = (AttributeList) rows[0];
    				if (row.getAttribute("IPAddress") != null) {
    					String existing = (String) row.getAttribute("IPAddress").getValue();
    					if (existing.equals(ip)) {
    						result = true;
    						break;
    					}
    				}
    			}
			}
		} else {
			cat.error("Failed creating table proxy, got null");
		}
		return result;
	}

	/**
	 * Adds an Ip address to the NeIPAliasTable of a particular Managed Object.
	 * @param neMoid Managed Object to have address added to
	 * @param ip Address to be added.
	 */
	private void addIpAlias(MOID neMoid, String ip) throws OperationException, MBeanException {
		// Null or empty addresses are rejected before any table lookup.
		if (ip == null || "".equals(ip)) {
			throw new IllegalArgumentException("Tried to add illegal ip alias - " + ip);
		}
		
		if (!existsAsAlias(neMoid, ip)) {
			// Get the ip alias table
			TableRef tref = (TableRef) server.getAttribute(neMoid, "IPAliases");
			AxxMBTableMBean table = (AxxMBTableMBean) IMLookup.createProxy(tref.getMoid());
			if (table != null) {
				AttributeList newRow = new AttributeList();
				newRow.add("IPAddress", ip);
				table.addRow(newRow);
				} else {
				cat.error("Failed obtaining table proxy");
			}
		}
	}
	/**
	 * Creates a discovery for a given ip mask
	 * 
	 * @param moid
	 *            Specifies where to find settings for the discovery
	 * @param activateScan
	 *            whether to run the scan immediately
	 */
	public void discover(MOID moid, boolean activateScan) {
		if (cat.isDebugEnabled())
			cat.debug("discover:" + moid);
        try {
            IpMask ipAddress = (IpMask) server.getAttribute(moid, "Network");

            String community = (String) server.getAttribute(moid, "CommunityString");
            String user = (String) server.getAttribute(moid, "User");
            String password = (String) server.getAttribute(moid, "Password");
            String newCommunity = (String) server.getAttribute(moid, "NewCommunityString");
            String neType = (String) server.getAttribute(moid, "NEType");
            String domain = (String) server.getAttribute(moid, ATTR_DOMAIN);
            Boolean enableTrap = (Boolean) server.getAttribute(moid, "EnableTrapWhenManaged");
            Boolean disableTrap = (Boolean) server.getAttribute(moid, "DisableTrapWhenUnmanaged");
            Boolean autoManage = (Boolean) server.getAttribute(moid, ATTR_AUTOMANAGE);
            Boolean trapDisc = (Boolean) server.getAttribute(moid, ATTR_TRAPDISCOVER);
            Boolean suppressScan = (Boolean) server.getAttribute(moid, ATTR_SCANDISCOVER);
            AxxEnum scanInterval = (AxxEnum) server.getAttribute(moid, ATTR_SCANINTERVAL);

            // An invalid network creates no ScanEntry, so the entry cannot be rescanned or edited;
            // only status 3 and a timestamp are written.
            if (ipAddress.isValid()) {
                ScanEntry entry = new ScanEntry(ipAddress, community, user, password, newCommunity,
                        enableTrap, disableTrap, neType, autoManage.booleanValue(), trapDisc
                                .booleanValue(), suppressScan.booleanValue(), scanInterval.value(), moid, domain);
                synchronized (scanEntries) {
                    scanEntries.put(moid, entry);
                }

                // Entries loaded at startup are only registered and scheduled, while new entries
                // scan immediately unless scanning is suppressed.
                if (activateScan && !suppressScan.booleanValue()) {
                    entry.setLastExecutionTime(moid);
                    entry.startProgress(moid);
                    entry.run();
                }
            } else {
                // Invalid network, set error status
                Status err = new Status();
                err.setStatus(3);
                Date err_ts = Calendar.getInstance().getTime();
                server.setAttribute(moid, new Attribute(ATTR_STATUS, err));
                server.setAttribute(moid, new Attribute(ATTR_LASTEXECTIME, err_ts));
            }
        } catch (Exception e) {
            cat.error("discover:", e);
        }
	}

	/**
	 * This method is implemented to comply with the interface. It will be called when a list of
	 * notifications is broadcasted. You should not call this directly. You will get all
	 * notifications broadcated by the server. it is your responsibility to sort out notifications
	 * not wanted before further processing.
	 * 
	 * @param notifications
	 *            The broadcasted notifications
	 * @param handback
	 *            The handback you passed when signing up for these notifications
	 */
	public void handleNotifications(List<Notification> notifications, Object handback) {
		Iterator<Notification> iter = notifications.iterator();
		while (iter.hasNext()) {
			Notification element = iter.next();
			handleNotification(element, handback);
		}
	}

	/**
	 * Creates a moid for a specified ne
	 * 
	 * @param ip
	 *            The ip address
	 * @return the moid
	 */
	private MOID createNeMoid(String ip) {
		MOID neMoid = new MOID(NE_MOID, "NE:" + ip, null);

		return neMoid;
	}

	/**
	 * Creates a ne
	 * 
	 * @param ip
	 *            The ip address
	 * @param resultMoid
	 *            result row to receive errors from setting the manage state
	 * @param domain
	 *            the domain were to put this NE.
	 * @return the moid, or null if the NE could not be created
	 */
	private MOID createNe(String ip, String community, String user, String password,
			String newCommunity, Boolean enableTrap, Boolean disableTrap, String neType,
			boolean autoManage, MOID resultMoid, String serialNumber, String domain) {
		MOID neMoid = null;
		try {
			if (ip == null || ip.length() == 0)
				throw new IllegalArgumentException("createNe ip = null");

			// The blocker limits concurrent NE creation; both the success path and the failure
			// path below must call finished to release it.
			blocker.block();

			neMoid = createNeMoid(ip);
			Object[] params = null;
			String[] sig = null;

			// create a NE using the standard constructor
			params = new Object[] { Boolean.TRUE };
			sig = new String[] { Boolean.class.getName() };
			neMoid = server.create(neMoid, params, sig);

			// set the rest of the attributes --- including the IPAddress
			AttributeList toSet = new AttributeList();
			toSet.add("IPAddress", ip);
			toSet.add("CommunityString", community);

			toSet.add("NewCommunityString", newCommunity);
			toSet.add("EnableTrapWhenManaged", enableTrap);
			toSet.add("DisableTrapWhenUnmanaged", disableTrap);
			toSet.add("NEType", neType);
			toSet.add("User", user);
			toSet.add("Password", password);
			// Set to unmanaged before startup.
			toSet.add("Manage", new AxxEnum(1));
			if (serialNumber != null)
				toSet.add("SerialNumber", serialNumber);

			server.setAttributes(neMoid, toSet);

			// --- Relate to unmanaged. ---
			AxxEnum manage = autoManage ? new AxxEnum(0): new AxxEnum(1);

            MOID parent = null;
            String relId = "Unmanaged<->" + neMoid.getObjectId();
			parent = new MOID("no.dravivio.coreim.tmn.UnmanagedNe", "Unmanaged", neMoid.getResourceId());
			relationService.createRelation(relId,
                "TMN_EQ_RELATION", "parent", parent, "child", neMoid);
            
			// A failure to change the manage state is recorded on the result row but does not undo
			// the NE.
			try {
				server.setAttribute(neMoid, new Attribute("Manage",
					manage));
			} catch (Throwable e) {
				server.setAttribute(resultMoid, new Attribute(ATTR_ERROR, e.getMessage()));
                cat.error("Got exception", e);
			}
			blocker.finished();
			return neMoid;

		} catch (InstanceAlreadyExistsException e) {
			cat.warn("NE already exist:" + ip);
			neMoid = null;
		} catch (OperationException e) {
            cat.error("Caught OperationException", e);
		} catch (MBeanException e) {
            cat.error("Caught MBeanException", e);
		} catch (Throwable e) {
            cat.error("Caught Throwable", e);
		}

		// After any failure the partly created NE is deleted, so a later scan can create it again.
		// An NE that already existed is left in place.
		if (neMoid != null)
			server.delete(neMoid);

		blocker.finished();
		return null;
	}

	class ScanTimerTask extends TimerTask {
		ScanEntry entry = null;

		/**
		 * Constructor
		 * 
		 * @param entry
		 *            entry associated with this timetask
		 * @param delay
		 *            timerInterval
		 */
		ScanTimerTask(ScanEntry entry, long delay) {
			this.entry = entry;
			if (scheduleTimer == null) {
				scheduleTimer = new Timer();
			}
			// The shared timer is created lazily by the first task and serves every entry;
			// shutdown cancels and clears it, so the next task after a restart creates a new one.
			scheduleTimer.schedule(this, delay, delay);
		}

		/**
		 * This method is called at a regular interval
		 * 
		 */
		public void run() {
			entry.run();
		}
	}

	class ScanEntry extends TimerTask {
		IpMask ipAddress;

		String community;

		String newCommunity;

		String user;

		String password;

		String matchNeType;

		Boolean enableTrap;

		Boolean disableTrap;

		boolean trapDiscover;

		boolean autoManage;

		int progress = 0;

        int maxNe = 1;

		boolean subnet = false;

		MOID statusMoid;

		boolean stopped = false;

		boolean suppressScan;

		int scanInterval;

		String domain;

		ScanTimerTask timer = null;

		// The serialnumbers of the objects already found. This is necessary to
		// keep track of those pending.
		Set<String> foundSerials = new HashSet<String>();

		// The serialnumbers of all nes discovered and created
		// in this domain
		Set<String> finishedSerials = new HashSet<String>();

        private boolean statusError;

        private int numberOfConnectionOk;

		public ScanEntry(IpMask ipAddress, String community, String user, String password,
				String newCommunity, Boolean enableTrap, Boolean disableTrap, String neType,
				boolean autoManage, boolean trapDiscover, boolean suppressScan, int scanInterval,
				MOID statusMoid, String domain) {
            this.ipAddress = ipAddress;
			this.community = community;
			this.user = user;
			this.password = password;
			this.newCommunity = newCommunity;
			this.enableTrap = enableTrap;
			this.disableTrap = disableTrap;
			this.matchNeType = neType;
			this.trapDiscover = trapDiscover;
			this.autoManage = autoManage;
			this.statusMoid = statusMoid;
			this.suppressScan = suppressScan;
			this.scanInterval = scanInterval;
			this.domain = domain;

			Collection<String> collection = ipAddress.getAdresses();
			maxNe = collection.size();
			// A mask that resolves to exactly one address is treated as a single host, which
			// changes how failures are reported.
			subnet = maxNe != 1;
			// Scheduling starts in the constructor, so a ScanEntry is live as soon as it is built,
			// even before it is put in scanEntries.
			scheduleScan();
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setUser(String user) {
			this.user = user;
		}

		public void setAutoManage(boolean b) {
			if (cat.isDebugEnabled())
				cat.debug(statusMoid + ":setAutoManage:" + b);

			if (this.autoManage != b)
				this.autoManage = b;
		}

		public void setCommunityString(String community) {
			if (cat.isDebugEnabled())
				cat.debug(statusMoid + ":setCommunityString");
			this.community = community;
		}

		public void suppressScan(boolean suppress) {
			if (cat.isDebugEnabled())
				cat.debug(statusMoid + ":suppressScan:" + suppress);
			if (suppressScan != suppress) {
				suppressScan = suppress;
				if (suppressScan)
					cancelScheduledScan();
				else
					scheduleScan();
			}
		}

		public void setScanInterval(int interval) {
			if (cat.isDebugEnabled())
				cat.debug(statusMoid + ":setScanInterval:" + interval);
			if (scanInterval != interval) {
				scanInterval = interval;
				cancelScheduledScan();
				// A zero or negative interval leaves the entry with no periodic scan.
				if (scanInterval > 0) {
					scheduleScan();
				}
			}
		}

		public void stop() {
			if (cat.isDebugEnabled())
				cat.debug(statusMoid + "stop");
			stopped = true;
			if (timer != null) {
				timer.cancel();
			}
		}

		/**
		 * 
		 * A helper method for finding the moid of a particular NE wether it is represented by main
		 * ip or ip alias.
		 * @param ip IP Address
		 * @return The MOID of the network equipment or null if no such object exist.
		 * @throws MBeanException
		 * @throws OperationException
		 */
		private MOID getNeMoidFor(String ip) throws OperationException, MBeanException {
			// An ip alias is represented by ip so we should
			// check for presence of an object with ip as main ip
			// or as an alias for one of them
			MOID neMoid = null;
			String ipOid = "NE:" + ip;
			MOID queryMoid = new MOID(NE_MOID, null, statusMoid.getResourceId());
			MOIDList qresult = server.queryMBeans(queryMoid);
			Iterator<MOID> iter = qresult.iterator();
			while (iter.hasNext()) {
				MOID elem = iter.next();
				if ((elem.getObjectId().getId().equals(ipOid))
						|| (existsAsAlias(elem, ip))) {
					neMoid = elem;
					break;
				}
			}
			return neMoid;
		}
		
		/**
		 * This method helps to find out if the NE to be added is a representation of a 
		 * IP Alias to a existing NE. If it is, return the main IP address of this NE.
		 * 
		 * @param serialNumber Serial number of NE
		 * @param ip IP Address
		 * @return Main ip or null if there are no object with that serialnumber.
		 */
		private String getMainIpFor(String serialNumber, String ip) throws OperationException, MBeanException {
			String mainIp = null;
			if (serialNumber != null) {
				MOID queryMoid = new MOID(NE_MOID,	null, null);
				MOIDList list = server.queryMBeans(queryMoid);
				Iterator<MOID> moids = list.iterator();
				while(moids.hasNext()) {
					MOID neMoid = moids.next();
					Object ser = server.getAttribute(neMoid, "SerialNumber");
					if (serialNumber.equals(ser)) {
						mainIp = (String) server.getAttribute(neMoid, "IPAddress");
						addIpAlias(neMoid, ip);
						break;
					}
					
				}
			}
			return mainIp;
		}
		
		private synchronized void incrementProgress(MOID moid) {
			try {
				Status status = (Status) server.getAttribute(moid, ATTR_STATUS);
				progress++;
				// Progress is a percentage of the addresses in the mask, e.g. 3 of 8 handled gives
				// 3 * 100 / 8 = 37 with integer division. Every address must reach
				// incrementProgress exactly once, by either connectionNok or a neDiscovered
				// outcome, or progress never equals maxNe and the final status is never set.
				status.setProgress((progress * 100) / maxNe);
				// Only when the last address is counted does the status move to 3 (error) or 2
				// (done); until then only the percentage changes.
				if (progress == maxNe) {
				    // if no NE has been discovered on this subnet, set the result line to NOK.
				    if (subnet && numberOfConnectionOk == 0) {
				        TableRef result = (TableRef) server.getAttribute(moid, ATTR_RESULT);
				        AxxMBTableMBean table = (AxxMBTableMBean) MBeanProxy.createInstance(result.getMoid(), server);
				        AttributeList aList = new AttributeList();
				        aList.add(new Attribute(ATTR_RESULT, "Did not find any NE on this subnet"));
				        aList.add(new Attribute(ATTR_DATE, new Date()));
				        table.addRow(aList);
                        statusError = true;
				    }
				    if (statusError)
				        status.setStatus(3);
				    else    
				        status.setStatus(2);
				}
				server.setAttribute(moid, new Attribute(ATTR_STATUS, status));
				if (cat.isDebugEnabled())
					cat.debug("incrementProgress:" + status);
			} catch (Exception e) {
	            cat.error("Caught exeption", e);
			}
		}

		private synchronized void startProgress(MOID moid) {
			this.progress = 0;
            this.statusError=false;
            this.numberOfConnectionOk=0;
			Status status = new Status();
			status.setStatus(1);
			try {
				server.setAttribute(moid, new Attribute(ATTR_STATUS, status));
			} catch (Exception e) {
	            cat.error("Caught exeption", e);
			}
		}

		private synchronized void setLastExecutionTime(MOID statusMoid) {
			try {
				server.setAttribute(statusMoid, new Attribute(ATTR_LASTEXECTIME, new Date()));
			} catch (Exception e) {
	            cat.error("Caught exeption", e);
			}
		}

		private synchronized void deleteResult(MOID moid) {
			try {
				TableRef result = (TableRef) server.getAttribute(moid, ATTR_RESULT);
				AxxMBTableMBean table = (AxxMBTableMBean) MBeanProxy.createInstance(result.getMoid(),
						server);
				MOID[] rowMoid = table.getRows();

				if (rowMoid != null) {
					for (int i = 0; i < rowMoid.length; i++)
						table.deleteRow(rowMoid[i]);
					table.clear();
				}

			} catch (Exception e) {
				cat.error("Caught exception ex", e);
			}
		}

		private void neDiscovered(final String ip, final MOID moid, final MOID resultTableMoid,
				final MOID resultMoid) {
			Thread thread = new Thread("NE Discovered:" + ip) {
				public void run() {
					try {
						// The 4 second delay gives the NE time after a successful connect before
						// it is queried; an interrupt only shortens the wait.
						Thread.sleep(4000);
					} catch (Throwable t) {
					}
					boolean counted = false;
					try {
						// A single lock serializes all discoveries across entries, so duplicate
						// checks and NE creation for one address cannot interleave.
						synchronized (neDiscoveredLock) {
							if (stopped)
								return;

							// An address already present as a main IP or alias under this entry's
							// resource only recreates the relation; a failure there is expected
							// when the relation already exists, so it is only debug-logged.
							MOID neMoid = getNeMoidFor(ip);
							if (neMoid != null) {
								server.setAttribute(resultMoid, new Attribute(ATTR_RESULT,
										"NE already added"));
								counted = true;
								incrementProgress(moid);
								sendResultEdited(resultTableMoid, resultMoid);

								// Ensure relation gets (re)created
								String relId = "Unmanaged<->" + neMoid.getObjectId();
								MOID parent = new MOID("no.dravivio.coreim.tmn.UnmanagedNe", "Unmanaged", neMoid.getResourceId());
								
								try {
									relationService.createRelation(
										relId,
										"TMN_EQ_RELATION", "parent", parent, "child", neMoid);	
								} catch (Exception e) {
									cat.debug("Failed recreating relation", e);
								}
								
								return;
							}
					        new ComProperties(ip, user, password);
									EquipmentDiscovery discovery = neDiscovery
									.discover(ip, community, user, password);
							
							if (discovery != null) {
								String neType = discovery.getEqType();

								boolean isBroadcast = discovery.isBroadcastAddress();
								if (isBroadcast) {
									cat.debug(moid + " is a broadcast ip:" + ip);
									server.setAttribute(resultMoid, new Attribute(ATTR_RESULT,
											"Broadcast address"));
									counted = true;
									incrementProgress(moid);
									sendResultEdited(resultTableMoid, resultMoid);
									return;
								}
								String serialNumber = null;

								// A type mismatch counts toward progress but leaves the result row
								// unchanged and sends no edit notification.
								if (!matchType(neType)) {
									counted = true;
									incrementProgress(moid);
									return;
								}
								if (cat.isDebugEnabled())
									cat.debug(moid + ":Discovered NE is of type:" + neType);

								try {
									serialNumber = discovery.getSerialNumber();
								} catch (SystemException se) {
									cat.error(se.getMsg());
									statusError = true;
									server.setAttribute(resultMoid, new Attribute(ATTR_ERROR, se
											.getMessage()));
									counted = true;
									incrementProgress(moid);
									sendResultEdited(resultTableMoid, resultMoid);
									return;
                                }
								// An NE without a serial number is excluded, because serials are
								// used to detect IP aliases of the same equipment.
								if (serialNumber == null || serialNumber.length() == 0) {
									String message = "Not able to read serial number. Excluding element.";
									statusError = true;
									server
											.setAttribute(resultMoid, new Attribute(ATTR_RESULT,
													message));
									counted = true;
									incrementProgress(moid);
									sendResultEdited(resultTableMoid, resultMoid);
									return;
								}
								String msgString;
								if (ipAliasEnabled) {
									synchronized (foundSerials) {
										foundSerials.add(serialNumber);
									}
									// An NE whose serial is already known is recorded as an alias
									// of that NE instead of being created again.
									String mainIp = getMainIpFor(serialNumber, ip);
									if (mainIp != null) {
										server.setAttribute(resultMoid, new Attribute(ATTR_RESULT, "Added as alias for " + mainIp));
										counted = true;
										incrementProgress(moid);
										sendResultEdited(resultTableMoid, resultMoid);
										return;
									}
								}
								
								msgString = "NE of type " + neType + " discovered";
								server.setAttribute(resultMoid, new Attribute(ATTR_RESULT,
										msgString));

								neMoid = createNe(ip, community, user, password, newCommunity,
										enableTrap, disableTrap, neType, autoManage, resultMoid, serialNumber, domain);

								if (neMoid != null) {
									msgString = "NE of type " + neType + " added";
									server.setAttribute(resultMoid, new Attribute(ATTR_RESULT,
											msgString));
								}
								synchronized (foundSerials) {
									finishedSerials.add(serialNumber);
								}

							} else {
								String msgString = "Not supported";
								server.setAttribute(resultMoid, new Attribute(ATTR_RESULT,
										msgString));
							}
							counted = true;
							incrementProgress(moid);
							sendResultEdited(resultTableMoid, resultMoid);
						}
					} catch (Exception e) {
						if (!stopped) {
				            cat.error("Caught exeption", e);
							if (!counted)
								incrementProgress(moid);
						}
					}
				}
			};
			thread.start();
		}

		private void sendResultEdited(MOID table, MOID row) {
			long seqNr = SequenceNumberGenerator.getInstance().getSequnceNumber();
			int evtId = TableAlteredNotification.ROW_EDITED;
			TableAlteredNotification tan = new TableAlteredNotification(table, row, evtId, seqNr);
			notHandler.handleNotification(tan, null);
		}

		public void connectionOk(String ip, Object value, Object handback) {
			if (cat.isDebugEnabled())
				cat.debug(statusMoid + ":connection ok: ip=" + ip + " value=" + value + " handback="
						+ handback);
			if (stopped)
				return;
            numberOfConnectionOk++;
			try {
				TableRef result = (TableRef) server.getAttribute(statusMoid, ATTR_RESULT);
				AxxMBTableMBean table = (AxxMBTableMBean) MBeanProxy.createInstance(result.getMoid(),
						server);
				AttributeList aList = new AttributeList();
				aList.add(new Attribute("IPAddress", ip));
				aList.add(new Attribute(ATTR_RESULT, "NE discovered by scan"));
				aList.add(new Attribute(ATTR_DATE, new Date()));

				// The result row is created first so that neDiscovered can update that same row
				// asynchronously.
				MOID resultRow = table.addRow(aList);
				neDiscovered(ip, statusMoid, result.getMoid(), resultRow);

			} catch (Exception e) {
	            cat.error(statusMoid + ":connectionOK" + ip, e);
			}
		}

		public void connectionNok(String ip, Object handback) {
			if (cat.isDebugEnabled())
				cat.debug("connection Nok: ip=" + ip + " handback=" + handback);
			if (stopped)
				return;

			try {
				// For a subnet, unreachable addresses are normal and only advance progress, while
				// a single host failing marks the whole entry as failed.
				if (!subnet) {
					Status status = (Status) server.getAttribute(statusMoid, ATTR_STATUS);
					status.setMsg("Connection NOK");
					status.setStatus(3);
					server.setAttribute(statusMoid, new Attribute(ATTR_STATUS, status));
					statusError = true;

					TableRef result = (TableRef) server.getAttribute(statusMoid, ATTR_RESULT);
					AxxMBTableMBean table = (AxxMBTableMBean) MBeanProxy.createInstance(result
							.getMoid(), server);
					AttributeList aList = new AttributeList();
					aList.add(new Attribute("IPAddress", ip));
					aList.add(new Attribute(ATTR_RESULT, "Connection not ok"));
					aList.add(new Attribute(ATTR_DATE, new Date()));

					table.addRow(aList);
				}
				incrementProgress(statusMoid);
			} catch (Exception e) {
				if (!stopped) {
		            cat.error("Caught exeption", e);
				}
			}
		}

		public void finished(Object handback) {
			if (cat.isDebugEnabled())
				cat.debug(statusMoid + ":finished handback=" + handback);
			// finished reschedules only if nothing is scheduled, because scheduleScan checks
			// timer.
			scheduleScan();
		}

		private boolean matchType(String foundNe) {
			// A null type on either side, or "*", matches everything; otherwise the types must be
			// equal.
			if (matchNeType != null && foundNe != null) {
				if (matchNeType.equals("*"))
					return true;

				return (matchNeType.equals(foundNe));
			}
			return true;
		}

		private void cancelScheduledScan() {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}

		private void scheduleScan() {
			if (!suppressScan && scanInterval > 0 && timer == null) {
				// The interval is in minutes and converted to milliseconds, e.g. 15 gives 15 *
				// 1000 * 60 = 900000 ms; the same value is used as the first delay and as the
				// period. The product is int arithmetic, so an interval above about 35791 minutes
				// overflows before widening to long. A non-null timer means a task is already
				// scheduled, which stops finished() and repeated calls from stacking tasks.
				timer = new ScanTimerTask(this, scanInterval * 1000 * 60);
			}
		}

		/**
		 * @see java.lang.Runnable#run()
		 */
		public void run() {

			if (cat.isDebugEnabled())
				cat.debug(statusMoid + ":run");
			// The order matters: status is reset to running before old results are removed, and
			// the execution time is stamped before scanning starts.
			startProgress(statusMoid);
			deleteResult(statusMoid);
			setLastExecutionTime(statusMoid);

			Set<String> adresses = ipAddress.getAdresses();

			Iterator<String> iterator = adresses.iterator();
			while (iterator.hasNext()) {
				String ip = iterator.next();
				EquipmentDiscovery discover = neDiscovery.discover(ip, community, user, password);
				if (discover != null) {
				    boolean connected = discover.connect(ip, community, user, password);
		            if (connected) {
		                connectionOk(ip, null, null);
		            } else {
		                connectionNok(ip, null);
	                }
				} else
					connectionNok(ip, null);
			}
		}

		/**
		 * Scan entries are never cancelled through the TimerTask interface.
		 */
		public boolean cancel() {
			// Always returning false keeps TimerTask cancel from affecting the entry; periodic
			// scans are stopped through the ScanTimerTask held in timer.
			return false;
		}
	}
}
