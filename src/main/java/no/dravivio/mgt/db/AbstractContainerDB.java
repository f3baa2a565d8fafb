/*
 * Base for MBeanContainerDB implementations that holds the registered notification listeners and
 * the container passed to init. Subclasses reach the container through getMBeanContainer, which
 * returns null until init has run. They call fireLocalNotification to hand a notification to each
 * listener in the order the listeners were added.
 */
package no.dravivio.mgt.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import no.dravivio.common.msg.AxxException;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationListener;

import org.apache.log4j.Category;

public abstract class AbstractContainerDB implements MBeanContainerDB {

    private Collection notifListeners = new ArrayList();
    private MBeanContainer cont;

    private static Category cat = Category.getInstance( "AbstractContainerDB" );

    protected MBeanContainer getMBeanContainer() {
        return cont;
    }

    public void addNotificationListener( NotificationListener listener ) {
        // Duplicates are found with contains, so equals decides; a second add only logs a warning.
        if ( !notifListeners.contains( listener ) ) {
            notifListeners.add( listener );
        } else {
            cat.warn( "Tried adding listener twice, ignoring" );
        }
    }

    public void removeNotificationListener( NotificationListener listener ) {
        notifListeners.remove( listener );
    }

    protected void fireLocalNotification( Notification notif ) {
        // Notify local listeners
        Iterator listeners = notifListeners.iterator();
        while ( listeners.hasNext() ) {
            NotificationListener listener = ( NotificationListener ) listeners.next();
            // Passes null as the second argument to every listener.
            listener.handleNotification( notif, null );
        }
    }

    public void init( Properties properties, MBeanContainer cont ) throws AxxException {
        this.cont = cont;
    }

}
