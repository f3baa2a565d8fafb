/*
 * Builds display labels for the managed objects of one resource and caches them until
 * notifications flush the caches. An object with a non-zero slot is labelled straight from its own
 * indexes. An object with slot zero is labelled from the AU4 adjacent to its VC4, read through the
 * AdjacentTP attribute. Three HashMaps, each guarded by its own lock object, hold these results.
 * Cache flushes are triggered by listed events and by cross-connects from a zero slot to a
 * non-zero slot.
 */
package no.dravivio.im.vines;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.Logger;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.EventNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationType;

public class DynamicMoLabel extends DefaultDynamicMBean implements DynamicMoLabelMBean
{
    private static Logger log = Logger.getLogger();
    
    /** Cache for caching moid-labels for sdh moid objects.
     * Mapping moid objectId  to moid-label.
     */
    private HashMap DIRECT_CACHE = new HashMap();

    private Object DIRECT_SYNC = new Object();
    /** Cache for mapping moid-key (port index) for ethernet objects to 
     * the moid of its AU4
     */
    private HashMap FTP_CACHE = new HashMap();
    private Object FTP_SYNC = new Object();
    /**
     * Maps a port index to the VC4 MOID used when AdjacentTP is a null MOID. reinit does not clear
     * it; handleNotification does.
     */
    private HashMap NO_MAP_CACHE = new HashMap();
    private Object NO_MAP_SYNC = new Object();
    
    /**
     * Used as a set of event ids that force a flush; only the presence of a key is checked.
     */
    private HashMap FLUSH_EVENTS_MAP = new HashMap();
    
    private NotificationFilter updateFilter;

    public DynamicMoLabel(MBeanInfo info)
    {
        super(info);
        FLUSH_EVENTS_MAP.put("2.1.38", ""); 
        
        // Passes creations and deletions from this MBean's resource, and events from that resource
        // whose id is a key of FLUSH_EVENTS_MAP. A source that is not a MOID throws
        // ClassCastException here.
        updateFilter = new NotificationFilter()
        {

            public boolean match(Notification notification)
            {
                boolean result = false;
                if (notification.getTypeId() == NotificationType.NT_OBJECT_DELETION
                            || notification.getTypeId() == NotificationType.NT_OBJECT_CREATION)
                {
                    RID rid = ((MOID)notification.getSource()).getResourceId();
                    if (rid.equals(getId().getResourceId()))
                    {
                        result = true;
                    }
                } else if (notification.getTypeId() == NotificationType.NT_EVENT)
                {
                    RID rid = ((MOID)notification.getSource()).getResourceId();
                    if (rid.equals(getId().getResourceId()))
                    {
                        String eventId = ((EventNotification)notification).getEventId();
                        if (FLUSH_EVENTS_MAP.get(eventId) != null)
                        {
                            result = true;
                        }
                        
                    }
                }
                return (result);
            }

        };
    }

    /**
     * Example: slot 3 takes the direct path, while slot 0 is relabelled through its AU4.
     */
    public String resolveMoLabel(MOID m)
    {
        int slot = MOIDUtil.parseIntIndexAt(m, 1);
        if (slot != 0)
        {
            return (directMapToLabel(m));
        } else
        {
            return (mapToLabel(m));
        }
    }

    /**
     * Clears the direct and AU4 caches, each under its own lock, but leaves NO_MAP_CACHE intact.
     */
    public void reinit()
    {
        synchronized (DIRECT_SYNC)
        {
            DIRECT_CACHE.clear();
        }
        synchronized (FTP_SYNC)
        {
            FTP_CACHE.clear();
        }
    }

    private String mapToLabel(MOID source)
    {
        // The cache key is only the raw index-2 string, so every object on one port shares one AU4
        // or VC4 entry.
        String port = MOIDUtil.getIndexAt(source, 2);
        // Reads and writes both take the lock of the cache they use.
        MOID au4;
        synchronized (FTP_SYNC)
        {
            au4 = (MOID) FTP_CACHE.get(port);
        }
        if (au4 == null)
        {
            synchronized (NO_MAP_SYNC)
            {
                au4 = (MOID) NO_MAP_CACHE.get(port);
            }
        }
        // There are three outcomes. A real MOID is cached in FTP_CACHE. A null MOID makes the VC4
        // the base and is cached in NO_MAP_CACHE. A missing value also uses the VC4 but caches
        // nothing, so the attribute is read again on the next call.
        if (au4 == null)
        {
            // look up the AU4 adjacent to the VC4 carrying this object
            MOID vc4Moid = resolveVC4(source);
            au4 = (MOID) resource.getAttribute(vc4Moid, ATTR_ADJ_TP);
            if (au4 != null && !au4.isNull())
            {
                synchronized (FTP_SYNC)
                {
                    FTP_CACHE.put(port, au4);
                } 
            } else if (au4 != null && au4.isNull())
            {
                au4 = vc4Moid;
                synchronized (NO_MAP_SYNC)
                {
                  NO_MAP_CACHE.put(port, au4);
                }
            } else
            {
                if (log.isDebugEnabled())
                    log.debug("No AU4 found for " + vc4Moid + ". Using LO indexing...");
                au4 = vc4Moid; 
        }
        }
        String au4Idx = directMapToLabel(au4);
        String dcbklm = MOIDUtil.getIndexPart(source, 3, -1);
        if (dcbklm != null && dcbklm.length() == 12) // every other index character becomes a dot
        {
            char[] idxChars = dcbklm.toCharArray();
            for(int i=0; i<idxChars.length; i+=2)
                idxChars[i]='.';
            // Only the last six characters are kept. Example: "010203040506" becomes
            // ".1.2.3.4.5.6" and then ".4.5.6".
            dcbklm = new String(idxChars, 6, 6);
        }

        if (log.isDebugEnabled())
            log.debug("MAPPED " + source + " to " + au4Idx.substring(0, au4Idx.length() - 6) + dcbklm);
        // The tail replaces the base label's last six characters. Example: base "3.2.1.2.3.0.0.0"
        // with tail ".4.5.6" gives "3.2.1.2.3.4.5.6". A base shorter than six characters throws
        // StringIndexOutOfBoundsException.
        return (au4Idx.substring(0, au4Idx.length() - 6) + dcbklm);
    }

    private String directMapToLabel(MOID m)
    {
        String mapped;
        synchronized (DIRECT_SYNC)
        {
            mapped = (String) DIRECT_CACHE.get(m.getObjectId());
        }
        if (mapped == null)
        {
            int slot = MOIDUtil.parseIntIndexAt(m, 1);
            int port = MOIDUtil.parseIntIndexAt(m, 2);
            String dcbklm = MOIDUtil.getIndexPart(m, 3, -1);
            if (dcbklm != null && dcbklm.length() == 12) // every other index character becomes a dot
            {
                char[] idxChars = dcbklm.toCharArray();
                for(int i=0; i<idxChars.length; i+=2)
                    idxChars[i]='.';
                dcbklm = new String(idxChars);
            }
            // Example: slot 3, port 2 and tail "010203040506" give "3.2.1.2.3.4.5.6". A tail of
            // any other length is appended unchanged.
            mapped = slot + "." + port + dcbklm;
            synchronized (DIRECT_SYNC)
            {
                DIRECT_CACHE.put(m.getObjectId(), mapped);
            } 
        }
        return (mapped);
    }

    private MOID resolveVC4(MOID m)
    {
        String idx = MOIDUtil.getIndexPart(m);
        // The last six index characters become "000000", giving the containing VC4's index, which
        // is prefixed with "202:". An index shorter than six characters throws.
        idx = idx.substring(0, idx.length() - 6) + "000000";
        return (new MOID("no.dravivio.im.vines.sdh.VC4", "202:" + idx, m.getResourceId()));
    }

    public void handleNotification(Notification notification, Object handback)
    {
        // Any event flushes unconditionally: it sends a FLUSH change on the NE and clears all
        // three caches.
        boolean event = notification.getTypeId() == NotificationType.NT_EVENT;
        if (event)
        {
            AttributeList list = new AttributeList();
            list.add("FLUSH", Boolean.TRUE);
            sendAVC(IMLookup.getNeMoid(moid), list);
            this.reinit();
                synchronized (NO_MAP_SYNC)
                {
                    NO_MAP_CACHE.clear();
                }
        } else
        {
            boolean deleted = notification.getTypeId() == NotificationType.NT_OBJECT_DELETION;
            Object sourceObj = notification.getSource();
            if (sourceObj instanceof MOID)
            {
                MOID source = (MOID)sourceObj;
                // Only cross-connects are handled. Index characters 0 and 17 are read as the two
                // end slots, and a flush happens only when exactly one of them is zero; for
                // example, 3 and 0 flush, but 3 and 5 do not. A deletion calls reinit, while a
                // creation clears only NO_MAP_CACHE. A short or non-numeric index throws, and the
                // exception is silently ignored.
                if (source.getClassname().equals("no.dravivio.im.vines.sdh.BasicXC"))
                {
                    String oidIndex = MOIDUtil.getIndexPart(source);
                    try
                {
                        int aSlot = Integer.parseInt(oidIndex.substring(0,1));
                        int bSlot = Integer.parseInt(oidIndex.substring(17,18));
                        if ((aSlot != 0 && bSlot == 0) || (aSlot == 0 && bSlot != 0))
                            {
                            AttributeList list = new AttributeList();
                            list.add("FLUSH", Boolean.TRUE);
                            sendAVC(IMLookup.getNeMoid(moid), list);
                            if (deleted)
                                this.reinit();
                            else
                            {
                              synchronized (NO_MAP_SYNC)
                            {
                                NO_MAP_CACHE.clear();
                            }
                        
                    }
                }
                    } catch (Exception ex) {}
                }
            }
        }
    }

    public void handleNotifications(List notifications, Object handback)
    {
        Iterator iter = notifications.iterator();
        while (iter.hasNext())
        {
            handleNotification((Notification) iter.next(), handback);
        }
    }
    public void onCreate()
    {
        super.onCreate();
        // Registers with updateFilter; onDelete removes the listener again.
        context.getNotificationHandler().addNotificationListener(this, updateFilter, null);
    }

    public void onDelete()
    {
        super.onDelete();
        context.getNotificationHandler().removeNotificationListener(this);
    }

    private static final String ATTR_ADJ_TP = "AdjacentTP";
}
