package no.dravivio.bs.gvp;

import no.dravivio.bs.dyndata.DataSubscription;
import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The SubscriptionFactory parses the processed xml file and creates a DataSubscription
 * @see no.dravivio.bs.dyndata.DataSubscription
 */
public class SubscriptionFactory {
    /**
     * the Logger for the class
     * @see no.dravivio.common.Logger
     */
    protected Logger log = Logger.getLogger();
    /**
     * The variable escape character
     */
    public static final char VARIABLE_ESCAPE = '%';

    /**
     * Gets the DataSubsription from the XML Document
     * @param document XML tree from the parsed map
     * @param moid the Managed object
     * @return DataSubscription, the data subscription based on the map image object and the moid
     * @throws RuntimeException throws if uncaught exceptions
     */
    public DataSubscription getDataSubcriptions(Document document, MOID moid) throws RuntimeException {
        DataSubscription subscr = new DataSubscription();

        // Searches the whole document, so nested object elements are each visited, and an
        // element's own lookup below also sees sourceevents of objects nested inside it.
        NodeList objectNodeList = document.getElementsByTagName("object");
        for (int i = 0; i < objectNodeList.getLength(); i++) {
            handleObject((Element) objectNodeList.item(i), moid, subscr);
        }
        return subscr;
    }

    /**
     * Calls for the handling of the sourceevent of the object, if it has one
     * @param objectElem current element in the node list
     * @param moid the managed object
     * @param subscr current data subscription
     */
    private void handleObject(Element objectElem, MOID moid, DataSubscription subscr) {
        String objId = objectElem.getAttribute("id");
        // Check if SourceEvent tag exists
        NodeList dataEventNodeList = objectElem.getElementsByTagName("sourceevent");
        // Check if the Obj has any sources for data
        if (dataEventNodeList.getLength() > 0) {
            // Get now the first sourceevent
            Element dataEventElem = (Element) dataEventNodeList.item(0);
            handleSourceEvent(dataEventElem, moid, subscr, objId);
        }
    }

    /**
     * Parses the sourceEvents from the XML tree
     * @param dataEventElem  current element to be parsed
     * @param moid the managed object
     * @param subscr  current data subscription
     * @param objId the object identifier
     */
    private void handleSourceEvent(Element dataEventElem, MOID moid, DataSubscription subscr, String objId) {
        Attr enable = dataEventElem.getAttributeNode("enable");
        // If source egnabled
        if (enable != null && enable.getNodeValue().equals("true")) {
            // Get the object sources
            NodeList sourceNodeList = dataEventElem.getElementsByTagName("source");
            // At least one source
            if (sourceNodeList.getLength() > 0) {
                try {
                    // Only the first source element is used; any missing attribute causes a
                    // NullPointerException that the catch below turns into a warning, skipping
                    // this object.
                    Element sourceElem = (Element) sourceNodeList.item(0);
                    Attr classAttr = sourceElem.getAttributeNode("class");
                    Attr oidAttr = sourceElem.getAttributeNode("oid");
                    Attr ridAttr = sourceElem.getAttributeNode("rid");
                    Attr idAttr = sourceElem.getAttributeNode("id");
                    Attr aggrAttr = sourceElem.getAttributeNode("aggregationtype");

                    // Variables are substituted in the DOM in place, so the document afterwards
                    // carries the resolved values; with a null moid the raw attribute text is
                    // used.
                    if (moid != null) {
                        resolveVariables(oidAttr, moid);
                        resolveVariables(ridAttr, moid);
                        resolveVariables(classAttr, moid);
                    }
                    String eventType = getEventType(dataEventElem);
                    if (eventType != null) {
                        // Built before the type dispatch, so a bad class, oid or rid aborts every
                        // event type alike.
                        MOID resolvedMoid = createMOID(classAttr, oidAttr, ridAttr);

                        if (eventType.equals("ALARM")) {
                            // ALARM requires the aggregationtype attribute; its value is compared
                            // ignoring case.
                            String aggrType = aggrAttr.getNodeValue();
                            if (aggrType.equalsIgnoreCase("OBJECT")) {
                                subscr.addAlarmSource(resolvedMoid, null, objId);
                            } else if (aggrType.equalsIgnoreCase("ME")) {
                                subscr.addMeAggregation(resolvedMoid, objId);
                            } else if (aggrType.equalsIgnoreCase("DEFINED")) {
                                subscr.addDefinedAggregation(resolvedMoid, objId);
                            } else if (aggrType.equalsIgnoreCase("TOPOLOGYLINK")) {
                                subscr.addTopologyLinkAggregation(resolvedMoid, objId);
                            } else if (aggrType.equalsIgnoreCase("TOPOLOGYTRUNK")) {
                                subscr.addTopologyTrunkAggregation(resolvedMoid, objId);
                            } else {
                                log.warn("Alarm aggregation type:" + aggrType + " is not recognised.Defined in map object:" + objId);
                            }
                        } else if (eventType.equals("AVC")) {
                            // AVC sources take the attribute to watch from the id attribute of the
                            // source element.
                            subscr.addAttributeSource(resolvedMoid, idAttr.getNodeValue(), objId);
                        } else if (eventType.equals("AVAILABILITY")) {
                            subscr.addAvailabilitySource(resolvedMoid, objId);
                        } else if (eventType.equals("PROTECTION")) {
                            subscr.addProtectionSource(resolvedMoid, objId);
                        }
                    }
                } catch (Exception e) {
                    log.warn("Could not resolve XML element 'SourceEvent'", e);
                }
            }
        }
    }

    /**
     * Creates and returns the corresponding MOID
     * @param classAttr string representation of the attribute class
     * @param oidAttr string representation of the attribute oid
     * @param ridAttr string representation of the attribute rid
     * @return new MOID
     */
    private MOID createMOID(Attr classAttr, Attr oidAttr, Attr ridAttr) {
        return new MOID(classAttr.getNodeValue(), oidAttr.getNodeValue(), new RID(ridAttr.getNodeValue()));
    }

    /**
     * Gets the event type based on the type attribute in the Map xml
     * @param dataEventElem the current element to be parsed for the event type
     * @return String corresponding event type
     */
    private String getEventType(Element dataEventElem) {
        String eventType = null;
        String eventTypeAtt = dataEventElem.getAttribute("type");
        // getAttribute returns an empty string, not null, when missing, so a missing type ends up
        // logged as unrecognised.
        if (eventTypeAtt != null && !eventTypeAtt.equalsIgnoreCase("NONE")) {
            if (eventTypeAtt.equalsIgnoreCase("ALARM")) {
                eventType = "ALARM";
            } else if (eventTypeAtt.equalsIgnoreCase("AVC")) {
                eventType = "AVC";
            } else if (eventTypeAtt.equalsIgnoreCase("AVAILABILITY")) {
                eventType = "AVAILABILITY";
            } else if (eventTypeAtt.equalsIgnoreCase("PROTECTION")) {
                eventType = "PROTECTION";
            }
            if (eventType == null) {
                log.warn("Incorrect data in map file. A graphical object can not subscribe for event type :" + eventTypeAtt);
            }
        }
        return eventType;
    }

    /**
     * This method resolves all loaded variable for attribute attr
     * @param attr Attribute to be substituted
     * @param moid moid needed for getting variable values
     * @return true if all variable are resolved, otherwise false
     */
    private boolean resolveVariables(Attr attr, MOID moid) {

        boolean result = true; // Set default to all variables are resolved
        int startIndex = -1;
        int endIndex = -1;

        String attrValue = attr.getValue();
        StringBuffer sb = new StringBuffer(attrValue);

        for (int index = 0; index < sb.length(); index++) {

            // Start or stop mode, does not support escapes
            if (sb.charAt(index) == VARIABLE_ESCAPE) {

                if (startIndex == -1) {
                    startIndex = index;
                } else {
                    endIndex = index;
                    String varName = sb.substring(startIndex + 1, endIndex);
                    VariableResolver varResolver = VariableResolverFactory.getVariableResolver(varName);

                    // Veriable found and registered
                    if (varResolver != null) {
                        try {
                            Object v = varResolver.resolve(moid);
                            // Unlike ParamFactory, a null result is replaced with an empty string
                            // instead of failing.
                            String varValue = v != null ? v.toString() : "";

                            if (log.isDebugEnabled())
                                log.debug("VarName:" + varName + " VarValue:" + varValue);

                            sb.replace(startIndex, endIndex + 1, varValue);
                            // Begin the new search at the end of the replacement
                            index = startIndex + (varValue.length() - 1);
                        } catch (Exception e) {
                            log.warn("Exception while resolving " + VARIABLE_ESCAPE + varName + VARIABLE_ESCAPE + ".Not resolved." + moid.toString());
                        }

                        startIndex = -1;
                        endIndex = -1;
                    } else {
                        // An unknown name keeps startIndex, so the closing '%' is treated as a new
                        // opener.
                        result = false;
                    }
                }
            }
        }
        attr.setValue(sb.toString());
        return result;
    }
}
