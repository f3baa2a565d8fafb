/*
 * Checks AlarmNotificationFactory's static lookups: the notification class name it reports, the
 * key factory it hands out, and its rejection of a null MOID in both createNotification overloads.
 * Two cases that install a ServiceProfile through ServiceStarter.create carry @Ignore and are not
 * run.
 */
package no.dravivio.mgt.notification;

import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.as.ServiceStarter;

import org.junit.Assert;
import org.junit.Ignore;
import org.junit.Test;

public class AlarmNotificationFactoryTest {

    @Test
    public void getAlarmNotificationClassNoProfile() {
        String alarmNotificationClass = AlarmNotificationFactory.getAlarmNotificationClass();
        Assert.assertEquals("Expected " + AlarmNotification.class.getName(), AlarmNotification.class.getName(),
                alarmNotificationClass);
    }
    
    @Ignore
    public void getAlarmNotificationClassNoPropertyInProfile() {
        ServiceProfile dummyProfile = new ServiceProfile("NoPropertyInProfile");
        ServiceStarter.create(dummyProfile);
        String alarmNotificationClass = AlarmNotificationFactory.getAlarmNotificationClass();
        Assert.assertEquals("Expected " + AlarmNotification.class.getName(), AlarmNotification.class.getName(),
                alarmNotificationClass);
    }

    @Ignore
    public void getAlarmNotificationClassCustomPropertySet() {
        ServiceProfile dummyProfile = new ServiceProfile("NoPropertyInProfile");
        // The test expects the factory to take the class name from the profile property
        // AlarmNotification.class when it is set.
        dummyProfile.setProperty("AlarmNotification.class", "OtherClass");
        ServiceStarter.create(dummyProfile);
        String alarmNotificationClass = AlarmNotificationFactory.getAlarmNotificationClass();
        Assert.assertEquals("Expected 'OtherClass'", "OtherClass", alarmNotificationClass);
    }

    @Test
    public void getNotifInstanceKeyFactory() {
        NotifInstanceKeyFactory keyFactory = AlarmNotificationFactory.getNotifInstanceKeyFactory();
        Assert.assertNotNull(keyFactory);
        // The check compares exact class names rather than using instanceof, so a subclass of
        // DefaultNotifInstanceKeyFactory would not pass.
        Assert.assertEquals("Expected " + DefaultNotifInstanceKeyFactory.class.getName(), DefaultNotifInstanceKeyFactory.class.getName(),
                keyFactory.getClass().getName());
    }

    @Test(expected = IllegalArgumentException.class)
    public void createNotificationWithNullMOID() {
        // A null MOID must be rejected with IllegalArgumentException rather than passing through
        // to a notification.
        AlarmNotificationFactory.createNotification(null, -1);
    }

    @Test(expected = IllegalArgumentException.class)
    public void createNotificationLongWithNullMOID() {
        // The five-argument overload must reject a null MOID with the same exception type.
        AlarmNotificationFactory.createNotification(null, -1, null, null, true);
    }

}
