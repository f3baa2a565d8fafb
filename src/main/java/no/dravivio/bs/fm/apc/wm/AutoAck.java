/*
 * Marks alarms as acknowledged when they match a configurable condition. onCircuitResolved reads
 * the condition and signature from the execution manager's configuration and registers for
 * configuration updates, and configUpdated reloads them. The condition is parsed into a
 * NotExprFilter. handleNotification sets the acked flag, the configured signature and the current
 * time on each alarm that matches. loadConfig and acknowledge are synchronized, so a reload never
 * swaps the filter in the middle of a match.
 */
package no.dravivio.bs.fm.apc.wm;

import no.dravivio.bs.fm.apc.DefaultAPF;
import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigContainerImpl;
import no.dravivio.common.config.ConfigUpdateEvent;
import no.dravivio.common.config.ConfigUpdateListener;
import no.dravivio.common.javacc.ParseException;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.filter.NotExprFilter;

import org.apache.log4j.Category;

public class AutoAck extends DefaultAPF implements AutoAckMBean, ConfigUpdateListener
{
    private static Category cat = Category.getInstance("bs.fm.apc.io.AutoAck");
    
    // Attributes
    private String ackCondition = null;
    private String signature = null;
    private NotExprFilter notExpFilter = null;
    // End Attributes
    
    // Constructor
    public AutoAck()
    {
    	
    }
    // End Constructor
    
    // Lifecycle methods
    public void onCircuitResolved()
    {
    	try
    	{
    		ConfigContainerImpl cc = (ConfigContainerImpl) exeManager.getConfiguration();
	         loadConfig(cc);
	         cc.addConfigUpdateListener(this);
    	} 
    	catch (ParseException e)
    	{
    		cat.warn("Failed when parsing Auto-acknowledge condition '" 
    			+ ackCondition + "'. No alarms will be auto-acknowledged", e);
    	}
    }
    // End Lifecycle methods
    
    // Business Methods
    private synchronized void loadConfig(ConfigContainer cc) throws ParseException
    {
    	// These are the same keys AutoAckLoader stores from the rule element's attributes.
    	ackCondition = (String)cc.get("condition");
        signature = (String)cc.get("signature");
        // A null or empty condition clears the filter, which turns auto-acknowledge off. If
        // parsing a non-empty condition throws, notExpFilter keeps its previous value.
        if(ackCondition != null && !ackCondition.equals(""))
        {
        	notExpFilter = new NotExprFilter(ackCondition);
        }
        else
        {
        	notExpFilter = null;
        }
    }
    
    /**
     * Non-alarm notifications are left untouched. Matching alarms are changed in place, and this
     * method forwards nothing.
     */
    public void handleNotification(Notification notification, Object handback) 
    {
    	// 7 is the alarm notification type id
    	if(notification.getTypeId() == NotificationType.NT_ALARM)
    	{
	        AlarmNotification alarm = (AlarmNotification) notification;
	        if(acknowledge(alarm))
	        {
	            alarm.getManagementInfo().setAcked(true);
	            alarm.getManagementInfo().setAckSign(signature);
	            alarm.getManagementInfo().setAckTime(System.currentTimeMillis());
	        }
    	}
    }
    
    private synchronized boolean acknowledge(AlarmNotification alarm)
    {
    	
    	// Without a filter, no alarm is acknowledged.
    	return notExpFilter != null && notExpFilter.match(alarm);
    }
    
    
    public void configUpdated(ConfigUpdateEvent evt)
	{
		try
    	{
         loadConfig(exeManager.getConfiguration());
    	} 
    	catch (ParseException e)
    	{
    		cat.warn("Failed when updating auto-acknowledge condition '" 
        			+ ackCondition + "'. Keeping old auto-acknowledge condition : '" + ackCondition + "'", e);
    	}
    	// Reports the condition string now held, whether or not the reload succeeded.
    	if(ackCondition != null && !ackCondition.equals(""))
    	{
    		cat.info("Auto-acknowledge condition set to : '" + ackCondition + "'");
    	}
    	else
    	{
    		cat.info("Auto-acknowledge turned OFF");
    	}
	}
    
    public String getAutoAckCondition()
    {
    	// A null condition reads as "None"; an empty one is returned as the empty string.
    	return ackCondition == null ? "None" : ackCondition;
    }
    // End Business Methods

	public String getDescription() { 
		return "Auto-acknowledges alarms based on a condition specified in config/res/fm/"+getApfName()+".apc.xml";
	}
}
