package no.dravivio.im.common.pm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.common.Logger;
import no.dravivio.im.common.TimeElapsed15Min;
import no.dravivio.im.common.TimeElapsed24Hours;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;

/**
 * This SNMPPMcollector extends the abstract collector class and works
 * on the attributes defined in the given G826 AXX mibbeans deployed to
 * compatible network elements.
 *
 * To be mibcloned by products deploying G826
 *
 *
 */
/* ----------------------------------------------------------------------
Note on implementation
-----------------------------------------------------------------------

This class provides the G826 getData implementation
as generic as possible. That is, all G826 related methods are moved into this class,
while the collector classes used by concrete product collectors are supposed to concentrate
on product specific implementation. The latter means for instance that
subclasses must implement or may override the
following methods;
<ol>
<li>getSlotClass(), which must return the class of the line cards or interface slot.</li>
<li>initDynamicIMStructures(), which can fill in the class maps and the attributesMap.</li>
<li>isValidQuerySettings(), which is used to control the valid combination <br>of  interval and history
settings. Most products support at least one of the interval types</li></ol>

Furthermore, the list of attribute sets to be queried for a given G826 type is parameterised
by means of the attributesMap, of which contains
the exact set of attributes for a given G826 class. The default behaviour of this
class is to return all when the mapping is not done explictly in the implementing subclass,
however this is not the preferred approach.

When using SNMP as managment protocol, it is recommended to order the attribute
sets exactly as they appear in the mib, for efficiency and readability.

This class has four protected maps which should be used for mapping the G826 abbreviations for the four
different types retained from the PM parameters (interval, history). The maps
contain the mapping from MOID classname to the corresponding abbreviation, that is
not of the long type form used by MOIDs. The mappings are used in the createPMMoid() method.
-----------------------------------------------------------------------
*/
public abstract class G826SNMPCollector
        extends AbstractCollector
{

    /**
     * Logs unexpected failures in resolveTimeAtts.
     */
    private static Logger cat = Logger.getLogger("im.common.pm.G826PMCollector");

    /*==========================================
     * G826 class maps
     * map contents:
     * <no_package...className>,<abbr>
     * =======================================*/
    //The four collections decribing the current mapping between concrete G826 class name and G826 classname frame.
    protected Map<String, String> C15_PMObjClasses_Map = new HashMap<String, String>();
    /**
     * Also decides which MBeans hold statistics: getPMObjects and getPMObjectClasses use only this
     * map.
     */
    protected Map<String, String> I15_PMObjClasses_Map = new HashMap<String, String>();
    protected Map<String, String> C24_PMObjClasses_Map = new HashMap<String, String>();
    protected Map<String, String> I24_PMObjClasses_Map = new HashMap<String, String>();


    /*==========================================
     * G826 parameterizeable attributes
     * =======================================*/
    protected String rsAtts[] = {"NE_BBE",
            "NE_ES",
            "NE_SES",
            "NE_UAS",
            "NE_VAL"};

    /**
     * Used for any class that has no entry in attributesMap.
     */
    protected String allAtts[] = {"FE_BBE",
            "FE_ES",
            "FE_SES",
            "FE_UAS",
            "FE_VAL",
            "NE_BBE",
            "NE_ES",
            "NE_SES",
            "NE_UAS",
            "NE_VAL"};

    /* Can be re-populated control which attributes are retrieved for a
     * given set of G826 settings*/
    protected Map<String, String[]> attributesMap = new HashMap<String, String[]>();

    /**
     * Returns an instanceof PMDataCollectorResult containing the
     * collected data for the given network element after checking
     * that the combination of history and interval settings are
     * indeed supported.
     *
     * @param pqs
     * @param resource
     * @return the retrieved data
     */
    @Override
    public PMDataCollectorResult getData(PMQuerySettings pqs, ManagedResource resource) {
        // Slots are queried before initDynamicIMStructures runs, so that hook cannot change the
        // slot class used here.
        MOIDList slots = querySlotMoids(resource);

        /* When there are dynamic attributes they should be added here through the
         * add method in the attributeMap. To check which attributes are not
         * configured use Arrays.asList(word).contains(value).
         */
        initDynamicIMStructures(resource);

        slots = resloveSlotSettings(pqs, slots);
        // The class settings must be a G826QueryClassSettings, otherwise this throws
        // ClassCastException.
        G826QueryClassSettings gqs = (G826QueryClassSettings) pqs.getClassSettings();

        Map<String, String> cntx = getCollectionContext(gqs);

        String index = "";

        // A suffix is added only for 15 minute historical data, e.g. history 3 gives ".3"; 24 hour
        // history uses no suffix.
        if (gqs.getHistory() != 0 && gqs.getInterval() == 0) {
            index = "." + gqs.getHistory();
        }
        PMDataCollectorResult res = new PMDataCollectorResult();

        // Unsupported settings return an empty result without querying the element.
        if (isValidQuerySettings(gqs)) {
            /* For each slot:
             * Find the PMMOids. For each PMMOID: Build the PMOID based on mapping table and interval setting. */
            for (int i = 0; i < slots.size(); i++) {
                // Slots that resloveSlotSettings left as null would fail here.
                PMMOID pmObjs[] = getPMObjects(slots.get(i), resource, res);
                for (int j = 0; j < pmObjs.length; j++) {
                    res = getAttributes(cntx, pmObjs[j], index, resource, res);
                }
            }
            if (gqs.includeTimeAtts()) {
                // Runs once per query, after all attributes have been collected.
                resolveTimeAtts(res, gqs, resource);
            }
        }
        return res;
    }

    /**
     * Subclasses should override if a combination of settings is not supported for
     * the given product mibcloned. If not implemented by subclass all combinations
     * of interval and history is allowed fetching data.
     */
    protected boolean isValidQuerySettings(G826QueryClassSettings gqs) {
        // Default allows every interval and history combination.
        return true;
    }

    /**
     * Returns the slots for this network element, acording to this collectors
     * subrack
     */
    @Override
    protected MOIDList querySlotMoids(ManagedResource resource) {
        MOID slot = new MOID(getSlotClass(), null, resource.getRID());
        return resource.queryMBeans(slot);
    }

    /**
     * Hook for subclasses to set up dynamic structures such as the class maps
     * and the attributesMap. Does nothing by default.
     */
    protected void initDynamicIMStructures(ManagedResource resource) {
        // Default leaves all maps empty, so getPMObjects finds no statistics objects.
        return;
    }

    /**
     * Returns an PMMOID array containing MOID's for the
     * MBeans holding the statistics.
     * The following algorithm is used in this method:
     * <ul>
     * <li>Query the relation table for any MBeans related with the slot that matches any
     * of the classes in the I15 class map, via the "AXXRelation" and
     * "parent/child" relation.</li>
     * <li>Continue querying the relation table until no more related MBeans can
     * be found.</li>
     * </ul>
     */
    @Override
    protected PMMOID[] getPMObjects(MOID slot, ManagedResource resource, PMDataCollectorResult res) {
        List<PMMOID> retval = new ArrayList<PMMOID>();
        MOIDList wholeRelationTree = getRelationTree(slot, resource);
        for (int i = 0; i < wholeRelationTree.size(); i++) {
            MOID child = wholeRelationTree.get(i);
            // Every statistics class must be in the I15 map, whatever the query context; classes
            // found only in other maps are skipped.
            if (I15_PMObjClasses_Map.get(child.getClassname()) != null) {
                retval.add(new PMMOID(child));
            }
        }
        PMMOID pmMoids[] = new PMMOID[retval.size()];
        return retval.toArray(pmMoids);
    }

    /**
     * Returns a resultholder containing the result from the attribute
     * retrieval.
     * A Map is used to contain the attributes, where the mapping from
     * classname to array of attribute names is done.
     *
     **/
    private PMDataCollectorResult getAttributes(Map<String, String> contextMap,
            PMMOID pmMoidHolder,
            String index,
            ManagedResource resource,
            PMDataCollectorResult res) {
        String cn = pmMoidHolder.getPmMoid().getClassname();
        // A missing entry falls back to the full near-end and far-end set.
        String attributes[] = attributesMap.get(cn);
        if (attributes == null) {
            attributes = allAtts;
        }
        /* Creates the pm moid from the context map, the node moid and the index,
         * then adds the retrieved attributes to the result.
         */
        MOID pmMoid = createPMMoid(pmMoidHolder.getPmMoid(), contextMap, index, resource);
        AttributeList list = resource.getAttributes(pmMoid, attributes);
        // Results are keyed by the report MOID, not the built PM MOID.
        res.putResult(pmMoidHolder.getReportMoid(), list);
        return res;
    }

    /**
     * Creates the PM MOID to be used for producing the result of a given type.
     * The object id is built from the abbreviation for the node moid's class, looked up in the
     * context map, followed by the node moid's object id and the index.
     *
     * The following framework-like mapping is used to create the resulting PM MOIDS:
     * <br>&lt;nodemoid,index&gt; -&gt; pm moid
     *
     */
    protected MOID createPMMoid(MOID nodeMoid,
            Map<String, String> contextMap,
            String index,
            ManagedResource resource) {
        StringBuffer oidBuffer = new StringBuffer();
        String cn = nodeMoid.getClassname();
        // A class missing from the context map appends "null" to the object id.
        oidBuffer.append(contextMap.get(cn));
        oidBuffer.append(nodeMoid.getObjectId().toString());

        // The id is abbreviation + node object id + index, e.g. "A" + "1.2" + ".3" gives "A1.2.3".
        oidBuffer.append(index);

        return new MOID(G826_CLASS, oidBuffer.toString(), resource.getRID());
    }

    /**
     * Returns the appropriate map for creating the G826 instance
     * que with. Any interval other than 15 minutes uses the 24 hour maps.
     */
    protected Map<String, String> getCollectionContext(G826QueryClassSettings gqs) {
        if (gqs.getInterval() == G826QueryClassSettings.INTERVAL_15M) {
            return gqs.getHistory() == G826QueryClassSettings.CURRENT_VALUES
                    ? C15_PMObjClasses_Map
                    : I15_PMObjClasses_Map;
        }
        return gqs.getHistory() == G826QueryClassSettings.CURRENT_VALUES
                ? C24_PMObjClasses_Map
                : I24_PMObjClasses_Map;
    }

    /**
     * Queries the resource with the mibcbean resource reference for the start time
     * and elapsed 15min/24h attributes, then computes the endtime, which is
     * put in the INFO section of the PMDataCollectorResult. This method is
     * only called when the time attribute setting is true.
     */
    protected void resolveTimeAtts(PMDataCollectorResult res, G826QueryClassSettings gqs, ManagedResource resource) {
        try {
            MOID helper = new MOID(G826_HELPER_CLASS, "helper", resource.getRID());
            String attributes[] = {ST_15M, ET_15M, ST_24H, ET_24H};
            AttributeList list = resource.getAttributes(helper, attributes);
            Date endTime = null;
            if (gqs.getInterval() == G826QueryClassSettings.INTERVAL_15M) {
                // ST_15M is the start of the current interval; elapsed seconds are converted to
                // milliseconds.
                Date current = (Date) list.getAttribute(ST_15M).getValue();
                if (gqs.getHistory() == G826QueryClassSettings.CURRENT_VALUES) {
                    TimeElapsed15Min elapsed = (TimeElapsed15Min) list.getAttribute(ET_15M).getValue();
                    endTime = new Date(current.getTime() + (elapsed.getTime() * 1000));
                } else {
                    // History 1 ends where the current interval starts; history 3 ends 2 × 900000
                    // ms = 30 minutes earlier.
                    int offset = gqs.getHistory() - 1;
                    endTime = new Date(current.getTime() - (offset * 15 * 60 * 1000));
                }
            } else {
                Date current = (Date) list.getAttribute(ST_24H).getValue();
                if (gqs.getHistory() == G826QueryClassSettings.CURRENT_VALUES) {
                    TimeElapsed24Hours elapsed = (TimeElapsed24Hours) list.getAttribute(ET_24H).getValue();
                    endTime = new Date(current.getTime() + (elapsed.getTime() * 1000));
                } else {
                    int offset = gqs.getHistory() - 1;
                    // The int product overflows for offsets of 25 or more; offset 1 gives 86400000
                    // ms.
                    endTime = new Date(current.getTime() - (offset * 24 * 60 * 60 * 1000));
                }
            }
            res.putInfoAttribute(INFO_G826_ENDTIME, endTime);
        } catch (ClassCastException ex) {
            res.putInfoAttribute(INFO_ERROR, ex);
        } catch (Exception ex) {
            cat.error("resolveTimeAtts caught " + ex.getClass().getName(), ex);
            res.putInfoAttribute(INFO_ERROR, ex);
        }
    }

    /**
     * A Map containing the classname of this mbean, and it's package name,
     * mapped to the abbreviated G826 classname.
     * Only the historical 15 minute map is returned by this method.
     */
    @Override
    protected Map<String, String> getPMObjectClasses() {
        // Fixed to the I15 map, the same map getPMObjects uses.
        return I15_PMObjClasses_Map;
    }
}
