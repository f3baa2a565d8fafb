package no.dravivio.mgt.notification.filter;

import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.Severity;

/**
 * This NotificationFilter exclusively filters Alarm notification (instances of AlarmNotification)
 * and only matches those alarm notifications having the specified
 * Severity.
 */
public class SeverityFilter implements NotificationFilter
{
    static final long serialVersionUID = -6860919120481829687L;

    private Severity severity;
    
    public SeverityFilter()
    {
    }
    
    /**
     * Creates a new SeverityFilter that will match Alarms
     * with the specified severity.
     * @param s specified Severity
     */
    public SeverityFilter(Severity s)
    {
        severity=s;
    }
    
    /**
     * Set the specified severity level
     * @param s specified Severity
     */
    public void setSeverity(Severity s)
    {
        severity = s;
    }
    
    /**
     * Get the specified severity level
     * @return the severity level of this filter
     */
    public Severity getSeverity()
    {
        return severity;
    }
    
    /** 
     * Checks if this Notification is an alarm notification, and if it has
     * the specified Severity.
     *
     * @param notification the notification to check
     * @return true if the alarm matches the specified severity
     */
    public boolean match(Notification notification)
    {
        // type id 7: alarm notification
        if (notification.getTypeId() != NotificationType.NT_ALARM)
        {
            return false;
        }
        // With no severity set, for example after the no-argument constructor, every alarm
        // matches.
        if (severity==null)
            return true;

        // Comparing from the filter's severity means an alarm with a null severity gives false
        // instead of throwing.
        return severity.equals(((AlarmNotification) notification).getSeverity());
    }
}
