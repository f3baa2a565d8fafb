/*
 * Exposes a cross-connection's Sncp reference only when its protection settings call for it, and
 * then returns a derived linked object instead of the stored one. getSncp reads ProtectedTP and
 * Direction from the resource and decides whether to show the reference. If it does, it creates a
 * sibling object in the container database, whose object id gets a ".1" suffix, and returns a
 * reference to that object.
 */
package no.dravivio.im.vines.sdh;

import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;

public class BasicXC extends DefaultDynamicMBean {
    private static final long serialVersionUID = -1434183339727139531L;

    private static final String ATTR_PROTTP = "ProtectedTP";
    private static final String ATTR_DIRECT = "Direction";

    public BasicXC(MBeanInfo info) {
        super(info);
    }

    public AttRef getSncp() {
        boolean showSncp = false;
        // Both attributes must be present; if either is missing the reference stays hidden and an
        // empty AttRef is returned.
        AttributeList xcAtts = resourceGetAttributes(moid, new String[] {ATTR_PROTTP, ATTR_DIRECT});
        Attribute protectedTp = xcAtts.getAttribute(ATTR_PROTTP);
        Attribute direction = xcAtts.getAttribute(ATTR_DIRECT);
        if ( (protectedTp != null) && (direction != null) ) {
            Integer protTpVal = (Integer)protectedTp.getValue();
            Integer dirVal = (Integer)direction.getValue();
            // ProtectedTP 3 always shows the reference, 2 shows it only when Direction is also 2,
            // and any other value hides it.
            switch (protTpVal.intValue()) {
                case 2: showSncp = dirVal.intValue() == 2; break;
                case 3: showSncp = true; break;
            }
        }
        if (showSncp) {
            AttRef value = (AttRef)defaultGetObject("Sncp");
            if (value != null && value.getMoid() != null) {
                MOID linked = value.getMoid();
                // Keeps the class and resource but appends ".1" to the object id, so a stored link
                // with id 7 yields 7.1.
                MOID newLink = new MOID(linked.getClassname(),linked.getObjectId().getId()+".1",linked.getResourceId());
                try {
                    // Creating an object that already exists is ignored, so repeated calls reuse
                    // it; any other failure gives an empty AttRef rather than a reference to an
                    // object that may not exist.
                    this.context.getResource().getContainerDB().create(newLink);
                } catch (InstanceAlreadyExistsException ex) {

                } catch (Throwable t) {
                    return new AttRef();
                }
                return new AttRef(newLink);
            }
        }
        return new AttRef();
    }
}
