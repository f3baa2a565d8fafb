package no.dravivio.im.vines.pm;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;

/**
 * Caches the mapping from high/low order MOIDs to AU4-based indexes.
 */

public class HiLoCache
{
    private static Logger log = Logger.getLogger();

    /**
     * Keyed by object id and holds the computed AU4 index string; entries are never removed.
     */
    private HashMap DIRECT_MAP;
    /**
     * Keyed by resource id; each value maps "FTP" plus port to the connected AU4 MOID.
     */
    private HashMap RID_MAP;
    private static HiLoCache _instance = null;

    private HiLoCache() {
        DIRECT_MAP = new HashMap();
        RID_MAP = new HashMap();
    }

    /**
     * Lazy singleton; getInstance is synchronized, but the maps themselves are accessed without
     * locking.
     */
    public static synchronized HiLoCache getInstance() {
        if (_instance == null) {
            _instance = new HiLoCache();
        }
        return _instance;
    }

    /**
     * Joins the "parent" index (au4Idx) with the DCBKLM part of the index of the "child" MOID.
     * @param au4Idx
     *            Parent high order index (may be null)
     * @param lo_source
     *            Low order directional object MOID
     * @return Parent index where the last 6 positions are replaced with DCBKLM (excluding the first set),
     *         or the child's slot and port followed by its DCBKLM if no parent index is given
     */
    public static String joinIndexes(String au4Idx, MOID lo_source) {
        if (au4Idx == null) { // join with the child's own first two positions
            int slot = MOIDUtil.parseIntIndexAt(lo_source, 1);
            int port = MOIDUtil.parseIntIndexAt(lo_source, 2);
            String dcbklm = MOIDUtil.getIndexPart(lo_source, 3, -1);
            // A 12 character DCBKLM is taken as six two-character positions; every even character
            // is replaced by '.', e.g. "010203040506" becomes ".1.2.3.4.5.6".
            if (dcbklm != null && dcbklm.length() == 12) {
                char[] idxChars = dcbklm.toCharArray();
                for (int i = 0; i < idxChars.length; i+=2)
                    idxChars[i] = '.';
                dcbklm = new String(idxChars);
            }
            // The result is slot, port and the dotted DCBKLM, e.g. 1.2 with ".1.2.3.4.5.6" gives
            // "1.2.1.2.3.4.5.6".
            return slot + "." + port + dcbklm;
        }
        // else build the supplied AU4 index with the DCBKLM part of child
        String dcbklm = MOIDUtil.getIndexPart(lo_source, 3, -1);
        if (dcbklm != null && dcbklm.length() == 12) {
            char[] idxChars = dcbklm.toCharArray();
            for (int i = 0; i < idxChars.length; i+=2)
                idxChars[i] = '.';
            // Only the last 6 characters are kept, the dotted K, L and M positions, e.g. ".4.5.6".
            dcbklm = new String(idxChars, 6, 6);
        }
        // The parent index must be at least 6 characters long; its last 6 are replaced by the
        // child's, so a DCBKLM of other length is appended as returned.
        return au4Idx.substring(0, au4Idx.length() - 6) + dcbklm;
    }

    /**
     * Returns the AU4-based index for the given source.
     * - If the source has a non-zero slot, the index is mapped directly from the source.
     * - Otherwise the VC4 at the source's index is resolved and its AdjacentTP attribute
     *   is used to look up the connected AU4 (cached per resource and port).
     * @param source MOID of the object that is to be resolved
     * @param res ManagedResource used to read the AdjacentTP attribute when the slot is 0.
     * @return the AU4-based index
     */
    public String getConnectedAU4Index(MOID source, ManagedResource res) {
        int slot = MOIDUtil.parseIntIndexAt(source, 1);
        // Slot 0 means the source must be resolved through its VC4 and the connected AU4.
        if (slot != 0)
            return directMapToAU4Index(source);
        return mapToAU4Index(source, res);
    }

    private String mapToAU4Index(MOID source, ManagedResource res) {
        // see if we have registered data for this port set
        Map rid_map = (Map) RID_MAP.get(source.getResourceId());
        if (rid_map == null) {
            rid_map = new HashMap();
            RID_MAP.put(source.getResourceId(), rid_map);
        }
        int port = MOIDUtil.parseIntIndexAt(source, 2);
        MOID au4 = (MOID) rid_map.get("FTP" + port);
        if (au4 == null) { // find the AU4 the VC4 is connected to
            log.debug("No AU4 data found in cache for " + source);
            MOID vc4 = resolveVC4(source); // get VC4 based on index
            // Without an AdjacentTP nothing is cached and the source itself is mapped directly.
            au4 = (MOID) res.getAttribute(vc4, "AdjacentTP");
            if (au4 == null)
                return directMapToAU4Index(source);
            rid_map.put("FTP" + port, au4); // register the connected AU4
        }
        return directMapToAU4Index(au4);
    }

    private String directMapToAU4Index(MOID m) {
        String mapped = (String) DIRECT_MAP.get(m.getObjectId());
        if (mapped == null) {
            int slot = MOIDUtil.parseIntIndexAt(m, 1);
            int port = MOIDUtil.parseIntIndexAt(m, 2);
            String dcbklm = MOIDUtil.getIndexPart(m, 3, -1);
            if (dcbklm != null && dcbklm.length() == 12) {
                char[] idxChars = dcbklm.toCharArray();
                for (int i = 0; i < idxChars.length; i+=2)
                    idxChars[i] = '.';
                dcbklm = new String(idxChars);
            }
            mapped = slot + "." + port + dcbklm;
            DIRECT_MAP.put(m.getObjectId(), mapped);
        }
        return mapped;
    }

    private MOID resolveVC4(MOID m) {
        String idx = MOIDUtil.getIndexPart(m);
        // The index is assumed to have at least 6 characters; e.g. "0.1.1.2.3.4.5.6" becomes
        // "0.1.000000", a VC4 of class id 202.
        idx = idx.substring(0, idx.length() - 6) + "000000"; // clear the last 6 positions (trib/sub)
        return new MOID("no.dravivio.im.vines.sdh.VC4", "202:" + idx, m.getResourceId());
    }

}
