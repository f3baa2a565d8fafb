package no.dravivio.client.gui.map;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The data source of a map object: the object it shows and the kind of event (ALARM, AVC,
 * AVAILABILITY, PROTECTION or NONE) it subscribes to. Stored as the <code>sourceevent</code>
 * element of the map, the form the subscription factory reads.
 */
public class DataEvent implements Cloneable {

    public static final String NONE = "NONE";

    private boolean enabled = true;
    private String type = NONE;
    private String className = "";
    private String oid = "";
    private String rid = "";
    /** The attribute of an AVC source */
    private String attribute = "";
    /** OBJECT, ME, DEFINED, TOPOLOGYLINK or TOPOLOGYTRUNK for an ALARM source */
    private String aggregationType = "";
    /** When set, the resource id is taken from the nearest group with an object */
    private boolean useParentRID = false;

    public DataEvent(MOID moid) {
        setMOID(moid);
    }

    /**
     * Reads a <code>sourceevent</code> element.
     */
    public DataEvent(Element element) {
        // A missing enable attribute reads as disabled, although a new source starts enabled.
        enabled = "true".equals(element.getAttribute("enable"));
        // A missing or empty type becomes NONE.
        type = element.getAttribute("type").length() > 0 ? element.getAttribute("type") : NONE;
        useParentRID = "true".equals(element.getAttribute("useparentrid"));
        // getElementsByTagName searches all descendants, not only direct children.
        NodeList sources = element.getElementsByTagName("source");
        // Only the first source is read; without one the source fields keep their empty defaults.
        if (sources.getLength() > 0) {
            Element source = (Element) sources.item(0);
            className = source.getAttribute("class");
            oid = source.getAttribute("oid");
            rid = source.getAttribute("rid");
            attribute = source.getAttribute("id");
            aggregationType = source.getAttribute("aggregationtype");
        }
    }

    /**
     * @return the <code>sourceevent</code> element of this data source
     */
    public Element getDOM(Document document) {
        Element element = document.createElement("sourceevent");
        // enable is always written, so rereading keeps a disabled source disabled.
        element.setAttribute("enable", String.valueOf(enabled));
        element.setAttribute("type", type);
        // Written only when set; reading treats a missing attribute as false.
        if (useParentRID) {
            element.setAttribute("useparentrid", "true");
        }
        Element source = document.createElement("source");
        source.setAttribute("class", className);
        source.setAttribute("oid", oid);
        source.setAttribute("rid", rid);
        source.setAttribute("id", attribute);
        source.setAttribute("aggregationtype", aggregationType);
        element.appendChild(source);
        return element;
    }

    /**
     * @return the object of the source, or null if none is set
     */
    public MOID getMOID() {
        // Without a class name there is no object, whatever oid and rid hold.
        if (className == null || className.length() == 0) {
            return null;
        }
        return new MOID(className, oid, new RID(rid));
    }

    public void setMOID(MOID moid) {
        if (moid == null) {
            className = "";
            oid = "";
            rid = "";
        } else {
            className = moid.getClassname();
            // Missing ids are stored as empty strings, as are the fields of a cleared source.
            oid = moid.getObjectId() != null ? moid.getObjectId().toString() : "";
            rid = moid.getResourceId() != null ? moid.getResourceId().toString() : "";
        }
    }

    public void setResourceId(String rid) {
        this.rid = rid;
    }

    public boolean getUseParentRID() {
        return useParentRID;
    }

    /**
     * @return true when there is no object and no event type to store
     */
    public boolean isEmpty() {
        // The type is compared ignoring case, while the constructor keeps the type as read.
        return (className == null || className.length() == 0) && NONE.equalsIgnoreCase(type);
    }

    public Object clone() {
        try {
            // A shallow copy is enough: every field is a String or a boolean.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, as the class implements Cloneable.
            throw new IllegalStateException(e.toString());
        }
    }
}
