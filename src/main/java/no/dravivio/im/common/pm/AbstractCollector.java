package no.dravivio.im.common.pm;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.relation.RelationNotFoundException;
import no.dravivio.mgt.relation.RelationResult;

/**
 * Abstract class. To be mibckloned for collecting pm data.
 *
 *
 * An example implementation (some code omitted):
 *
 * public class MyCollector  {
 *
 * ......
 *   @Override
 *   protected String getSlotClass() {
 *       return "no.dravivio.someproduct.SomeSlotClass";
 *   }
 *
 * ......
 *  } */
public abstract class AbstractCollector
        implements CollectorConstants
{
    /**
     * Logs relation lookup failures only.
     */
    private static Logger cat = Logger.getLogger();

    /**
     * Relation type and roles used to walk from a slot down to its child MBeans.
     */
    protected final String REL_TYPE = "AXXRelation";
    protected final String PARENT_ROLE = "parent";
    protected final String CHILD_ROLE = "child";


    /**
     *  Sub classes should return an instance of PMDataCollectorResult containing the
     * collected data
     *
     * @param pqs
     * @param resource
     * @return the retrieved data
     * @throws PMDataException if something goes wrong
     */
    public abstract PMDataCollectorResult getData(PMQuerySettings pqs, ManagedResource resource) throws PMDataException;

    /**
     * This method must be implemented by the subclass. This method
     * should return the class of the slots of the relevant line card or card mibcbean.
     * These slots usually do not hold any attributes on themselves, but seve
     * as the root of other mibbeans.
     *
     * Return value must be the full java name of the class ex
     * "no.dravivio.someproduct.SomeSlotClass"
     *
     * @return the full name of the slot class
     */
    protected abstract String getSlotClass();

    /**
     * Returns the slots for this network element, acording to this collectors
     * subrack
     */
    protected MOIDList querySlotMoids(ManagedResource resource) {
        // A null object id makes this a query for all instances of the slot class on the resource.
        MOID slot = new MOID(getSlotClass(), null, resource.getRID());
        return resource.queryMBeans(slot);
    }

    /**
     * Returns a PMMOID array for the MBeans holding the statistics.
     * The following algorithm is used in this method:
     *
     * <ul>
     * <li>Query the relation table for any MBeans related with the slot that matches any
     * of the classes in the static Map via the "AXXRelation" and "parent/child" relation.</li>
     * <li>Continue querying the relation table until no more related MBeans can
     * be found.</li>
     * </ul>  */
    protected PMMOID[] getPMObjects(MOID slot, ManagedResource resource, PMDataCollectorResult res) {
        PMMOIDList retval = new PMMOIDList();
        MOIDList wholeRelationTree = getRelationTree(slot, resource);
        for (int i = 0; i < wholeRelationTree.size(); i++) {
            MOID child = wholeRelationTree.get(i);
            // getPMObjectClasses() returns null by default, so subclasses must override it or this
            // throws NullPointerException.
            if (getPMObjectClasses().get(child.getClassname()) != null) {
                retval.add(new PMMOID(child));
            }
        }
        return retval.toPMMOIDArray();
    }

    /**
     * This method is used for resolving the slot settings. <br>
     * <br>Only slot numbers are supported. The slots are sorted by
     * slot number before the requested ones are picked out.
     */
    protected MOIDList resloveSlotSettings(PMQuerySettings pqs, MOIDList allSlots) {
        // No slot settings means every slot is returned unsorted.
        PMQuerySlotSettings[] slotSettings = pqs.getSlotSettings();
        if (slotSettings == null || slotSettings.length == 0) {
            return allSlots;
        }
        /* index the MOID's by slot number */
        Map<Integer, MOID> sortedSlots = new HashMap<Integer, MOID>();
        for (int i = 0; i < allSlots.size(); i++) {
            String oid = allSlots.get(i).getObjectId().toString();
            // Object ids are expected as "prefix:number"; the text after the first colon is the
            // slot number, e.g. "slot:3" gives 3. With no colon, the whole id is parsed.
            oid = oid.substring(oid.indexOf(":") + 1);
            int sn = Integer.parseInt(oid);
            sortedSlots.put(sn, allSlots.get(i));
        }

        /* pick the requested slots by slot number */
        MOIDList retval = new MOIDList();
        for (int i = 0; i < slotSettings.length; i++) {
            int sn = slotSettings[i].getSlotNumber();
            // A requested slot number with no matching slot adds null to the result.
            retval.add(sortedSlots.get(sn));
        }
        return retval;
    }

    /**
     * Returns a MOIDList with all Children of the top Mbean.
     */
    protected MOIDList getChildren(MOID topMoid, ManagedResource mres) {
        // Only direct children are returned; a relation lookup failure gives an empty list.
        MOIDList retval = new MOIDList();
        try {
            RelationResult[] results = mres.getRelationDB()
                    .getReferencedMBeans(REL_TYPE, PARENT_ROLE, topMoid, CHILD_ROLE, "*");
            if (results != null && results.length > 0) {
                for (int i = 0; i < results.length; i++) {
                    retval.add(results[i].getMOID());
                }
            }
        } catch (RelationNotFoundException rnfEx) {
            cat.error("Error when trying to retrieve MOIDs!", rnfEx);
        }
        return retval;
    }

    /**
     * Returns the full relational tree with the top MOID included.
     */
    protected MOIDList getRelationTree(MOID topMoid, ManagedResource mres) {
        MOIDList retval = new MOIDList();
        try {
            // Recursion goes depth first through every child; the relation data must not contain a
            // cycle or this never ends.
            RelationResult[] results = mres.getRelationDB()
                    .getReferencedMBeans(REL_TYPE, PARENT_ROLE, topMoid, CHILD_ROLE, "*");
            if (results != null && results.length > 0) {
                for (int i = 0; i < results.length; i++) {
                    MOIDList grandChilds = getRelationTree(results[i].getMOID(), mres);
                    retval.addAll(grandChilds);
                }
            }
        } catch (RelationNotFoundException rnfEx) {
            cat.error("Error when trying to retrieve MOIDs!", rnfEx);
        }

        // The top MOID is added after its descendants, so every node follows its subtree in the
        // list.
        retval.add(topMoid);
        return retval;
    }

    /**
     * Concrete collectors should override this method, returning a map
     * keyed by the full java names of the PM-support classes.
     * Returns null by default.
     */
    protected Map<String, String> getPMObjectClasses() {
        return null;
    }

    /**
     * Returns the slot number as an int from the slot moid
     */
    protected int getSlotNr(MOID slotMoid) {
        // Same "prefix:number" parsing as in resloveSlotSettings; a non-numeric suffix throws
        // NumberFormatException.
        String oid = slotMoid.getObjectId().toString();
        oid = oid.substring(oid.indexOf(":") + 1);
        return Integer.parseInt(oid);
    }

    /**
     * Returns the slot number as a String from the slot moid
     */
    protected String getSlotNrAsString(MOID slotMoid) {
        String slotNr = slotMoid.getObjectId().toString();
        int idx = slotNr.indexOf(":");
        slotNr = slotNr.substring(idx + 1);
        return slotNr;
    }
}
