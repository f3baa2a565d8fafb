/*
 * Counts incoming alarm notifications and hands each one on through the execution manager. Once
 * the circuit is resolved, onCircuitResolved subscribes the execution manager to alarm-type
 * notifications on the context's notification handler. handleNotification then logs the alarm as
 * XML at debug level, records its sequence number, raises the count and calls invokeOutput. Both
 * counters are read back through the MBean getters.
 */
package no.dravivio.bs.fm.apc.io;

import no.dravivio.bs.fm.apc.DefaultAPF;
import no.dravivio.common.Logger;
import no.dravivio.im.util.AlarmTransformer;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.filter.TypeFilter;

public class Input extends DefaultAPF implements InputMBean
{
	private static Logger log = Logger.getLogger();
	private AlarmTransformer util = new AlarmTransformer();
	
	// Attributes
	private long lastAlarmIdReceived = -1;
	private int numReceived = 0;
	// End Attributes
	
	// Constructor
	public Input()
	{
		
	}
	// End Constructor
	
	// MBean Getter Methods
	public Long getLastAlarmIdReceived()
	{
		return new Long(lastAlarmIdReceived);
	}
	
	public Integer getAlarmsReceived()
	{
		return new Integer(numReceived);
	}
	// End MBean Getter Methods
	
	// Lifecycle methods
	public void onCircuitResolved()
	{
		NotificationHandler nh = context.getNotificationHandler();
		// 7 is the alarm notification type id
		nh.addNotificationListener(getExecutionManager(), new TypeFilter(NotificationType.NT_ALARM), null);
	}
	// End Lifecycle methods
	
	// Business Methods
	public void handleNotification(Notification notification, Object handback) 
	{
		if(log.isDebugEnabled())
		{
			// Any exception from the cast or the XML conversion is swallowed, so a logging failure
			// never stops the notification from being counted and forwarded.
			try{
				log.debug(util.toXMLString((AlarmNotification)notification, true));
			}
			catch(Exception e){}
		}
		lastAlarmIdReceived = notification.getSequenceNumber();
		numReceived++;
		exeManager.invokeOutput("", notification);
	}
	
	public String getGroup()
	{
		return "in";
	}

	public String getDescription() {
		return "Receives alarms from Managed Resources and forwards them into the circuit";
	}
}
