package no.dravivio.mgt.notification;

import java.lang.reflect.Constructor;

import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.mgt.MOID;

/**
 * Implementation of factory pattern for alarm notification creation.
 * This factory allows to customize alarm notification class to provide additional
 * notification fields and behaviour.
 * Customized alarm notification class must be set via special property in the service profile
 * and extend default implementation (use {@link AlarmNotification} as customized class superclass).
 */
public class AlarmNotificationFactory {
    /** This class is used when appropriate property is not found in the service profile */
    private static final String DEFAULT_ALARM_NOTIFICATION_CLASS = AlarmNotification.class.getName();
    /** Name of property where customized alarm notification class is set */
    private static final String ALARM_NOTIFICATION_CLASS_PROP = "AlarmNotification.class";

    /**
     * Resolved once and cached; later profile changes are not picked up.
     */
    private static String alarmNotificationClass = null;


    /**
     * Get customized alarm notification class.
     * @return customized alarm notification class name. If customized class was not found, default class name will be returned
     */
    public static String getAlarmNotificationClass() {
        if (alarmNotificationClass == null) {
            ServiceProfile currentProfile = ApplicationRunner.getCurrentProfile();
            if (currentProfile != null) {
                // Falls back to AlarmNotification when the profile lacks the property or no
                // profile is active.
                alarmNotificationClass = currentProfile.getProperty(ALARM_NOTIFICATION_CLASS_PROP, DEFAULT_ALARM_NOTIFICATION_CLASS);
            } else {
                alarmNotificationClass = DEFAULT_ALARM_NOTIFICATION_CLASS;
            }
        }
        return alarmNotificationClass;
    }


    /**
     * Create alarm notification instance using default constructor
     * for default alarm notification or corresponding constructor
     * for customized class with the same parameters as for default alarm notification.
     */
    public static AlarmNotification createNotification(MOID source, long seq) {
        if (isDefaultAlarmClass()) {
            return new AlarmNotification(source, seq);
        }

        String className = getAlarmNotificationClass();
        try {
            Class clazz = Class.forName(className);
            // The constructor is looked up by the runtime class of source, so a MOID subclass
            // needs a matching constructor in the custom class.
            Class[] paramTypes = new Class[] {source.getClass(), long.class};
            Constructor constructor = clazz.getConstructor(paramTypes);
            Object[] params = new Object[] {source, new Long(seq)};
            return (AlarmNotification) constructor.newInstance(params);
        } catch (Exception e) {
            // Any reflection failure, including a class that is not an AlarmNotification, becomes
            // an EnvironmentException.
            throw new EnvironmentException("Could not instansiate "  + className, e);
        }
    }

    /**
     * Create alarm notification instance using default constructor
     * for default alarm notification or corresponding constructor
     * for customized class with the same parameters as for default alarm notification.
     */
    public static AlarmNotification createNotification(MOID source, long seq, Severity severity, String probableCause, boolean isClearable) {
        if (isDefaultAlarmClass()) {
            return new AlarmNotification(source, seq, severity, probableCause, isClearable);
        }

        String className = getAlarmNotificationClass();
        try {
            Class clazz = Class.forName(className);
            // severity and probableCause must be non-null here, since getClass is called on them.
            Class[] paramTypes = new Class[] {source.getClass(), long.class, severity.getClass(), probableCause.getClass(), boolean.class};
            Constructor constructor = clazz.getConstructor(paramTypes);
            Object[] params = new Object[] {source, new Long(seq), severity, probableCause, new Boolean(isClearable)};
            return (AlarmNotification) constructor.newInstance(params);
        } catch (Exception e) {
            throw new EnvironmentException("Could not instansiate "  + className, e);
        }
    }

    private static boolean isDefaultAlarmClass() {
        return DEFAULT_ALARM_NOTIFICATION_CLASS.equals(getAlarmNotificationClass());
    }

    public static NotifInstanceKeyFactory getNotifInstanceKeyFactory() {
        return DefaultNotifInstanceKeyFactory.getInstance();
    }
}
