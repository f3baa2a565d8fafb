/*
 * Narrows relation results read from the network element to objects whose index matches the
 * from-object's index once a configured number of trailing index levels is cut off.
 * handleAttributesHook reads the IgnoreDCBKLM attribute into the shared ignore field. readFromNE
 * then passes that field to applyDCBKLMFilter after the generic read.
 */
package no.dravivio.im.vines.sdh;

import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.query.QueryPathElement;
import no.dravivio.mgt.query_new.GenericRelationLoader;

/**
 * Specialized loader for DCBKLM in object names.
 */

public class SDHTreeRelationLoader extends GenericRelationLoader {

    private static Logger log = Logger.getLogger();

    /**
     * Number of trailing index levels to drop before comparing. It stays 0, meaning an exact index
     * match, until the hook resolves a value, and keeps its previous value if resolving throws.
     */
    private int ignore = 0; 

    @Override
    protected void handleAttributesHook() {
         super.handleAttributesHook();
         
         String ignoreVal = null;
         
         try {
             ignoreVal = (String)getAttributes().getValue("IgnoreDCBKLM");
             ignore = SDHTreeUtil.resolveIgnoreDCBKLM(ignoreVal);
         } catch (Exception ex) {
             log.error("Unable to resolve parameters : '" + ignoreVal + "'", ex);
         }         
    }
    
    @Override
    protected MOIDList readFromNE(MOID fci, QueryPathElement[] qp_elems) {
        MOIDList rc = super.readFromNE(fci, qp_elems);         
        return applyDCBKLMFilter(rc, fci, ignore);
    }
    
    /**
     * Each level covers two index characters, so ignore 2 (from "LM") drops four. Indexes "AB0102"
     * and "AB0305" then both reduce to "AB" and match.
     */
    protected MOIDList applyDCBKLMFilter(MOIDList ne_res, MOID fci, int ignore) {
        //Determine number of trailing index characters to ignore.
        int actual_ignore = ignore * 2;
        
        //Remove the ignored trailing indexes for fci moid
        String match = MOIDUtil.getIndexPart(fci);
        match = match.substring(0,match.length()-actual_ignore);
        
        MOIDList filtered = new MOIDList();
        
        for (int i=0; i<ne_res.size(); i++) {
            MOID next = ne_res.getMOID(i);
            String match_to = MOIDUtil.getIndexPart(next);
            match_to = match_to.substring(0,match_to.length()-actual_ignore);
            
            if (match.equals(match_to)) filtered.add(next);
        }

        return filtered;
    }
}
