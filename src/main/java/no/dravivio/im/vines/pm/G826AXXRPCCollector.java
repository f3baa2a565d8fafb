/*
 * Collects G.826 error-performance counters (BBE, ES, SES, UAS and validity) from a managed
 * resource and returns them keyed by the MOID of the object each counter set belongs to. getData
 * picks one PM class from static tables using the query's context and class index. It builds MOID
 * filters from the requested slots and history index and runs one iterator query per filter. Each
 * row passes through an optional VC4Predicate that drops excluded VC4 ports, then through
 * PmValuesTransformer, which rewrites the PM MOID into its source or WAN channel MOID and renames
 * attributes with NE_ or FE_ prefixes. Rows mapping to the same MOID are merged, and an end time
 * for the period is added on request.
 */
package no.dravivio.im.vines.pm;

import java.util.Date;
import java.util.HashMap;
import java.util.TreeSet;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.Logger;
import no.dravivio.il.xmlrpc.MOIDFilterWhere;
import no.dravivio.im.common.ElapsedTime;
import no.dravivio.im.common.pm.G826QueryClassSettings;
import no.dravivio.im.common.pm.PMDataCollectorResult;
import no.dravivio.im.common.pm.PMQuerySettings;
import no.dravivio.im.common.pm.PMQuerySlotSettings;
import no.dravivio.im.vines.IMC;
import no.dravivio.im.vines.shelf.ShelfUtil;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

/**
 * Handle PM Background retrieval of G826 data.
 */
public class G826AXXRPCCollector extends no.dravivio.im.common.pm.G826AXXRPCCollector implements IMC {
    /**
     * Logger used by the collector and by its inner transformer, which logs attribute names it
     * cannot map.
     */
    private Logger log = Logger.getLogger();

    /**
     * Output attribute names in the form mapAttributeList produces: a NE_ or FE_ prefix plus a
     * short name from ATTNAME_MAP. rsAtts holds only the near-end set, allAtts both ends.
     */
    protected String[] rsAtts = {"NE_BBE", "NE_ES", "NE_SES", "NE_UAS", "NE_VAL"};
    protected String[] allAtts = {"FE_BBE", "FE_ES", "FE_SES", "FE_UAS", "FE_VAL", "NE_BBE", "NE_ES", "NE_SES", "NE_UAS", "NE_VAL"};
    /**
     * Attribute pairs that getEndTime reads from the device Pm object for the 15-minute and
     * 24-hour periods; each pair must hold the start and elapsed names given below.
     */
    protected String[] tm_15mAtts = {"Current15MinStartTime", "Current15MinTimeElapsed"};
    protected String[] tm_24hAtts = {"Current24HourStartTime", "Current24HourTimeElapsed"};

    /**
     * Names getEndTime uses to pick the start time and elapsed time out of the attribute lists
     * above.
     */
    protected String tm_15m_start = "Current15MinStartTime";
    protected String tm_15m_elapsed = "Current15MinTimeElapsed";
    protected String tm_24h_start = "Current24HourStartTime";
    protected String tm_24h_elapsed = "Current24HourTimeElapsed";

    public G826AXXRPCCollector() {
        super();
    }

    /**
     * Per context key (C15, C24, I15, I24), the PM classes to query; getData indexes the array
     * with the query's class index, so all four arrays must keep the same order of layers and
     * ends.
     */
    private static HashMap<String, String[]> PMCLASSES_MAP = new HashMap<String, String[]>();
    /**
     * Per context key, the PM attributes fetched for each row; every name needs an entry in
     * ATTNAME_MAP, otherwise it is logged and left out of the result.
     */
    private static HashMap<String, String[]> HOLDER_ATTS = new HashMap<String, String[]>();
    /**
     * Per PM or WAN class: source class name, instance id prefix put before the index, and filter
     * prefix whose first wildcard resolveFilters can replace with a slot. Every class in
     * PMCLASSES_MAP and every value of ADJUST_CLASS must be a key here.
     */
    private static HashMap<String, String[]> CLASSES_MAP = new HashMap<String, String[]>();
    /**
     * How many trailing dot-separated parts mapToSource strips from a PM index before using it as
     * the source index; classes not listed keep their whole index.
     */
    private static HashMap<String, Integer> ADJUST_IDX_MAP = new HashMap<String, Integer>();
    /**
     * Source classes whose objects are reported as WAN channels when their slot holds a WAN/LAN
     * module, as decided in mapToSource.
     */
    private static HashMap<String, String> ADJUST_CLASS = new HashMap<String, String>();
    /**
     * PM attribute name to the short output name that gets the NE_ or FE_ prefix.
     */
    private static HashMap<String, String> ATTNAME_MAP = new HashMap<String, String>();
    /**
     * Used only as a key set: PM classes listed here are queried with one all-slot filter and run
     * through VC4Predicate.
     */
    private static HashMap<String, Object> ONLY_HI_LO_MAP = new HashMap<String, Object>();

    static {
        // The current classes serve both C15 and C24; the period is chosen by the attribute names
        // in HOLDER_ATTS, not by the class.
        PMCLASSES_MAP.put("C15", new String[]{
                    "no.dravivio.im.vines.sdh.PmRSCurrentNearEnd",
                    "no.dravivio.im.vines.sdh.PmMSCurrentNearEnd",
                    "no.dravivio.im.vines.sdh.PmMSCurrentFarEnd",
                    "no.dravivio.im.vines.sdh.PmVC4CurrentNearEnd",
                    "no.dravivio.im.vines.sdh.PmVC4CurrentFarEnd",
                    "no.dravivio.im.vines.sdh.PmE1CurrentNearEnd",
                    "no.dravivio.im.vines.sdh.PmE1CurrentFarEnd",
                    "no.dravivio.im.vines.sdh.PmVC3CurrentNearEnd",
                    "no.dravivio.im.vines.sdh.PmVC3CurrentFarEnd",
                    "no.dravivio.im.vines.sdh.PmVC12CurrentNearEnd",
                    "no.dravivio.im.vines.sdh.PmVC12CurrentFarEnd"
                });
        PMCLASSES_MAP.put("C24", new String[]{
                    "no.dravivio.im.vines.sdh.PmRSCurrentNearEnd",
                    "no.dravivio.im.vines.sdh.PmMSCurrentNearEnd",
                    "no.dravivio.im.vines.sdh.PmMSCurrentFarEnd",
                    "no.dravivio.im.vines.sdh.PmVC4CurrentNearEnd",
                    "no.dravivio.im.vines.sdh.PmVC4CurrentFarEnd",
                    "no.dravivio.im.vines.sdh.PmE1CurrentNearEnd",
                    "no.dravivio.im.vines.sdh.PmE1CurrentFarEnd",
                    "no.dravivio.im.vines.sdh.PmVC3CurrentNearEnd",
                    "no.dravivio.im.vines.sdh.PmVC3CurrentFarEnd",
                    "no.dravivio.im.vines.sdh.PmVC12CurrentNearEnd",
                    "no.dravivio.im.vines.sdh.PmVC12CurrentFarEnd"
                });
        // For interval classes the filter puts the history index in the last index part, and
        // ADJUST_IDX_MAP strips that part again when mapping.
        PMCLASSES_MAP.put("I15", new String[]{
                    "no.dravivio.im.vines.sdh.PmRSInterval15MinNearEnd",
                    "no.dravivio.im.vines.sdh.PmMSInterval15MinNearEnd",
                    "no.dravivio.im.vines.sdh.PmMSInterval15MinFarEnd",
                    "no.dravivio.im.vines.sdh.PmVC4Interval15MinNearEnd",
                    "no.dravivio.im.vines.sdh.PmVC4Interval15MinFarEnd",
                    "no.dravivio.im.vines.sdh.PmE1Interval15MinNearEnd",
                    "no.dravivio.im.vines.sdh.PmE1Interval15MinFarEnd",
                    "no.dravivio.im.vines.sdh.PmVC3Interval15MinNearEnd",
                    "no.dravivio.im.vines.sdh.PmVC3Interval15MinFarEnd",
                    "no.dravivio.im.vines.sdh.PmVC12Interval15MinNearEnd",
                    "no.dravivio.im.vines.sdh.PmVC12Interval15MinFarEnd"
                });
        PMCLASSES_MAP.put("I24", new String[]{
                    "no.dravivio.im.vines.sdh.PmRSInterval24HourNearEnd",
                    "no.dravivio.im.vines.sdh.PmMSInterval24HourNearEnd",
                    "no.dravivio.im.vines.sdh.PmMSInterval24HourFarEnd",
                    "no.dravivio.im.vines.sdh.PmVC4Interval24HourNearEnd",
                    "no.dravivio.im.vines.sdh.PmVC4Interval24HourFarEnd",
                    "no.dravivio.im.vines.sdh.PmE1Interval24HourNearEnd",
                    "no.dravivio.im.vines.sdh.PmE1Interval24HourFarEnd",
                    "no.dravivio.im.vines.sdh.PmVC3Interval24HourNearEnd",
                    "no.dravivio.im.vines.sdh.PmVC3Interval24HourFarEnd",
                    "no.dravivio.im.vines.sdh.PmVC12Interval24HourNearEnd",
                    "no.dravivio.im.vines.sdh.PmVC12Interval24HourFarEnd"
                });
        HOLDER_ATTS.put("C15", new String[]{"Current15MinBBE", "Current15MinES", "Current15MinSES", "Current15MinUAS"});
        HOLDER_ATTS.put("C24", new String[]{"Current24HourBBE", "Current24HourES", "Current24HourSES", "Current24HourUAS"});
        HOLDER_ATTS.put("I15", new String[]{"Bbe", "Es", "Ses", "Uas", "Status"});
        HOLDER_ATTS.put("I24", new String[]{"Bbe", "Es", "Ses", "Uas", "Status"});

        // The third entry sets how many index parts come before the history part; RS interval
        // filters have two, so with the history index an index has three parts and ADJUST_IDX_MAP
        // strips one.
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmRSCurrentNearEnd", new String[]{"no.dravivio.im.vines.sdh.RS", "152:", "*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmRSInterval15MinNearEnd", new String[]{"no.dravivio.im.vines.sdh.RS",  "152:", "*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmRSInterval24HourNearEnd", new String[]{"no.dravivio.im.vines.sdh.RS",  "152:", "*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmMSCurrentNearEnd", new String[]{"no.dravivio.im.vines.sdh.MS", "99:", "*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmMSInterval15MinNearEnd", new String[]{"no.dravivio.im.vines.sdh.MS", "99:", "*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmMSInterval24HourNearEnd", new String[]{"no.dravivio.im.vines.sdh.MS", "99:", "*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmMSCurrentFarEnd", new String[]{"no.dravivio.im.vines.sdh.MS", "99:", "*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmMSInterval15MinFarEnd", new String[]{"no.dravivio.im.vines.sdh.MS", "99:", "*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmMSInterval24HourFarEnd", new String[]{"no.dravivio.im.vines.sdh.MS", "99:", "*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmVC4CurrentNearEnd", new String[]{"no.dravivio.im.vines.sdh.VC4", "202:", "*.*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmVC4Interval15MinNearEnd", new String[]{"no.dravivio.im.vines.sdh.VC4", "202:", "*.*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmVC4Interval24HourNearEnd", new String[]{"no.dravivio.im.vines.sdh.VC4", "202:", "*.*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmVC4CurrentFarEnd", new String[]{"no.dravivio.im.vines.sdh.VC4", "202:", "*.*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmVC4Interval15MinFarEnd", new String[]{"no.dravivio.im.vines.sdh.VC4", "202:", "*.*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmVC4Interval24HourFarEnd", new String[]{"no.dravivio.im.vines.sdh.VC4", "202:", "*.*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmE1CurrentNearEnd", new String[]{"no.dravivio.im.vines.pdh.E1", "47:", "*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmE1Interval15MinNearEnd", new String[]{"no.dravivio.im.vines.pdh.E1",  "47:", "*.*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmE1Interval24HourNearEnd", new String[]{"no.dravivio.im.vines.pdh.E1", "47:", "*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmE1CurrentFarEnd", new String[]{"no.dravivio.im.vines.pdh.E1", "47:", "*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmE1Interval15MinFarEnd", new String[]{"no.dravivio.im.vines.pdh.E1",  "47:", "*.*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmE1Interval24HourFarEnd", new String[]{"no.dravivio.im.vines.pdh.E1", "47:", "*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmVC3CurrentNearEnd", new String[]{"no.dravivio.im.vines.sdh.VC3", "201:", "*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmVC3Interval15MinNearEnd", new String[]{"no.dravivio.im.vines.sdh.VC3", "201:", "*.*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmVC3Interval24HourNearEnd", new String[]{"no.dravivio.im.vines.sdh.VC3", "201:", "*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmVC3CurrentFarEnd", new String[]{"no.dravivio.im.vines.sdh.VC3", "201:", "*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmVC3Interval15MinFarEnd", new String[]{"no.dravivio.im.vines.sdh.VC3", "201:", "*.*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmVC3Interval24HourFarEnd", new String[]{"no.dravivio.im.vines.sdh.VC3", "201:", "*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmVC12CurrentNearEnd", new String[]{"no.dravivio.im.vines.sdh.VC12", "200:", "*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmVC12Interval15MinNearEnd", new String[]{"no.dravivio.im.vines.sdh.VC12", "200:", "*.*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmVC12Interval24HourNearEnd", new String[]{"no.dravivio.im.vines.sdh.VC12", "200:", "*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmVC12CurrentFarEnd", new String[]{"no.dravivio.im.vines.sdh.VC12", "200:", "*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmVC12Interval15MinFarEnd", new String[]{"no.dravivio.im.vines.sdh.VC12", "200:", "*.*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.sdh.PmVC12Interval24HourFarEnd", new String[]{"no.dravivio.im.vines.sdh.VC12", "200:", "*.*."});
        // WAN channel entries are reached only through ADJUST_CLASS and map to themselves, so the
        // class-name lookup in mapToSource also finds them.
        CLASSES_MAP.put("no.dravivio.im.vines.eos.WANVC4Channel", new String[]{"no.dravivio.im.vines.eos.WANVC4Channel", "209:", "*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.eos.WANVC3Channel", new String[]{"no.dravivio.im.vines.eos.WANVC3Channel", "194:", "*.*."});
        CLASSES_MAP.put("no.dravivio.im.vines.eos.WANVC12Channel", new String[]{"no.dravivio.im.vines.eos.WANVC12Channel", "192:", "*.*."});

        // Adjust IDX 
        // 1) Remove last index
        // 2) Remove last 2 indexes
        ADJUST_IDX_MAP.put("no.dravivio.im.vines.sdh.PmRSInterval15MinNearEnd", new Integer(1));
        ADJUST_IDX_MAP.put("no.dravivio.im.vines.sdh.PmRSInterval24HourNearEnd", new Integer(1));
        ADJUST_IDX_MAP.put("no.dravivio.im.vines.sdh.PmMSInterval15MinNearEnd", new Integer(1));
        ADJUST_IDX_MAP.put("no.dravivio.im.vines.sdh.PmMSInterval24HourNearEnd", new Integer(1));
        ADJUST_IDX_MAP.put("no.dravivio.im.vines.sdh.PmMSInterval15MinFarEnd", new Integer(1));
        ADJUST_IDX_MAP.put("no.dravivio.im.vines.sdh.PmMSInterval24HourFarEnd", new Integer(1));
        ADJUST_IDX_MAP.put("no.dravivio.im.vines.sdh.PmVC4Interval15MinNearEnd", new Integer(1));
        ADJUST_IDX_MAP.put("no.dravivio.im.vines.sdh.PmVC4Interval24HourNearEnd", new Integer(1));
        ADJUST_IDX_MAP.put("no.dravivio.im.vines.sdh.PmVC4Interval15MinFarEnd", new Integer(1));
        ADJUST_IDX_MAP.put("no.dravivio.im.vines.sdh.PmVC4Interval24HourFarEnd", new Integer(1));
        ADJUST_IDX_MAP.put("no.dravivio.im.vines.sdh.PmE1Interval15MinNearEnd", new Integer(2));
        ADJUST_IDX_MAP.put("no.dravivio.im.vines.sdh.PmE1Interval24HourNearEnd", new Integer(2));
        ADJUST_IDX_MAP.put("no.dravivio.im.vines.sdh.PmE1Interval15MinFarEnd", new Integer(2));
        ADJUST_IDX_MAP.put("no.dravivio.im.vines.sdh.PmE1Interval24HourFarEnd", new Integer(2));
        ADJUST_IDX_MAP.put("no.dravivio.im.vines.sdh.PmVC3Interval15MinNearEnd", new Integer(1));
        ADJUST_IDX_MAP.put("no.dravivio.im.vines.sdh.PmVC3Interval24HourNearEnd", new Integer(1));
        ADJUST_IDX_MAP.put("no.dravivio.im.vines.sdh.PmVC3Interval15MinFarEnd", new Integer(1));
        ADJUST_IDX_MAP.put("no.dravivio.im.vines.sdh.PmVC3Interval24HourFarEnd", new Integer(1));
        ADJUST_IDX_MAP.put("no.dravivio.im.vines.sdh.PmVC12Interval15MinNearEnd", new Integer(1));
        ADJUST_IDX_MAP.put("no.dravivio.im.vines.sdh.PmVC12Interval24HourNearEnd", new Integer(1));
        ADJUST_IDX_MAP.put("no.dravivio.im.vines.sdh.PmVC12Interval15MinFarEnd", new Integer(1));
        ADJUST_IDX_MAP.put("no.dravivio.im.vines.sdh.PmVC12Interval24HourFarEnd", new Integer(1));

        ADJUST_CLASS.put("no.dravivio.im.vines.sdh.VC4", "no.dravivio.im.vines.eos.WANVC4Channel");
        ADJUST_CLASS.put("no.dravivio.im.vines.sdh.VC3", "no.dravivio.im.vines.eos.WANVC3Channel");
        ADJUST_CLASS.put("no.dravivio.im.vines.sdh.VC12", "no.dravivio.im.vines.eos.WANVC12Channel");

        ATTNAME_MAP.put("Current15MinBBE", "BBE");
        ATTNAME_MAP.put("Current15MinES", "ES");
        ATTNAME_MAP.put("Current15MinSES", "SES");
        ATTNAME_MAP.put("Current15MinUAS", "UAS");
        ATTNAME_MAP.put("Current24HourBBE", "BBE");
        ATTNAME_MAP.put("Current24HourES", "ES");
        ATTNAME_MAP.put("Current24HourSES", "SES");
        ATTNAME_MAP.put("Current24HourUAS", "UAS");
        ATTNAME_MAP.put("Bbe", "BBE");
        ATTNAME_MAP.put("Es", "ES");
        ATTNAME_MAP.put("Ses", "SES");
        ATTNAME_MAP.put("Uas", "UAS");
        // mapAttributeList turns a Boolean value such as Status into 1 for true and 2 for false.
        ATTNAME_MAP.put("Status", "VAL");

        ONLY_HI_LO_MAP.put("no.dravivio.im.vines.sdh.PmVC4CurrentNearEnd", new Object());
        ONLY_HI_LO_MAP.put("no.dravivio.im.vines.sdh.PmVC4CurrentFarEnd", new Object());
        ONLY_HI_LO_MAP.put("no.dravivio.im.vines.sdh.PmVC4Interval15MinNearEnd", new Object());
        ONLY_HI_LO_MAP.put("no.dravivio.im.vines.sdh.PmVC4Interval15MinFarEnd", new Object());
        ONLY_HI_LO_MAP.put("no.dravivio.im.vines.sdh.PmVC4Interval24HourNearEnd", new Object());
        ONLY_HI_LO_MAP.put("no.dravivio.im.vines.sdh.PmVC4Interval24HourFarEnd", new Object());
    }

    /**
     * Turns slot settings into distinct slot-number strings, sorted as text by the TreeSet, so
     * slots 2, 10, 2 give {"10", "2"}. Null or empty settings give an empty array.
     */
    private String[] resolveSlotSettings(PMQuerySettings pqs, ManagedResource mr) {
        TreeSet<String> holder = new TreeSet<String>();
        PMQuerySlotSettings[] slotSettings = pqs.getSlotSettings();
        if (slotSettings != null && slotSettings.length != 0) {
            for (int i = 0; i < slotSettings.length; i++) {
                int sn = slotSettings[i].getSlotNumber();
                holder.add(sn + "");
            }
        }

        String[] rc = new String[holder.size()];
        return holder.toArray(rc);
    }

    /**
     * Returns filters in slot order; a history index below zero leaves null entries, which getData
     * passes on to getIterator as the where argument.
     */
    private MOIDFilterWhere[] resolveFilters(String pmClass, String[] slotFilters, int historyIndex, boolean onlyHighLow) {
        /**
         * pmClass :     PM class name, key in CLASSES_MAP
         * historyIndex: 0 = all history indexes, < 0 = no filter, > 0 = one specific history index
         */
        String filterPrefix = CLASSES_MAP.get(pmClass)[2];
        // There is one filter per slot string, or a single filter when onlyHighLow is set. With no
        // slot settings the array is empty, and getData then runs no PM query at all.
        MOIDFilterWhere[] rc = new MOIDFilterWhere[onlyHighLow ? Math.min(1, slotFilters.length) : slotFilters.length];
        for (int n = 0; n < rc.length; n++) {
            String slotPrefix = filterPrefix;
            if (!onlyHighLow) {
                // Puts the slot number in place of the first wildcard only. For example "*.*."
                // with slot "3" becomes "3.*.", and the history index then makes "3.*.2", or
                // "3.*.*" when historyIndex is 0. When onlyHighLow is set, the slot is left as a
                // wildcard, so the single filter in the array matches all slots.
                slotPrefix = filterPrefix.replaceFirst("[*]", slotFilters[n]);
            }

            // With onlyHighLow on the VC4 prefix and history 3, the single filter is "*.*.*.3".
            if (historyIndex > 0) {
                rc[n] = new MOIDFilterWhere(slotPrefix + historyIndex);
            } else if (historyIndex == 0) {
                rc[n] = new MOIDFilterWhere(slotPrefix + "*");
            } else {
                rc[n] = null;
            }
        }
        return rc;
    }

    /**
     * Applied to each query row: replaces the PM MOID by the MOID of the measured source object
     * and renames the counters. One instance is built per getData call, so its slot cache lasts
     * for one query.
     */
    public class PmValuesTransformer implements Transformer {
        /**
         * When false, every mapped row also gets a VAL of 1.
         */
        private boolean isHistorical = false;
        private String[] attsToMap = null;
        private ManagedResource mr = null;
        /**
         * Slot-number string to whether that slot holds a WAN/LAN module, filled lazily by
         * mapToSource so ShelfUtil is asked once per slot rather than once per row.
         */
        private HashMap<String, Boolean> moduleModeCache = new HashMap<String, Boolean>();

        public PmValuesTransformer(boolean isHist, String[] pmAtts, ManagedResource res) {
            this.isHistorical = isHist;
            this.attsToMap = pmAtts;
            this.mr = res;
        }

        /**
         * Expects MoAttributeList items; any other type fails on the cast.
         */
        public Object transform(Object item) {
            MoAttributeList attList = (MoAttributeList) item;
            MOID source = mapToSource(attList.getMOID());
            AttributeList mapped = mapAttributeList(attList);
            return new MoAttributeList(source, mapped);
        }

        /**
         * Builds the source MOID in steps: strip trailing index parts per ADJUST_IDX_MAP, resolve
         * a leading "0." index through HiLoCache, then switch to the WAN class when the slot has a
         * WAN/LAN module. Example: PmRSInterval15MinNearEnd index "4.1.3" loses its last part,
         * giving RS instance "152:4.1".
         */
        private MOID mapToSource(MOID input) {
            String[] sourceInfo = CLASSES_MAP.get(input.getClassname());
            // Unknown classes keep their MOID unchanged, while their attributes are still renamed.
            if (sourceInfo == null) {
                return input;
            }

            String idx = MOIDUtil.getIndexPart(input);

            Integer strategy = ADJUST_IDX_MAP.get(input.getClassname());
            if (strategy != null) {
                if (strategy.intValue() == 1) {
                    idx = idx.substring(0, idx.lastIndexOf("."));
                } else if (strategy.intValue() == 2) {
                    idx = idx.substring(0, idx.lastIndexOf("."));
                    idx = idx.substring(0, idx.lastIndexOf("."));
                }
            }
            
            // Indexes starting with "0." are resolved to the connected AU4 index.
            if (idx.startsWith("0.")) {
                // The lookup MOID uses the source class and id prefix with the unresolved index;
                // the returned index replaces idx for all later steps, including the slot read for
                // WAN mapping.
                MOID ftp = new MOID(sourceInfo[0], sourceInfo[1] + idx, input.getResourceId());
                idx = HiLoCache.getInstance().getConnectedAU4Index(ftp, mr);
            }

            // Adjust to WAN Mapping (if needed)
            String adjustClassTo = ADJUST_CLASS.get(sourceInfo[0]);
            if (adjustClassTo != null) {
                // The slot is the text before the first dot, so idx must contain a dot here;
                // "5.2.1" gives slot "5".
                String slotNrStr = idx.substring(0, idx.indexOf("."));
                Boolean isWanCh = moduleModeCache.get(slotNrStr);
                if (isWanCh == null) {
                    isWanCh = Boolean.FALSE;
                    // Any failure in parsing the slot or in the module lookup counts as no WAN/LAN
                    // module, and that false answer is cached too, so it is not retried for this
                    // slot while the transformer lives.
                    try {
                        isWanCh = ShelfUtil.hasWANLANModule(input.getResourceId(), Integer.parseInt(slotNrStr));
                    } catch (Exception ex) {
                    }
                    // cache it
                    moduleModeCache.put(slotNrStr, isWanCh);
                }
                if (isWanCh.booleanValue()) {
                    // Only the class and id prefix change; the index stays, so VC4 index "5.1.1"
                    // becomes WANVC4Channel "209:5.1.1" rather than VC4 "202:5.1.1".
                    sourceInfo = CLASSES_MAP.get(adjustClassTo); // Set WAN SourceInfo instead
                }
            }
            
            // The instance id is the id prefix directly followed by the index, on the same
            // resource as the PM row.
            return new MOID(sourceInfo[0], sourceInfo[1] + idx, input.getResourceId());
        }

        /**
         * The end is read from the PM class name, not the mapped source class, so
         * PmMSCurrentFarEnd rows yield FE_BBE, FE_ES, FE_SES and FE_UAS.
         */
        private AttributeList mapAttributeList(MoAttributeList input) {
            MOID inputSource = input.getMOID();
            AttributeList inputList = input.getAttributeList();

            String prefix = "NE_";
            if (inputSource.getClassname().indexOf("FarEnd") != -1) {
                prefix = "FE_";
            }

            AttributeList rc = new AttributeList();
            for (int i = 0; i < attsToMap.length; i++) {
                String rcName = ATTNAME_MAP.get(attsToMap[i]);
                if (rcName != null) {
                    // Assumes every requested attribute is present in the row.
                    Object value = inputList.getAttribute(attsToMap[i]).getValue();
                    if (value instanceof Boolean) {
                        // Status true gives VAL 1 and false gives 2; non-Boolean values pass
                        // unchanged.
                        value = (((Boolean) value).booleanValue() ? new Integer(1) : new Integer(2));
                    }
                    rc.add((prefix + rcName), value);
                } else {
                    log.error("PmValuesTransformer: Unable to map name '" + attsToMap[i] + "'");
                }
            }

            // Rows of a non-historical query get prefix plus VAL set to 1, added after the mapped
            // values.
            if (!this.isHistorical) {
                rc.add(prefix + "VAL", new Integer(1));
            }

            return rc;
        }
    }

    /**
     * Keeps a row unless the row's slot.port is in excludeMap. The map is filled once in the
     * constructor from the resource, so the predicate reflects the state at the time getData
     * started.
     */
    public class VC4Predicate implements Predicate {
        /**
         * Only the keys matter; they are "slot.port" strings, or "0.n" for fabric ports.
         */
        HashMap<String, Object> excludeMap = new HashMap<String, Object>();
        private final static String DOT = ".";

        public VC4Predicate(ManagedResource resource) {
            char[] status = null;
            // Exclude ports marked 'f' in the cross-connect fabric's FtpSummary
            MOID xcfab = new MOID("no.dravivio.im.vines.sdh.XCFabric", "210", resource.getRID());
            // FtpSummary is read as one character per port, with position i standing for port i+1,
            // so "-f-f" excludes "0.2" and "0.4". A missing or non-String value excludes nothing
            // here.
            Object ftpSum = resource.getAttribute(xcfab, "FtpSummary");
            if (ftpSum != null && ftpSum instanceof String) {
                status = ((String) ftpSum).toCharArray();
            }
            if (status != null) {
                for (int i = 0; i < status.length; i++) {
                    if (status[i] == 'f') {
                        excludeMap.put("0." + (i+1), new Object());
                    }
                }
            }

            // Exclude the slot.port of VC4 instances with role 3 or 4
            AxxIterator iter = resource.getIterator("no.dravivio.im.vines.sdh.VC4", null, null, new String[]{"Role"});
            while (iter.hasNext()) {
                // Reads VC4 objects in batches of 50; instances without a Role value are not
                // excluded.
                Object[] next_n = iter.next_n(50);
                for (int i = 0; i < next_n.length; i++) {
                    MoAttributeList next = (MoAttributeList)next_n[i];
                    Integer vc4Role = (Integer)next.getValue("Role");
                    if (vc4Role != null) {
                        switch(vc4Role.intValue()) {
                            case 3:
                            case 4:
                                String slotPort = getSlotPort(next.getMOID());
                                excludeMap.put(slotPort, new Object());
                                break;
                        }
                    }
                }
            }
        }

        /**
         * Returns true to keep the row. An index with no dot gives a null key, which HashMap looks
         * up like any other key, so such rows are dropped only if a role 3 or 4 VC4 also produced
         * a null key.
         */
        public boolean evaluate(Object item) {
            MOID vc4Moid = ((MoAttributeList)item).getMOID();
            String slotPort = getSlotPort(vc4Moid);
            if (slotPort == null) {
                System.out.println("What?");
            }
            return (excludeMap.get(slotPort) == null);
        }

        /**
         * Returns the first two dot-separated index parts: "3.2.1" gives "3.2", "3.2" stays "3.2",
         * and a null index or one with no dot gives null.
         */
        private String getSlotPort(MOID m) {
            String index = MOIDUtil.getIndexPart(m);
            if (index != null) {
                int dotPos1 = index.indexOf(DOT);
                int dotPos2 = index.indexOf(DOT, dotPos1+1);
                if (dotPos1 != -1) {
                    if (dotPos2 == -1) {
                        return index;
                    } else {
                        return index.substring(0, dotPos2);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Computes the end of the requested period from the device Pm object "8". History 0 means the
     * running period, ending at start plus elapsed; history h above 0 means the period that ended
     * h-1 intervals before the current start. Example with 15-minute intervals and a current start
     * of 10:00: history 1 gives 10:00 and history 3 gives 09:30.
     */
    private Date getEndTime(ManagedResource mr, String[] tm_mAtts, String tm_start, String tm_elapsed, G826QueryClassSettings gqs, long intervalmSec) {
        MOID time_moid = new MOID("no.dravivio.im.vines.device.Pm", "8", mr.getRID());
        Date endTime = null;

        AttributeList time_atts = mr.getAttributes(time_moid, tm_mAtts);
        Date last_end = (Date) time_atts.getValue(tm_start);
        if (gqs.getHistory() == 0) {
            // The elapsed value is added to a millisecond timestamp, so it is taken as
            // milliseconds.
            long now = last_end.getTime() + ((ElapsedTime) time_atts.getValue(tm_elapsed)).getValue();
            endTime = new Date(now);
        } else {
            int offset = (gqs.getHistory() - 1);
            // offset is an int but intervalmSec is a long, so the product is computed in long
            // arithmetic.
            endTime = new Date(last_end.getTime() - (offset * intervalmSec));
        }

        return endTime;
    }

    /**
     * Runs one query end to end: slot filters, one iterator per filter, transform and merge, then
     * the optional end time. The context must be one of C15, C24, I15 or I24; a negative class
     * index returns an empty result before any query.
     */
    public PMDataCollectorResult getData(PMQuerySettings pqs, ManagedResource mr) {
        String[] slotFilters = resolveSlotSettings(pqs, mr);
        G826QueryClassSettings gqs = (G826QueryClassSettings)pqs.getClassSettings();
        PMDataCollectorResult result = new PMDataCollectorResult();
        // Built on every call, so its constructor reads the fabric and all VC4 roles even when the
        // chosen class is not filtered by it.
        VC4Predicate vc4Predicate = new VC4Predicate(mr);

        // Get PM result
        String context = gqs.getContext();
        // historyIndex stays 0, meaning all history indexes, for 24-hour queries even when a
        // history is given. Example: history 2 with interval 0 gives filter suffix "2"; history 2
        // with interval 1 gives "*".
        int historyIndex = 0;
        boolean history = false;
        if (gqs.getHistory() != 0) {
            // The history flag also marks rows as historical, so the transformer adds no VAL of 1
            // to them.
            history = true;
            if (gqs.getInterval() == 0) {
                historyIndex = gqs.getHistory(); // history index filter is only used for 15 min intervals
            }
        }

        int pmclassIndex = gqs.getPmclassIndex(); // Use gqs setting
        if (pmclassIndex < 0) {
            log.error("PMClass index not defined");
            return new PMDataCollectorResult();
        }
        // pmclassIndex must be below the array length, which is 11 for every context.
        String pmClass = PMCLASSES_MAP.get(context)[pmclassIndex];
        // classId is only used in the log line below.
        String classId = CLASSES_MAP.get(pmClass)[1];
        log.debug("About to getData(..) using pmclass '" + pmClass + "' (" + classId + ")");

        // Fetch values
        String[] pmAtts = HOLDER_ATTS.get(context);
        PmValuesTransformer pmTransformer = new PmValuesTransformer(history, pmAtts, mr);

        // True only for the six VC4 PM classes listed in ONLY_HI_LO_MAP.
        boolean onlyHighLow = ONLY_HI_LO_MAP.get(pmClass) != null;
        MOIDFilterWhere[] wheres = resolveFilters(pmClass, slotFilters, historyIndex, onlyHighLow);
        for (int j = 0; j < wheres.length; j++) {
            AxxIteratorWrapper pmIter = null;
            log.debug("Using query '" + wheres[j] + "'");

            // pmAtts limits the fetched attributes to the ones the transformer maps.
            AxxIterator iter = mr.getIterator(pmClass, null, wheres[j], pmAtts);
            if (onlyHighLow) {
                // Skip VC4 instances excluded by the predicate
                AxxIteratorWrapper filteredIter = new AxxIteratorWrapper(iter, vc4Predicate);
                // The predicate wraps the raw iterator, inside the transformer, so it sees the PM
                // MOID rather than the mapped source MOID.
                pmIter = new AxxIteratorWrapper(filteredIter, pmTransformer);
            } else {
                pmIter = new AxxIteratorWrapper(iter, pmTransformer);
            }

            while (pmIter.hasNext()) {
                // Reads up to 100 transformed rows at a time.
                Object[] next_n = pmIter.next_n(100);
                for (int n = 0; n < next_n.length; n++) {
                    MoAttributeList next = (MoAttributeList) next_n[n];
                    // Rows mapped to the same source MOID, such as several history indexes of one
                    // object once the history part is stripped, are merged into one AttributeList.
                    AttributeList pmVals = result.getResult(next.getMOID());
                    if (pmVals == null) {
                        pmVals = new AttributeList();
                    }
                    pmVals.addAll(next.getAttributeList());
                    result.putResult(next.getMOID(), pmVals);
                }
            }
        }

        // Get times
        if (gqs.includeTimeAtts()) {
            Date endTime = null;
            // Interval 0 is 15 minutes and 1 is 24 hours; any other value adds no end time.
            if (gqs.getInterval() == 0) {
                int interval15M_in_mSec = 15 * 60 * 1000;
                endTime = getEndTime(mr, tm_15mAtts, tm_15m_start, tm_15m_elapsed, gqs, interval15M_in_mSec);
            } else if (gqs.getInterval() == 1) {
                // 24 hours is 86,400,000 ms, which fits in an int.
                int interval24H_in_mSec = 24 * 60 * 60 * 1000;
                endTime = getEndTime(mr, tm_24hAtts, tm_24h_start, tm_24h_elapsed, gqs, interval24H_in_mSec);
            }

            if (endTime != null && endTime instanceof Date) {
                // Stored as an info attribute under G826_ENDTIME, separate from the per-object
                // results.
                result.putInfoAttribute("G826_ENDTIME", endTime);
            }
        }

        return result;
    }

    /**
     * Fully qualified class name of shelf slot objects.
     */
    protected String getSlotClass() {
        return "no.dravivio.im.vines.shelf.Slot";
    }
}
