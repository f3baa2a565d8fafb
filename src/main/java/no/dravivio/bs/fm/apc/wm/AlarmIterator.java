package no.dravivio.bs.fm.apc.wm;

import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.AbstractAxxIterator;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.security.AxxAccessController;
import no.dravivio.mgt.security.MBeanPermission;

/**
 * Iterator for alarm management. This is a wrapper for the iterator of an
 * alarm collection. It is used to be able to filter results from the
 * iterator based on the client's filter.
 * Notice that the size() method returns -1 when a filter is set, since the
 * size of the filtered result can not be known without looping all the way
 * through it.
 */

public class AlarmIterator extends AbstractAxxIterator
{
    // Class Attributes
    private Collection collection = null;
    private NotificationFilter filter = null;
    private Iterator it = null;
    // End Attributes

    public AlarmIterator(NotificationFilter filter, Collection collection) {
    	if (collection == null) {
    		throw new IllegalArgumentException("The AlarmIterator collection can not be null");
    	}
        this.filter = filter;
        this.collection = collection;
        it = collection.iterator();
    }

    /**
     * Returns up to n alarms, skipping null entries, alarms rejected by the filter and alarms
     * whose managed object class the caller may not read; fewer than n come back only when the
     * underlying iterator runs out.
     */
    public Object[] next_n(int n)
    {
        if (collection != null)
        {
            List retList = new ArrayList(n);
            int num = 0;
            // The count advances only for returned alarms, so skipped ones do not use up the n
            // slots.
            while(it.hasNext() && num < n)
            {
                AlarmNotification alarm = (AlarmNotification) it.next();
                if (alarm != null)
                {
                	if(filter != null && !filter.match(alarm))
                		continue;

                    // Read permission is checked against the class name of the alarm's managed
                    // object, one check per alarm.
                    MBeanPermission perm = new MBeanPermission(alarm.getMOID().getClassname(), "read");
                    try
                    {
                        AxxAccessController.getAccessController().checkPermission(perm);
                        retList.add(alarm);
                        num++;
                    }
                    catch (AccessControlException ace)
                    {
                    	// Alarms the caller may not read are left out silently rather than failing
                    	// the whole batch.
                    	continue;
                    }
                }
            }
            return retList.toArray();
        }
        else
        {
            throw new IllegalStateException("The iterator is closed");
        }
    }

    public boolean hasNext()
    {
        if (collection != null) {
            // Reports the raw iterator, so true does not guarantee that next_n will return
            // anything once filtering and permissions apply.
            return it.hasNext();
        }
        else
        {
            throw new IllegalStateException("The iterator is closed");
        }
    }

    public int size() { 
    	// The filter test comes first, so a closed iterator that still had a filter would return
    	// -1 instead of throwing; close clears the filter to prevent that.
    	if(filter != null)
    		return -1; // Can't determine size of a filtered list unless the whole iterator is looped through
    	if (collection != null)
    		return collection.size(); 
    	else
            throw new IllegalStateException("The iterator is closed");
    }

    public void close()
    {    	
        // Clears the wrapped collection itself, not just this wrapper; calling close twice throws
        // a NullPointerException.
        collection.clear();
        collection = null;
        filter = null;
        it=null;
    }

}
