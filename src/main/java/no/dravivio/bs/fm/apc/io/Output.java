/*
 * Forwards alarms from the circuit to the client notification handler and logs the send rate.
 * onCircuitResolved must run first. It looks up the client and server notification handlers,
 * failing with OperationException if either is missing. It then subscribes the client handler to
 * every non-alarm notification on the server handler, so alarms reach clients only through
 * handleNotification. The getters expose the last forwarded sequence number and the forwarded
 * count.
 */
package no.dravivio.bs.fm.apc.io;

import no.dravivio.bs.fm.apc.DefaultAPF;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.im.util.AlarmTransformer;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.MgtInfo;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.filter.NegationTypeFilter;

public class Output extends DefaultAPF implements OutputMBean
{
	private static Logger log = Logger.getLogger();
	private AlarmTransformer util = new AlarmTransformer();
		
	// Attributes
	private NotificationHandler clientHandler = null;
	private long lastAlarmIdSent = -1;
	private int numSent = 0;
	// End Attributes
	
	// Constructor
	public Output()
	{
		
	}
	// End Constructor
	
	// MBean Getter Methods
	public Long getLastAlarmIdSent()
	{
		return new Long(lastAlarmIdSent);
	}
	
	public Integer getAlarmsSent()
	{
		return new Integer(numSent);
	}
	// End MBean Getter Methods
	
	// Business Methods	
	long start = 0;
	public void handleNotification(Notification notification, Object handback) 
	{
		AlarmNotification alarm = (AlarmNotification) notification;
		// Logging failures are swallowed, so they cannot block forwarding.
		if(log.isDebugEnabled())
		{
			try{
				log.debug(util.toXMLString(alarm, true));
			}
			catch(Exception e){}
		}
        // Alarms marked LOG_ONLY are neither counted nor sent to clients.
        if (alarm.getManagementInfo().getAlarmLogInfo() == MgtInfo.LOG_ONLY) {
            // do nothing ...
        } else {
		    lastAlarmIdSent = alarm.getSequenceNumber();
		    numSent++;
		    // Checked after the increment, so a report is logged on the 100th, 200th, and so on,
		    // forwarded alarm.
		    if(numSent > 0 && numSent % 100 == 0)
		    {
		    	long end = System.currentTimeMillis();
		    	long diff = end - start;
		    	// Rate over the interval since the last report: 100 alarms in 2000 ms gives 100 /
		    	// 2.0 = 50 alarms/second. start then moves to end for the next hundred.
		    	double avg = 100d / (diff/1000d);
		    	log.info("Last 100 alarms at a rate of " + avg + " alarms/second");
		    	start = end;
		    }
		    // clientHandler stays null until onCircuitResolved has run.
		    clientHandler.handleNotification(notification, null);
        }
	}
	
	public String getGroup()
	{
		return "out";
	}
	// End Business Methods
	
	// Lifecycle methods
	public void onCircuitResolved()
	{
		ServiceLocator locator = ServiceLocator.getInstance();
		clientHandler = (NotificationHandler) locator.lookup("ClientNotificationHandler", true);
		if(clientHandler == null)
			throw new OperationException("Could not obtain reference to ClientNotificationHandler");
		
		NotificationHandler serverHandler = (NotificationHandler) locator.lookup("NotificationHandler", true);
		if(serverHandler == null)
			throw new OperationException("Could not obtain reference to NotificationHandler");
		
		// Forward everything except alarm notifications (type id 7)
    	NegationTypeFilter negFilter = new NegationTypeFilter(NotificationType.NT_ALARM);
		serverHandler.addNotificationListener(clientHandler, negFilter, null);
	}
	// End Lifecycle Methods

	public String getDescription() {
		return "Broadcasts alarms to clients";
	}
}
