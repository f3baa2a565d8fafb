package no.dravivio.im;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.mgt.DefaultMo;
import no.dravivio.mgt.EquipmentDiscovery;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.NeMgtNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.SequenceNumberGenerator;
import no.dravivio.mgt.notification.filter.RIDFilter;
import no.dravivio.mgt.security.AxxLoginException;

/**
 * ManagedResource for AxxCraft equipment.
 */
public class AXXCraft
    extends DefaultMo
    implements AXXCraftMBean, Serializable {
    private static final long serialVersionUID = 1L;
    private static Logger log = Logger.getLogger("im.Craft");

    protected String installedEq = null; //current RID

    protected String c_user = null; //current username
    protected String c_comm = null; //current password
    protected String c_host = null; //current host
    protected String c_eqtype = null; //most recent known eq_type / NE version

    protected MOID eqMOID = null;


    private Object check_ne_lock = new Object(); //lock for checker thread
    private boolean is_checking_ne = false; //indicates that a checker thread is running

    /**
     * Connects to the provided equipment.
     *
     * @param user is the request context user
     * @param community - the community string to use for openning a connection to the equipment
     * @param host is the ipaddr/nename
     *
     * @throws AxxLoginException if the NE reports failed login attempt
     *
     * @return the MOID of the loaded equipment, or null if nothing was loaded
     */
    public MOID connect(String user, String community, String host)
        throws AxxLoginException {

        // The RID is the resolved IP address, so a hostname and its IP address map to the same
        // resource; an unresolvable host is used as given.
        String rid = createRID(host); //create rid from ipnumber (passed to addEquipment);

        // Only one equipment is held at a time, so any earlier one is removed before loading; a
        // failed removal is logged and loading goes on.
        if (installedEq != null) {
            //remove previous equipment
            boolean success = this.removeEquipment(new RID(installedEq));

            if (!success) {
                log.debug("Unable to remove equipment " + installedEq);
            }
        }


        // An AxxLoginException propagates before any stored state changes, so the previous
        // connection values remain unchanged.
        eqMOID = this.addEquipment(user, community, host, rid); //might throw AxxLoginException

        if (eqMOID == null) {
            log.warn("No equpment loaded");
        } else { // No need to add new resource if nothing was loaded
        	//loading the new equipment was OK, so store new input vars and then check to see if we need to issue Notification of new NE version
        	c_user = user;
        	c_comm = community;
            c_host = host;
            installedEq = rid;
            // At most one checker thread is started at a time; the flag is cleared by that thread
            // when it finishes.
            synchronized(check_ne_lock) {
            	if(!is_checking_ne) {
            		is_checking_ne = true;
                    checkNeType();
            	}
            }
        }
        
        // The listener is re-registered with a filter for the new RID, so only notifications about
        // the current equipment reach handleNotification.
        if ( eqMOID!=null && eqMOID.getResourceId()!=null ){
            NotificationHandler notHandler = context.getNotificationHandler();
            notHandler.removeNotificationListener(this);
            notHandler.addNotificationListener(this, new RIDFilter( eqMOID.getResourceId() ), null);
        }
        
        return eqMOID;
    }

    /* adds an equipment by loading up the appropriate adaptergroup
	 */
    private MOID addEquipment(String user, String password, String host,
                         String rid)
        throws AxxLoginException {
        //TODO should this method be synchronized to prevent
        // status check to run when new is being loaded?
        //TODO Should we check for the state of the equipment
        //before doing initialization?
        ServiceLocator locator = ServiceLocator.getInstance();
        ManagementServer server = (ManagementServer)locator.lookup(
                                          "ManagementServer",
                                          false);

        // If MBeans already exist for this RID, nothing is loaded and null is returned, which
        // connect treats as "nothing loaded".
        MOIDList list = server.queryMBeans(new MOID(null, null,
                                                    new RID(rid)));

        if (list.size() != 0) {
            return null;
        }

        NeDiscovery neDiscovery = NeDiscovery.getInstance();
        
        MOID eqMoid = null;
        try {
			// The password is passed in both credential positions of load.
			eqMoid = neDiscovery.load(host, password, user,
                                          password, new RID(rid));
		} catch (AxxLoginException ex) {
			// Login failures are rethrown untouched, without flushing, so callers can tell them
			// apart from other load failures.
			throw ex;
		} catch (ApplicationException ae){
			// if for some reason it fails during the loading, make sure the resource is flushed.
			log.error("Exception caught during loading of equipment. Will unload all loaded items.",ae);
			// Partially loaded MBeans are deleted before the error propagates, so a later connect
			// to the same RID is not blocked by the query above.
			flushResource(new RID(rid));
            throw ae;
        }

        if (eqMoid != null) {
			long seq = SequenceNumberGenerator.getInstance().getSequnceNumber();
            long timestamp = Calendar.getInstance().getTime().getTime();
			// notification type 9: newly managed NE
			NeMgtNotification mgtNotification = new NeMgtNotification(NeMgtNotification.NE_END_INIT,
					eqMoid,seq,timestamp);
			// The notification names this MBean as the managing object in addition to the loaded
			// NE.
			mgtNotification.setMeMoid(moid);
			
			NotificationHandler notHandler = this.context.getNotificationHandler();
			notHandler.handleNotification(mgtNotification, null);
        }
        return eqMoid;
    }

    /**
     * Failures here are only logged, so the original load exception is what reaches the caller.
     */
    private void flushResource(RID rid){
    	try{
    		ServiceLocator locator = ServiceLocator.getInstance();
        	MBeanContainer container = (MBeanContainer)locator.lookup( "MBeanContainer",true);
    		container.deleteMResource(rid);
    	} catch (ApplicationException ae){
    		log.info("Failed to flush resouce after failed init.", ae);
    	}
    }
    /**
     * Removes a equipment specified by parameter.
     *
     * @param rid - the identifier used to locate the equipment @return boolean,<code>True</code> if the equipment is sucessfully removed; <code>false</code> otherwise.
     */
    public boolean removeEquipment(RID rid) {
    	ServiceLocator locator = ServiceLocator.getInstance();
        MBeanContainer container = (MBeanContainer)locator.lookup(
                                     "MBeanContainer", true);
    	
    	try {
            container.deleteMResource(rid);
        } catch (Exception ex) {
            log.debug("Failed removing resource " + rid, ex);
            return false;
        }

        // Connection state is cleared only after a successful delete; on failure the old values
        // remain.
        installedEq = null;

        c_user = null;
        c_comm = null;
        c_host = null;
        c_eqtype = null;

        eqMOID = null;

        return true;
    }

    private String createRID(String ip) {
        try {
            InetAddress ia = InetAddress.getByName(ip);

            // InetAddress.getByName throws rather than returning null, so this branch is
            // defensive.
            if (ia == null) {
                return ip; //TODO should let an exception be thrown
            } 
            return ia.getHostAddress();
            
        } catch (UnknownHostException e) {
            log.debug("Got UnknownHostException. Using input value.");
            return ip;
        }
    }

    public void resynchAlarms(MOID neMoid) {
        //TODO Implement 
    }

    public void handleNotification(Notification notification, Object handback) {
        if (notification instanceof NeMgtNotification) {
            NeMgtNotification mgtNot = (NeMgtNotification)notification;

            // notification types 2 and 3 trigger a check of the NE type
            if ( (mgtNot.getMgtNotifType() == NeMgtNotification.NE_CONNECTION_OK) ||
                (mgtNot.getMgtNotifType() == NeMgtNotification.NE_RESTARTED)) {
            	// Management notification types 2 and 3 start a type check unless one is already
            	// running.
            	synchronized(check_ne_lock) {
            		if(!is_checking_ne) {
            			is_checking_ne = true;
                        checkNeType();
            		}
            	}
            }
        }
    }


    public void handleNotifications(List<Notification> notifications,
                                    Object handback) {
        Iterator<Notification> iter = notifications.iterator();

        while (iter.hasNext()) {
            Notification element = iter.next();
            handleNotification(element, handback);
        }
    }

    /**
     * Runs discovery on a separate thread so the caller is not blocked by network access to the
     * NE.
     */
    private void checkNeType() {
    	Thread thread = new Thread("checkNeType") {
    		@Override
    		public void run() {
    			try {
    				if (log.isDebugEnabled()) {
                        log.debug("running checkNeType. Current EQ_TYPE:" + c_eqtype);
                    }
    				NeDiscovery discovery = NeDiscovery.getInstance();
    				
    				// The community string is used for both credential arguments, matching
    				// addEquipment.
    				EquipmentDiscovery eqDiscovery = discovery.discover(c_host,c_comm,c_user,c_comm);
    				String new_eq_type = eqDiscovery.getEqType();
    				if(new_eq_type!=null) {
    					if(c_eqtype==null) {
        					//store first known eq_type
        					c_eqtype = new_eq_type;
        				} else {
        					//check if the type has changed
        					if(!c_eqtype.equals(new_eq_type)) {
        						// A changed type triggers a full reconnect, which removes and
        						// reloads the equipment under the same RID.
        						log.info("checkNeType detected NE change:" + c_eqtype +" -> "+new_eq_type);
    	    					//we have a new version
    	    					connect(c_user,c_comm,c_host);
    	    					//store new eq type
    	    					c_eqtype = new_eq_type;
                                if (log.isDebugEnabled()) {
                                	log.debug("checkNeType reconnected to new version :" + c_eqtype);
                                }
                            }
                        }
                    } else {
                        log.warn("checkNeType: New EQ_TYPE was null!");
                    }
                    
                    
    			} catch (Exception e) {
    				log.error("checkNeType. Unexpected error!",e);
    			}  finally {
    				// Cleared outside check_ne_lock, so a new check may start as soon as this one
    				// ends.
    				is_checking_ne = false;
    			}
    		}
    	};
    	
    	thread.start();
    } //end checkNeType

}
