/*
 * Builds XmlRpcBeanMapping objects from the mapping XML and registers each one with addConfig
 * under its MBean class name. The root "xmlrpc" handler dispatches "class" elements. A class start
 * puts a new mapping into the parse context under MAPPING, and the nested attribute, complex,
 * table and operation handlers add entries to that mapping. The class end then registers it.
 * Strategy classes named in the file are instantiated by reflection.
 */
package no.dravivio.il.xmlrpc.strategy;

import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.xml.sax.Attributes;

/**
 * Reads an "xmlrpc" mapping file:
 * <pre>
 * &lt;xmlrpc&gt;
 *   &lt;class name="MBean class" id="class id" oidpattern="i.i" oidnumbers="2" child="true"&gt;
 *     &lt;attribute name="Name" id="3" type="int|string|bool|date|bytes|ip|moid"/&gt;
 *     &lt;complex name="Name" id="4" classid="class id" class="MBean class" strategy="ComplexScalarStrategy class"/&gt;
 *     &lt;table name="Name" rowclass="MBean class" oidprefix="prefix" filter="a=b" strategy="ComplexTableStrategy class"/&gt;
 *     &lt;operation name="name" id="invoke id" params="MBean class or value type,..." strategy="OperationStrategy class"/&gt;
 *   &lt;/class&gt;
 * &lt;/xmlrpc&gt;
 * </pre>
 * Strategy attributes are optional. Operations "addRow" and "deleteRow" of a row class name its
 * add-row and delete-row strategies.
 */
public class XmlRpcMappingLoader extends XmlConfigLoader {

    private static final String MAPPING = "mapping";

    /**
     * The tag handler fields below are declared after this constructor. Instance initializers run
     * before the constructor body, though, so they are already set here.
     */
    public XmlRpcMappingLoader() {
        XmlTagMapper classMap = new XmlTagMapper();
        classMap.addHandlers(attributeTag, complexTag, tableTag, operationTag);
        XmlTagMapper rootMap = new XmlTagMapper();
        rootMap.addHandlers(new XmlTagHandler("class", classMap) {
            public void startElement(Attributes atts, XmlContext context) throws Exception {
                // child is true only for the exact text "true"; any other value, or no attribute
                // at all, gives false.
                context.set(MAPPING, new XmlRpcBeanMapping(atts.getValue("name"), atts.getValue("id"),
                        atts.getValue("oidpattern"), atts.getValue("oidnumbers"), "true".equals(atts.getValue("child"))));
            }

            public void endElement(XmlContext context) throws Exception {
                XmlRpcBeanMapping m = (XmlRpcBeanMapping) context.get(MAPPING);
                // The same key is used again if a later class element has the same name.
                addConfig(m.getClassName(), m);
            }
        });
        initParser(new XmlTagHandler("xmlrpc", rootMap));
    }

    private XmlTagHandler attributeTag = new XmlTagHandler("attribute") {
        public void startElement(Attributes atts, XmlContext context) throws Exception {
            XmlRpcBeanMapping m = (XmlRpcBeanMapping) context.get(MAPPING);
            String name = atts.getValue("name");
            // A later element with the same name replaces the earlier entry, because the mapping
            // is keyed by attribute name.
            m.put(name, new SimpleEntry(name, m, atts.getValue("id"), atts.getValue("type")));
        }
    };

    private XmlTagHandler complexTag = new XmlTagHandler("complex") {
        public void startElement(Attributes atts, XmlContext context) throws Exception {
            XmlRpcBeanMapping m = (XmlRpcBeanMapping) context.get(MAPPING);
            String name = atts.getValue("name");
            m.put(name, new ComplexScalarEntry(name, m, atts.getValue("id"), atts.getValue("classid"),
                    atts.getValue("class"), (ComplexScalarStrategy) create(atts.getValue("strategy"))));
        }
    };

    private XmlTagHandler tableTag = new XmlTagHandler("table") {
        public void startElement(Attributes atts, XmlContext context) throws Exception {
            XmlRpcBeanMapping m = (XmlRpcBeanMapping) context.get(MAPPING);
            String name = atts.getValue("name");
            String strategyClass = atts.getValue("strategy");
            // Tables without a strategy attribute get the base strategy, so every TableEntry has
            // one. Complex and operation entries without a strategy attribute keep null instead.
            ComplexTableStrategy strategy = strategyClass == null ? new ComplexTableStrategy()
                    : (ComplexTableStrategy) create(strategyClass);
            TableEntry entry = new TableEntry(name, m, atts.getValue("rowclass"), atts.getValue("oidprefix"),
                    atts.getValue("filter"), strategy);
            // Links the strategy back to its entry; each table element gets its own strategy
            // instance.
            strategy.mappingEntry = entry;
            m.put(name, entry);
        }
    };

    private XmlTagHandler operationTag = new XmlTagHandler("operation") {
        public void startElement(Attributes atts, XmlContext context) throws Exception {
            XmlRpcBeanMapping m = (XmlRpcBeanMapping) context.get(MAPPING);
            String params = atts.getValue("params");
            // Parameters are split on commas without trimming, so "A, B" yields "A" and " B". A
            // missing params attribute gives an empty array.
            m.addOperationEntry(new OperationEntry(atts.getValue("name"), atts.getValue("id"),
                    params == null ? new String[0] : params.split(","),
                    (OperationStrategy) create(atts.getValue("strategy"))));
        }
    };

    private static Object create(String className) throws Exception {
        // The named class needs a public no-argument constructor. Class loading or instantiation
        // failures propagate out of the tag handler.
        return className == null ? null : Class.forName(className).newInstance();
    }
}
