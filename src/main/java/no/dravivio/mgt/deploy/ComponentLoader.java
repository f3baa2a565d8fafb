/*
 * Fills a Component container from an XML description: the root component element sets its name,
 * type and optional description, and nested property elements become properties. Property-set
 * elements may nest, and each pushes its name on a shared stack, so a property inside them gets a
 * dotted key built from that stack. A property-list element collects the values of its property
 * children into a list kept in the parse context. At its end tag it stores that list on the
 * component under its dotted name.
 */
package no.dravivio.mgt.deploy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import no.dravivio.common.Logger;
import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ComponentLoader extends XmlConfigLoader {

    private static Logger logger = Logger.getLogger();

    /**
     * One mapper per level: the top level accepts sets, lists and properties, a set accepts nested
     * sets and properties, and a list accepts only properties.
     */
    private XmlTagMapper topMap = new XmlTagMapper();
    private XmlTagMapper propertySetMap = new XmlTagMapper();
    private XmlTagMapper propertyListMap = new XmlTagMapper();

    /**
     * Names of the open property-set and property-list elements, outermost at the bottom.
     */
    private Stack path = new Stack();
    private String resolvedPath = null;

    public ComponentLoader() {
        topMap.addHandler(propertySetTag);
        topMap.addHandler(propertyListTag);
        topMap.addHandler(propertyTag);
        propertySetMap.addHandler(propertySetTag);
        propertySetMap.addHandler(propertyTag);
        propertyListMap.addHandler(propertyTag);
        // All field initializers, including the handlers declared below and the mappers above
        // them, run before this body, so every handler and mapper used here already exists.
        super.initParser(topTag);
    }

    XmlTagHandler topTag = new XmlTagHandler("component", topMap) {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            Component component = (Component) getCurrentContainer();
            String name = atts.getValue("name");
            String description = atts.getValue("description");
            String type = atts.getValue("type");
            component.setName(name);
            component.setType(type);
            if (description != null) {
                component.setDescription(atts.getValue("description"));
            }
        }
    };

    XmlTagHandler propertySetTag = new XmlTagHandler("property-set", propertySetMap) {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            String name = atts.getValue("name");
            path.push(name);
            resolvedPath = null;
        }

        public void endElement(XmlContext context) {
            path.pop();
            resolvedPath = null;
        }
    };

    XmlTagHandler propertyListTag = new XmlTagHandler("property-list", propertyListMap) {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            String name = atts.getValue("name");
            List list = new ArrayList();
            path.push(name);
            // While this entry is set, property children are appended to the list instead of being
            // stored as named properties.
            context.set("list", list);
        }

        public void endElement(XmlContext context) {
            List list = (List) context.get("list");
            // Cleared first so that properties after the list are again stored by name.
            context.set("list", null);
            String name = resolvePath();
            Component component = (Component) getCurrentContainer();
            component.setPropertyList(name, list);
            path.pop();
            resolvedPath = null;
        }
    };

    XmlTagHandler propertyTag = new XmlTagHandler("property") {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            String value = atts.getValue("value");
            List list = (List) context.get("list");
            // Inside a property-list the name attribute is ignored and only the value is kept, in
            // document order.
            if (list != null) {
                list.add(value);
            } else {
                String name = atts.getValue("name");
                if (!path.isEmpty()) {
                    // Example: property size inside set db, which is inside set pool, gives key
                    // pool.db.size; at top level the name is used as is.
                    name = resolvePath() + "." + name;
                }
                Component component = (Component) getCurrentContainer();
                component.setProperty(name, value);
            }
        }
    };

    // Joins the current property-set path with dots; cached until the path changes.
    protected String resolvePath() {

        String rc = null;
        // The cache is only valid while the stack is unchanged; both end handlers reset it after
        // popping, and the property-set start handler resets it on push.
        if (null == resolvedPath) {
            // A Stack iterates from its bottom, so outer set names come first in the joined path.
            StringBuffer buf = new StringBuffer();
            Iterator it = path.iterator();
            while (it.hasNext()) {
                buf.append(it.next().toString());
                if (it.hasNext()) {
                    buf.append('.');
                }
            }
            resolvedPath = buf.toString();
        }

        rc = resolvedPath;

        return rc;
    }
}
