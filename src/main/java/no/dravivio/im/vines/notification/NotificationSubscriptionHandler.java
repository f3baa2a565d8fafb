/*
 * Keeps a NotificationSubscriber row on a Vines element for this host's address and UDP port.
 * addSubscription reuses a matching row or creates one, removeSubscription deletes it, and both
 * find rows by the local address facing the element plus the port. subscrMOID is shared state:
 * addSubscription sets it, and the filter reads it to accept only TMN notifications with
 * originator 1 from that subscriber, or from any subscriber while none is recorded.
 */
package no.dravivio.im.vines.notification;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.msg.Msg;
import no.dravivio.common.util.NetworkUtil;
import no.dravivio.il.xmlrpc.MOIDFilterWhere;
import no.dravivio.il.xmlrpc.vc.IPAddressValueConverter;
import no.dravivio.im.common.IPAddress;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.TMNNotification;

/**
 * Class for Vines type notification subscription handling
 */
public class NotificationSubscriptionHandler extends
        no.dravivio.il.xmlrpc.eventsync.NotificationSubscriptionHandler {
    
    private static final String CLASSNAME = "no.dravivio.im.vines.notification.NotificationSubscriber";
    private static final String ATTR_REPORTING = "NotificationReporting";
    private static final String ATTR_PORT = "PortDestination";
    private static final String ATTR_IPADDRESS = "IpAddress";
    private static final String ATTR_NOTIFICATIONVERSION = "NotificationVersion";
    private static final String ATTR_NOTIFICATIONSECURITYNAME = "NotificationSecurityName";
    
    /**
     * Defaults written into each new subscriber: security name public, and version 1 or 2 chosen
     * from the running software name.
     */
    private static final String DEFAULT_ATTR_NOTIFICATIONSECURITYNAME ="public";
    private static final int DEFAULT_ATTR_NOTIFICATIONVERSION_V1=1;
    private static final int DEFAULT_ATTR_NOTIFICATIONVERSION_V2C=2;

    private MOID subscrMOID = null;
    
    /**
     * Shared converter that turns an IPAddress into the form used in the MOID filter query.
     */
    private static IPAddressValueConverter con = new IPAddressValueConverter();
    
    private NotificationFilter filter = new NotificationFilter () {
      private static final long serialVersionUID = 2678169301530314242L;

      public boolean match (Notification not) {
        if (!(not instanceof TMNNotification))
          return false;

        TMNNotification tmnNot = (TMNNotification) not;
        // Only notifications whose originator is 1 pass this check.
        if (tmnNot.getOriginator() != 1)
          return false;

        Object source = not.getSource();
        if (source instanceof MOID) {
          // While no subscriber is recorded, for instance before addSubscription or after a failed
          // create, a notification from any subscriber row matches. Once a subscriber is recorded,
          // only that exact MOID matches.
          if (subscrMOID == null)
            return CLASSNAME.equals(((MOID) source).getClassname());
          else
            return subscrMOID.equals(source);
        }
        return false;
      }
    };

    public NotificationSubscriptionHandler(ManagedResource resource) {
        super(resource);
    }

    /**
	 * Creates a NotificationSubscriber on the NE for this host and port,
	 * or re-enables reporting on an existing one.
	 */
    protected boolean addSubscription(final String remaddr,
            final int udpPort) {
        // Cleared first so a failed create leaves no earlier subscriber in the filter. The
        // inherited port and address fields are set before the lookup.
        subscrMOID = null;
        subscribedPort = udpPort;
        remoteAddress = remaddr;
        
        MoAttributeList subscription = getSubscription(remaddr, udpPort);

        if (subscription == null) {
            // The local address facing the element is stored in the subscriber. If it cannot be
            // found, nothing is created and the method still returns true.
            String myIpaddress = NetworkUtil.getLocalAddress(remaddr, 80);
            if (myIpaddress != null) {
                // Reads RunningNR from the Software object with index 167 on this resource to
                // choose the notification version.
                MOID moid = new MOID("no.dravivio.im.vines.device.Software", "167",resource.getRID());
                
                Object attributeValue = resource.getAttribute(moid,"RunningNR");
                
                // version is the last "_" part of the software name before the first "."
                String version = "";
                if(attributeValue != null)
                {
                    String softwareID = attributeValue.toString();
                    // e.g. X_Y_R2A.bin gives the prefix X_Y_R2A, the parts X, Y and R2A, and the
                    // version R2A. Without a dot the version stays empty.
                    int dotIndex = softwareID.indexOf(".");
                    if (dotIndex!=-1)
                    {
                        String softwareName = softwareID.substring(0, dotIndex);
                        String [] tmp = softwareName.split("_");
                        version = tmp[tmp.length-1];
                        
                    }
                }
                  
                AttributeList attrList = new AttributeList();
                attrList.add(new Attribute(ATTR_REPORTING, 1));
                attrList.add(new Attribute(ATTR_PORT, udpPort));
                attrList.add(new Attribute(ATTR_IPADDRESS, new IPAddress(myIpaddress)));
                attrList.add(new Attribute(ATTR_NOTIFICATIONSECURITYNAME, DEFAULT_ATTR_NOTIFICATIONSECURITYNAME));
                
                // An empty version or one such as R1B gets version 1; R2A gets version 2.
                if(version.length()==0 || version.startsWith("R1"))
                    attrList.add(new Attribute(ATTR_NOTIFICATIONVERSION, DEFAULT_ATTR_NOTIFICATIONVERSION_V1));
                else
                    attrList.add(new Attribute(ATTR_NOTIFICATIONVERSION, DEFAULT_ATTR_NOTIFICATIONVERSION_V2C));
                
                try {
                    subscrMOID = resource.create(CLASSNAME, null, attrList);
                }
                catch (Exception e) {
                    // Only an OperationException is logged, with the address, the port and any
                    // element message. Every failure returns false and leaves subscrMOID null.
                    if (e instanceof OperationException) {
                        OperationException oe = (OperationException)e;
                        String message_str = "Failed to set up notification subscription!\n";
                        message_str += "Attributes " + myIpaddress + ":" + udpPort;
                        Msg msg = oe.getMsg();
                        if (msg != null)
                            message_str += "\nMessage " + msg.getMsg();
                        log.warn(message_str, oe);
                    }
                    return false;
                }
            }
        } // if (subscription == null)
        else {
            // An existing row is adopted as it is. A reporting value of 2 is set to 1, and any
            // other value is left alone.
            subscrMOID = subscription.getMOID();
            AttributeList attrList = subscription.getAttributeList();
            Attribute reporting = attrList.getAttribute(ATTR_REPORTING);
            
            if (reporting.getIntValue() == 2) {
                resource.setAttribute(subscription.getMOID(), ATTR_REPORTING, new Integer(1));
            }
        }

        return true;
    }

    /**
	 * Remove alarm subscriber for the given IP:port pair from the NE
	 */
    protected boolean removeSubscription(final String remaddr,
            final int udpPort) {
        // Matches rows using a filter built from the converted local address, then compares the
        // port. Reads one row at a time and stops at the first match.
        String myIpaddress = NetworkUtil.getLocalAddress(remaddr, 80);
        if (myIpaddress != null) {

            Object ip = con.convertToXmlRpc(new IPAddress(myIpaddress));

        	// query for remote address with that udpPort
            IWhere where = new MOIDFilterWhere(ip.toString());
			AxxIterator iter = resource.getIterator(CLASSNAME, null, where, null);
			MOID resultMoid = null;
            while (iter.hasNext() && resultMoid == null) {
                Object[] o = iter.next_n(1);
                if (o != null && (o.length>0) && (o[0] instanceof MoAttributeList)) {
                    MoAttributeList result = (MoAttributeList) o[0];
                    Attribute port = result.getAttribute(ATTR_PORT);
                    if (port != null && port.getIntValue() == udpPort) {
                        resultMoid = result.getMOID();
                    }
                }
            }
            // The iterator is closed before deleting, including when nothing matched.
            iter.close();

        	// delete if previous was successful
    		if (resultMoid != null) {
    			// Returns true only when a row was found and deleted. No local address, no match
    			// or a failed delete all return false, and the last case is logged.
    			try {
    				resource.delete(resultMoid);
                    return true;
    			} catch (Exception ex) {
                    String msg = "Failed to remove notification subscriber!";
                    log.error(msg, ex);
                    return false;
    			}
    		}
        }
        return false;
    }
    
    /**
	 * Get subscription for udp port. Return moid and attributes
	 */
    protected MoAttributeList getSubscription(final String remaddr,
            final int udpPort) {
        // Runs the same search as removeSubscription but returns the matching row with its
        // attributes.
        String myIpaddress = NetworkUtil.getLocalAddress(remaddr, 80);

        MoAttributeList result = null;
        boolean found = false;
        
        if (myIpaddress != null) {

            Object ip = con.convertToXmlRpc(new IPAddress(myIpaddress));

        	// query for remote address with that udpPort
            IWhere where = new MOIDFilterWhere(ip.toString());
			AxxIterator iter = resource.getIterator(CLASSNAME, null, where, null);

			while (iter.hasNext() && !found) {
                Object[] o = iter.next_n(1);
                if (o != null && (o.length>0) && (o[0] instanceof MoAttributeList)) {
                    // result keeps the last row read even when its port differs, so found decides
                    // the return value. e.g. with rows on ports 162 and 1162, a search for 1162
                    // returns the second row and a search for 5000 returns null.
                    result = (MoAttributeList) o[0];
                    Attribute port = result.getAttribute(ATTR_PORT);
                    if (port != null && port.getIntValue() == udpPort)
                        found = true;
                }
            }
            iter.close();
        }
        return found?result:null;
    }
    
    /**
     * Returns the same filter instance on every call. Its answers change as later addSubscription
     * calls change subscrMOID.
     */
    protected NotificationFilter getNotificationFilter() {
        return filter;
    }
}
