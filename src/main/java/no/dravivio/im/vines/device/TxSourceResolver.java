/*
 * Turns a sync source row into display text for constraint entries. A lazily created single
 * instance fills two static maps: one gives a type name and the other a port prefix, both keyed by
 * the caller's prefix and the row's type. resolveSourceInfo reads the row's SyncPort and
 * SyncSourceType attributes, builds the key, and joins the row index, port prefix, port index and
 * type name.
 */
package no.dravivio.im.vines.device;

import java.util.HashMap;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.MoAttributeList;

/**
 * Source resolver for Tx Sources
 */
public class TxSourceResolver {
    /**
     * A key joins the prefix passed to resolveSourceInfo with the row's SyncSourceType value. For
     * example, prefix T0 and type 2 give "_T0_2".
     */
    private static final HashMap<String, String> SYNC_TYPES = new HashMap<String, String>();    // type id _ type
    private static final HashMap<String, String> SOURCE_PREFIX = new HashMap<String, String>();    // type id _ prfx
    private static TxSourceResolver _instance = null;


    /**
     * The maps are static but filled here, so they stay empty until getInstance has created the
     * instance.
     */
    private TxSourceResolver() {
        // setup maps:
        SYNC_TYPES.put("_T0_1", "stm n");
        SYNC_TYPES.put("_T0_2", "e12");
        SYNC_TYPES.put("_T0_3", "external");
        SYNC_TYPES.put("_T0_4", "tod1pps");
        SYNC_TYPES.put("_T0_5", "ces pdh");
        SYNC_TYPES.put("_T0_6", "sync eth");
        SYNC_TYPES.put("_T0_7", "sync ptp");

        SYNC_TYPES.put("_T4_1", "stm n");
        SYNC_TYPES.put("_T4_2", "internal t0");


        SOURCE_PREFIX.put("_T0_1", "sdh:");
        SOURCE_PREFIX.put("_T0_2", "e1:");
        SOURCE_PREFIX.put("_T0_3", "syncInOut:");
        SOURCE_PREFIX.put("_T0_4", "tod1ppsPort:");
        SOURCE_PREFIX.put("_T0_5", "cesPdhPort:");
        SOURCE_PREFIX.put("_T0_6", "lan:");
        SOURCE_PREFIX.put("_T0_7", "ptpSyncPort:");


        SOURCE_PREFIX.put("_T4_1", "sdh:");
        SOURCE_PREFIX.put("_T4_2", "");

    }

    /**
     * Synchronized so that concurrent first calls create one instance and fill the maps once.
     */
    public static synchronized TxSourceResolver getInstance() {
        if (_instance == null) {
            _instance = new TxSourceResolver();
        }
        return _instance;
    }

    /**
     * resolve TX Source information
     *
     * @param sd row source data
     * @param key_prefix determines type setup
     * @return the string info
     */
    public String resolveSourceInfo(MoAttributeList sd, String key_prefix) {
        MOID rowMOID = sd.getMOID();
        AttributeList atts = sd.getAttributeList();

        String sourceStr = "";

        final Object sourceObj = atts.getAttribute("SyncPort").getValue();

        // Only a non-null MOID adds its index part. Any other SyncPort value leaves the port text
        // empty, which also drops the ", " delimiter.
        if (sourceObj instanceof MOID) {
            if (!((MOID) sourceObj).isNull()) {
                sourceStr = MOIDUtil.getIndexPart((MOID) sourceObj);
            }
        }

        final String typeStrKey = "_" + key_prefix + "_" + atts.getAttribute("SyncSourceType").getValue();
        String typeStr = SYNC_TYPES.get(typeStrKey);

        // An unknown combination still gets text that shows the key, for example "(? - _T0_9)".
        if (typeStr == null) {
            typeStr = "(? - " + typeStrKey + ")";
        }

        String sourcePrefix = SOURCE_PREFIX.get(typeStrKey);

        String idx = MOIDUtil.getIndexPart(rowMOID);
        String delim = sourceStr.length() > 0 ? ", " : "";
        // For example, row index "1.2" with prefix T0, type 1 and port index "3.1" gives "1.2
        // (sdh:3.1, stm n)". A T4 row of type 2 with a null port gives "1.2 (internal t0)".
        String info = " (" + sourcePrefix + sourceStr + delim + typeStr + ")";
        return idx + info;
    }


}
