package no.dravivio.im.common.pm;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;

/**
 * This SNMPPMcollector extends the abstract collector class
 * on the attributes defined in
 * mibbeans deployed to compatible network elements.
 *
 * To be mibcloned by products deploying InterfaceStatistics
 *
 *
 */
/* ----------------------------------------------------------------------
Note on implementation
-----------------------------------------------------------------------

The collector provides the InterfaceStatisticCollectors getData implementation
as generic as possible. That is, all InterfaceStatistics related methods are moved into this class,
while the collector classes used by concrete product collectors are supposed to concentrate
on product specific implementation. The latter means for instance that
subclasses must implement the
following methods;
<ol>
<li>getSlotClass(), which must return the class of the line cards or interface slot.</li>
<li>createPMMoid(), which builds the pm moid for a given node moid.</li></ol>

The default getAttributes() implementation queries all the InterfaceStatistics
attributes for each pm object.

When using SNMP as managment protocol, it is recommended to order the attribute
sets exactly as they appear in the mibs.

This class has got one map which should be used for mapping the MOID classnames
of the InterfaceStatistics objects. The map is returned by getPMObjectClasses().
-----------------------------------------------------------------------
*/
public abstract class InterfaceStatisticsCollector
        extends AbstractCollector
{

    /*==========================================
     * An SNMP compatible InterfaceStatistics set
     * map contents:
     * <no_package...className>,<abbr>
     * =======================================*/

    /**Mapping from MOID class to IMClass */
    private Map<String, String> pmObjClasses = new HashMap<String, String>();

    /* =============================================
     * Control of attribute retrieval in the default
     * getAttributes() implementation of
     * InterfaceStatisticsCollector
     * ============================================*/
    /* The attributes retrieved for each InterfaceStatistics object */
    private String allAtts[] = {"IF_I_UP",
            "IF_I_D",
            "IF_I_E",
            "IF_I_O",
            "IF_I_NUP",
            "IF_I_MP",
            "IF_I_BP",
            "IF_I_Unk",
            "IF_O_UP",
            "IF_O_D",
            "IF_O_E",
            "IF_O_O",
            "IF_O_NUP",
            "IF_O_MP",
            "IF_O_BP"};

    /**
     * Returns an instanceof PMDataCollectorResult containing the
     * collected data for the given network element.
     *
     * @param pqs
     * @param resource
     * @return the retrieved data
     */
    @Override
    public PMDataCollectorResult getData(PMQuerySettings pqs, ManagedResource resource) {
        // Unlike G826SNMPCollector, no interval or history checks apply and there is no setup
        // hook.
        MOIDList slots = querySlotMoids(resource);
        slots = resloveSlotSettings(pqs, slots);
        PMDataCollectorResult res = new PMDataCollectorResult();
        for (int i = 0; i < slots.size(); i++) {
            PMMOID pmObjs[] = getPMObjects(slots.get(i), resource, res);
            for (int j = 0; j < pmObjs.length; j++) {
                // Each object gets all attributes in allAtts, regardless of its class.
                res = getAttributes(pmObjs[j], resource, res);
            }
        }
        return res;
    }

    /**
     * Returns a resultholder containing the result from the attribute
     * retrieval. All InterfaceStatistics attributes are retrieved.
     *
     **/
    protected PMDataCollectorResult getAttributes(PMMOID pmMoidHolder,
            ManagedResource resource, PMDataCollectorResult res) {
        /* Creates the pm moid from the node moid and adds the
         * retrieved attributes to the result.
         */
        String attributes[] = allAtts;
        // Subclasses decide how a node MOID maps to its statistics MOID.
        MOID pmMoid = createPMMoid(pmMoidHolder.getPmMoid(), resource);
        AttributeList list = resource.getAttributes(pmMoid, attributes);
        res.putResult(pmMoidHolder.getReportMoid(), list);
        return res;
    }

    /**
     * Creates the PM MOID to be used for producing the result for the given node moid.
     *
     * The following framework-like mapping is used to create the resulting PM MOIDS:
     * <br>&lt;nodemoid&gt; -&gt; pm moid
     *
     */
    protected abstract MOID createPMMoid(MOID nodeMoid, ManagedResource resource);

    /**
     * A Map containing the classname of this mbean, and it's package name,
     * mapped to the abbreviated InterfaceStatistics classname.
     */
    @Override
    protected Map<String, String> getPMObjectClasses() {
        // This map is private and has no setter, so it stays empty unless a subclass overrides
        // this method; otherwise getPMObjects finds nothing.
        return pmObjClasses;
    }
}
