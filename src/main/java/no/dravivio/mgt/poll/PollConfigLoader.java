/*
 * Parses poll configuration XML: a pollconfig root containing class elements with attribute
 * children, and default elements. For each class, attribute name to interval pairs are gathered in
 * a HashMap kept in the parse context, and the class end tag passes the class name and map to
 * addConfig. A default element's value goes to addConfig under the key "default". The tag handlers
 * are field initializers, which run before the constructor body, so the constructor can wire them
 * into the mappers.
 */
package no.dravivio.mgt.poll;

import java.util.HashMap;

import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PollConfigLoader extends XmlConfigLoader {

    static Category cat = Category.getInstance("PollConfigLoader");

    private XmlTagMapper pollConfigMap = new XmlTagMapper();
    private XmlTagMapper classMap = new XmlTagMapper();
    private XmlTagMapper defaultMap = new XmlTagMapper();
    private XmlTagMapper attributeMap = new XmlTagMapper();

    public PollConfigLoader() {
        pollConfigMap.addHandlers(new XmlTagHandler[]{classTag});
        pollConfigMap.addHandlers(new XmlTagHandler[]{defaultTag});

        classMap.addHandlers(new XmlTagHandler[]{attributeTag});

        // The root handler is built after its child mapper is filled, then handed to initParser.
        XmlTagHandler pollConfigTag = new XmlTagHandler("pollconfig", pollConfigMap);
        super.initParser(pollConfigTag);
    }

    XmlTagHandler classTag = new XmlTagHandler("class", classMap) {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            // A fresh map for each class element, so attributes never carry over from one class to
            // the next.
            context.set("attributes", new HashMap());
            context.set("classname", atts.getValue("name"));
        }

        public void endElement(XmlContext context) throws SAXException {
            String classname = (String) context.get("classname");
            HashMap attributes = (HashMap) context.get("attributes");
            try {
                PollConfigLoader.this.addConfig(classname, attributes);
            } catch (Throwable t) {
                cat.warn("Failed adding attributes to poll configuration for" + classname, t);
            }
        }
    };


    XmlTagHandler attributeTag = new XmlTagHandler("attribute", attributeMap) {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            // Handled only inside class, where classTag has already put the map. For example, name
            // "x" with interval "5000" stores x to "5000"; a repeated name overwrites the earlier
            // interval.
            HashMap map = (HashMap) context.get("attributes");
            String name = atts.getValue("name");
            String interval = atts.getValue("interval");
            map.put(name, interval);
            context.set("attributes", map);
        }
    };


    XmlTagHandler defaultTag = new XmlTagHandler("default", defaultMap) {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            String value = atts.getValue("value");
            PollConfigLoader.this.addConfig("default", value);
        }
    };
}
