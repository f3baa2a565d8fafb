/*
 * Keeps working memory in step with NE alarm resynchronization. `onCircuitResolved` looks up
 * working memory and registers `SynchHandler` for NE management notifications. A resync START
 * marks every stored alarm of the element as unsynchronized. During the resync, incoming alarms
 * passed to `handleNotification` are flagged synchronized, and `Management` carries that flag into
 * storage when such an alarm replaces or outranks the stored one. A resync END forwards a
 * synthetic clear for each still-unsynchronized, clearable, non-cleared alarm, so a START must
 * come before its END for the marks to mean anything. Unmanaged elements get removal notifications
 * for their alarms, and remote module sources are expanded into one source per configured remote
 * module class.
 */
package no.dravivio.bs.fm.apc.wm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import no.dravivio.bs.fm.apc.DefaultAPF;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.deploy.Component;
import no.dravivio.mgt.deploy.ComponentList;
import no.dravivio.mgt.deploy.ComponentListImpl;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.NeMgtNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.SequenceNumberGenerator;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.notification.filter.NotExprFilter;
import no.dravivio.mgt.notification.filter.TypeFilter;

public class Synchronizer extends DefaultAPF implements SynchronizerMBean {

	private static final long serialVersionUID = -925324808561015019L;
    private static Logger log = Logger.getLogger();
	/**
	 * Set in `onCircuitResolved` and used as the lock for all START, END and unmanaged handling.
	 */
	private WorkingMemoryMBean wm = null;

	private SynchHandler synchHandler = null;
	
 	public Synchronizer() {
	}

	public void onCircuitResolved() {
		wm = (WorkingMemoryMBean)exeManager.getDependency(WorkingMemoryMBean.class);
        // The handler is created and registered only after the dependency lookup, so it never sees
        // a null `wm`.
        synchHandler = new SynchHandler();
        NotificationHandler nh = context.getNotificationHandler();
        // listen for NE management notifications
        nh.addNotificationListener(synchHandler, new TypeFilter(NotificationType.NT_NE_MGT), null);
	}
	
	public String getGroup() {
		return "synch";
	}
	
    private class SynchHandler implements NotificationListener {

        public void handleNotifications(List notifications, Object handback) {
			Iterator it = notifications.iterator();
			while (it.hasNext()) {
				handleNotification((Notification)it.next(),handback);
			}
		}

		public void handleNotification(Notification notification, Object handback) {
            NeMgtNotification mgtNot = (NeMgtNotification)notification;
            MOID syncSource = mgtNot.getMeMoid();

            
            // Handle NE resync Start
            if (mgtNot.getMgtNotifType() == NeMgtNotification.NE_ALARMRESYNCH_START) {
            	
            	// The lock is held over every expanded source, so management handling on the same
            	// object cannot interleave with the marking.
            	synchronized (wm) {
					try {
						// A remote module source is synched for each remote module class
						if (syncSource.getClassname().equals("no.dravivio.im.RemoteModule")) {
							List remCls = getRemoteModuleClasses();
							Iterator iter = remCls.iterator();
							while (iter.hasNext()) {
								String cls = (String)iter.next();
		            			// Each expanded source keeps the resource id but takes a
		            			// configured class name, with null in the middle field.
		            			MOID remSource = new MOID(cls, null, syncSource.getResourceId());
		            			if (log.isDebugEnabled()) {
		                            log.debug("Received alarm resynch START for Remote Module "+remSource.toString());
		                        }
		            			startSynch(remSource);
							}
						}
						else {
	            			if (log.isDebugEnabled()) {
	                            log.debug("Received alarm resynch START for NE  "+syncSource.toString());
	                        }
	            			startSynch(syncSource);
						}
					}
					catch (Exception e) {
						log.error("Error during synchronization START for NE " + syncSource.toString(),e );
					}	
				}
            }
            // Handle NE resync End
            else if (mgtNot.getMgtNotifType() == NeMgtNotification.NE_ALARMRESYNCH_END) {
            	synchronized (wm) {
					try {
						// A remote module source is synched for each remote module class
						if (syncSource.getClassname().equals("no.dravivio.im.RemoteModule")) {
							List remCls = getRemoteModuleClasses();
							Iterator iter = remCls.iterator();
							while (iter.hasNext()) {
								String cls = (String)iter.next();
			        			MOID remSource = new MOID(cls, null, syncSource.getResourceId());
			        			if (log.isDebugEnabled()) {
			        				log.debug("Received alarm resynch END for Remote Module : "+remSource.toString());
			        			}
			        			endSynch(remSource);
							}
						}
						else {
		        			if (log.isDebugEnabled()) {
		        				log.debug("Received alarm resynch END for NE "+syncSource.toString());
		        			}
		        			endSynch(syncSource);
						}
					}
					catch (Exception e) {
						log.error("Error during synchronization END for NE " + syncSource.toString(),e );
					}
				}
            	
            }
            else if (mgtNot.getMgtNotifType() == NeMgtNotification.NE_UNMANAGED) {
    			if (log.isDebugEnabled()) {
    				log.debug("Received NE UN-MANAGED for " + syncSource.toString());
    			}
    			
            	// Unmanaged handling forwards removals only; it does not delete anything from
            	// working memory itself.
            	synchronized(wm) {
            		removeAllAlarms(syncSource);
            	}
            }
		}
    }

    
    /**
     * Returns the "Class" property of each component in the REMOTE_MODULE group, in the set's
     * iteration order.
     */
    private List getRemoteModuleClasses()  {
    	ComponentList cmpList = ComponentListImpl.getInstance();
    	Set cmps = cmpList.getComponentNames("REMOTE_MODULE");
    	List clsList = new ArrayList(cmps.size());
    	Iterator iter = cmps.iterator();
		while (iter.hasNext()) {
			String compName = (String)iter.next();
			Component cmp = cmpList.getComponent(compName);
			String cls = cmp.getProperty("Class");
			clsList.add(cls);
		}	
    	return clsList;
    }

    public void handleNotification(Notification notification, Object handback) {
		if (notification instanceof AlarmNotification) {
			AlarmNotification alarm = (AlarmNotification)notification;
			if (log.isDebugEnabled()) {
				log.debug("Received ALARM. Mode : " + alarm.getSCM() + " ME:" + alarm.getMeMoid());
			}
			// Only the incoming notification is flagged; stored alarms change only if this
			// notification later replaces them.
			alarm.getManagementInfo().setSynchronized(true);
		}
	}
		
	public String getDescription() {
		return "Synchronizes Working Memory against Managed Resources";
	}
	
	
    /**
     * Walks the alarms the filter built from the element's resource id selects, in batches of up
     * to 100. Each gets a REMOVED clone with a new sequence number and the current EMS time, and
     * any error is logged and swallowed.
     */
    private void removeAllAlarms(MOID meMoid) {
    	try {
	    	RID meRid = meMoid.getResourceId();
	        NotExprFilter ridFilter = new NotExprFilter("NE_Rid='"+meRid+"'");
	        AxxIterator it = wm.iterator(ridFilter);
	
	        while (it.hasNext()) {
	        	Object[] alarms = it.next_n(100);
	        	if (alarms != null) {
		        	for (int i=0; i<alarms.length; i++) {
		                AlarmNotification alarm = (AlarmNotification)alarms[i];
		                AlarmNotification clone = (AlarmNotification)alarm.clone();
		                clone.setSequenceNumber(SequenceNumberGenerator.getInstance().getSequnceNumber());
		                clone.setPreviousSequence(alarm.getSequenceNumber());
		                clone.setEmsTimeStamp(System.currentTimeMillis());
		                clone.setSCM(Notification.REMOVED);
		                exeManager.notifyUpdate("", clone, getExecutionManager());     	
		        	}
	        	}
	        }
	        // Skipped if iteration throws, since the close call is not in a finally block.
	        it.close();
    	}
    	catch (Exception e ) {
    		log.error("Could not remove all alarms during an un-managed operation",e);
    	}
    }
    
    /**
     * Marks stored alarms unsynchronized through a synch update so that `endSynch` can tell which
     * were not reported again.
     */
    private void startSynch(MOID meMoid) {
    	List currentMeAlarmList = wm.queryManagedElement(meMoid);
    	Iterator it = currentMeAlarmList.iterator();
    	while (it.hasNext()) {
            AlarmNotification alarm = (AlarmNotification)it.next();
            alarm.getManagementInfo().setSynchronized(false);
            wm.update(WorkingMemoryMBean.SYNCH_UPDATE,alarm);
        }
    }
    
    private void endSynch(MOID meMoid) {
    	List currentMeAlarmList = wm.queryManagedElement(meMoid);
    	Iterator it = currentMeAlarmList.iterator();
    	while (it.hasNext()) {
            AlarmNotification alarm = (AlarmNotification)it.next();
            if (alarm != null) {
            	if (!alarm.getManagementInfo().isSynchronized()) {
            		if (alarm.isClearable()) {
	            		
	            		if (alarm.getSeverity() != Severity.SEVERITY_CLEARED) {
	            			AlarmNotification clone = (AlarmNotification)alarm.clone();
	            			clone.setSequenceNumber(SequenceNumberGenerator.getInstance().getSequnceNumber());
	            			long currentTime = System.currentTimeMillis();
	            			// NE stamp plus one makes the clear strictly newer for `Management`'s
	            			// age check; for example, stored 4000 gives 4001, which is not older
	            			// and so replaces the stored alarm.
	            			long currentNeTimeStamp = clone.getNeTimeStamp() + 1;
	            			clone.setEmsTimeStamp(currentTime);
	            			clone.setNeTimeStamp(currentNeTimeStamp);
	            			clone.setSeverity(Severity.SEVERITY_CLEARED);
	            			// Sent as NEW, so `Management` treats it as an ordinary alarm and
	            			// finds the stored one for the same alarm point.
	            			clone.setSCM(Notification.NEW);
	            			clone.setAdditionalText("Cleared during synchronization. NE time stamp is not reliable." );
	            			exeManager.notifyUpdate("", clone, getExecutionManager());
	            		}
	            	}
            	}
            }
        }
    }
   
}
