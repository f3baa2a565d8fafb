package no.dravivio.bs.gvp;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.config.ConfigContainerImpl;
import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.xml.sax.Attributes;

/**
 * Initializes instances of VariableResolver objects from an xml file.
 * The instances are stored as a List of VariableResolver objects in the ConfigContainer.
 */
public class VariableResolverLoader extends XmlConfigLoader {
    private XmlTagMapper map = new XmlTagMapper();

    // The String used as key in the configcontaier
    public static final String RESOLVER_LIST = "resolverList";

    /**
     * Field initializers run before this body, including resolverTag, which is declared below. So
     * resolverTag is already set when it is added to map.
     */
    public VariableResolverLoader() {
        // Parent
        XmlTagHandler apfTag = new XmlTagHandler("varresolvers",map);
        // Resolver tag
        map.addHandler(resolverTag);
        // The parser is set up only after the resolver tag handler has been added to the map.
        super.initParser(apfTag);
    }

    /**
     * Handles a single resolver tag.
     */
    XmlTagHandler resolverTag = new XmlTagHandler("varresolver") {
        // The list is created on the first varresolver tag of a container. It stays in the
        // container even if no resolver in it can be created.
        public void startElement(Attributes atts, XmlContext context) {
            ConfigContainerImpl<List> cc = getCurrentContainer();
            List l = cc.get(RESOLVER_LIST);
            if(l == null) {
                l = new ArrayList();
                cc.add(RESOLVER_LIST,l);
            }
            String cls = atts.getValue("class");
            try {
                // The class needs a public no-argument constructor and must implement
                // VariableResolver. A missing class attribute, a failed load or a wrong type is
                // logged and skipped, and the remaining tags are still read.
                VariableResolver res = (VariableResolver)Class.forName(cls).newInstance();
                l.add(res);
            } catch(Exception e) {
                GVProvider.log.error("Could not instantiate variable resolver : " + cls,e);
            }
        }
    };
}
