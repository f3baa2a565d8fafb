package no.dravivio.mgt.notification;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import no.dravivio.mgt.notification.filter.KeyFilter;

import org.apache.log4j.Category;

/** 
 * This object is used to hold all listeners who registered for notification on 
 * a KeyFilter.
 * The NotificationListener.java holds a callBack interface used to deliver a event to
 * the client.   
 */
public class KeyFilterContainer {
        /**
         * A log4j Category is used for debug logging; each message is built only when debug is
         * enabled.
         */
        private Category cat = Category.getInstance("mgt.notification.KeyFilterContainer");
        /**
         * HashMap with a keymap (keyBlocks) as key and Listeners as value. All listeners for a
         * specific notification are found by generating a key value from 
         * the notification and retrieving the listeners from this hashmap.
         */
        private HashMap keyListeners;
        /**
         * HashMap with a NotificationListener interface as key value 
         * and the Object as handback value.
         */
        private HashMap listener2handback;
        /**
         * The KeyFilter used to generate the key blocks.
         */
        private KeyFilter theKeyFilter;
        /**
         * Counts registrations, so a listener added under two keys counts twice; removeListener
         * subtracts once for each key it is dropped from.
         */
        private int nbrOfListeners = 0;

        /** Construct a new KeyFilterContainer that holds a list of all listeners.
         * The client communicat via the KeyFilter when registering or unregistering 
         * a listener. 
         * @param filter Are listeners interested in the key values defined in this filter.
         */
        public KeyFilterContainer(KeyFilter filter) {
            theKeyFilter = filter;
            keyListeners = new HashMap();    
            listener2handback = new HashMap();    
        }
        
        /**
         * Returns a list of listeners interested in this notification. So if you 
         * can't generate a proper key value from a notification, you are ignored.
         * @param notif A notification to filter listeners.
         * @return A vector of NotificationListener.java implementors.
         */
        public Vector getListeners(Notification notif) {
            Vector listeners = null;
            // The key comes from the container's own filter, so a notification for which it finds
            // no key reaches no listener.
            Object key = theKeyFilter.findKey(notif);
            if (key == null) {
                listeners = new Vector();
            } else {
                // Returns the stored Vector itself, not a copy, so callers share it with later add
                // and remove calls.
                listeners =  (Vector)keyListeners.get(key);
                if (listeners == null)
                    listeners = new Vector();
            }
            if (this.cat.isDebugEnabled())
                this.cat.debug("Returning " + listeners.size() + " listeners for notification ");
            return listeners; //may be empty!
        }

        /**
         * Return the callback object for this listener.
         * @param listener The NotificationLostener you wnat the callback obj for.
         * @return The callback object for the listener, or null if the client not have registered as listener.
         */
        public Object getCallback(NotificationListener listener) {
            return listener2handback.get(listener);
        }

        /**
         * Add a new listener with interest in a filter and a optional callback obj. 
         * If the same client register for multiple keyblocks he must use the same callback obj.
         * @param listener MUST not be null.
         * @param filter This listener will be notified when a notification passes this filter. MUST not be null.
         * @param handback Is given back on a notification. May be null.
         */
        public void addListener(NotificationListener listener, KeyFilter filter, Object handback) {
            // Groups listeners by the key of the filter given here, not the container's filter.
            Object currentKey = filter.getKey();
            Vector currentListeners = (Vector)keyListeners.get(currentKey);
            if (currentListeners != null && currentListeners.size() > 0) {
                if (this.cat.isDebugEnabled())
                    this.cat.debug("addListener() - " + currentListeners.size() + " listeneres were already registered for " + currentKey);
            } else {
               	currentListeners = new Vector(); 
            }
            // Adding the same listener twice under one key keeps two entries, and it is notified
            // twice.
            currentListeners.add(listener);
            this.nbrOfListeners++;
            keyListeners.put(currentKey, currentListeners);
            // One handback per listener: registering again under another key replaces the earlier
            // handback.
            listener2handback.put(listener, handback);
            if (this.cat.isDebugEnabled())
                this.cat.debug("addListener() - Added " + listener.toString() + " to listeners for " + currentKey);
            
        }


        /**
         * Remove the given listener.
         * @param listener The listener to be removed.
         */
        public void removeListener(NotificationListener listener) { 
            // Keys are collected first and removed after the loop, because removing them while
            // iterating the key set would throw ConcurrentModificationException.
            Vector keysToRemove = new Vector();
            for (Iterator iter = keyListeners.keySet().iterator(); iter.hasNext();) {
                Object key = iter.next();
                Vector currentListeners = (Vector) keyListeners.get(key);
                // Vector.remove drops only the first match, so a listener added twice under one
                // key keeps one entry.
                if (currentListeners.remove(listener)) {
                    this.nbrOfListeners--;
                    if (currentListeners.size() == 0) {
                        keysToRemove.add(key); //clean up keyBlock
                        if (this.cat.isDebugEnabled())
                            this.cat.debug("RemoveListener() - Removed the last listener for key " + key);
                    } else {
                        // Putting the same Vector back under the same key leaves the map
                        // unchanged.
                        keyListeners.put(key, currentListeners);
                        if (this.cat.isDebugEnabled())
                        this.cat.debug("RemoveListener() - Removed the listener for key " + key + ". " + 
                                currentListeners.size() + " listeners remaining for this key");
                    } 
                }
            }
            for (Iterator removeIter = keysToRemove.iterator(); removeIter.hasNext();) {
                keyListeners.remove(removeIter.next());
            }
            listener2handback.remove(listener);
        }

        public int getListenerCount() {
            if (this.cat.isDebugEnabled())
                this.cat.debug("getListenerCount() returning count (" + this.nbrOfListeners + " listeners) ");
	        return this.nbrOfListeners;
        }
}
