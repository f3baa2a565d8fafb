package no.dravivio.im.vines.sdh;

import java.util.Iterator;

import no.dravivio.common.Logger;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.query.QueryPathElement;
import no.dravivio.mgt.query_new.GenericRelationLoader;
import no.dravivio.mgt.relation.RelationException;

/**
 * a) remove superfisious relations if one or more exist.
 * b) match AdjacentTP if exist.
 *
 * Assumes that there are only one TP (VCxx) on the CTP.
 */
public class HiLoRelationLoader extends GenericRelationLoader {
    private static final String ATT_ADJECENT_TP="AdjacentTP";
    private static Logger log = Logger.getLogger();

    /*
     * AdjacentTP always take precedence over the filter.
     */
    @Override
    protected void createContextFilter(MOID fci, QueryPathElement qpe) {
        MOID new_ctx = fci; 
        // A non null AdjacentTP replaces the from class as context, so its index becomes the
        // filter.
        Object adjTp = managedResource.getAttribute(fci, ATT_ADJECENT_TP, true);
        if (adjTp instanceof MOID && !((MOID)adjTp).isNull()) {
            new_ctx = (MOID)adjTp;
        }
        super.createContextFilter(new_ctx, qpe);
    }

    // Keep only the NE instances whose index exactly matches the context filter.
    @Override
    protected MOIDList readFromNE(MOID fci, QueryPathElement[] qp_elems) {
        MOIDList ne_res = super.readFromNE(fci, qp_elems);
        // Depends on createContextFilter having put CONTEXT_FILTER on the first path element.
        String exact_match = (String)qp_elems[0].getAttributeList().getValue("CONTEXT_FILTER");
        MOIDList filtered = new MOIDList();
        for (int i = 0; i < ne_res.size(); i++) {
            MOID next = ne_res.getMOID(i);
            String match_to = MOIDUtil.getIndexPart(next);
            // The filter only narrows the NE result, so exact index equality is checked again
            // here.
            if (match_to.equals(exact_match)) filtered.add(next);
        }
        return filtered;
    }

    @Override
    protected void createMissingRelations(MOID fc, MOIDList ne_instances, MOIDList rel_instances) {
        // Missing relations are created first; then relations whose target the NE no longer
        // reports are deleted.
        super.createMissingRelations(fc, ne_instances, rel_instances);

        // remove all superfisious old relations do not exist in the new list!
        Iterator iter = rel_instances.iterator();
        while (iter.hasNext()) {
            MOID to = (MOID)iter.next();
            if (!ne_instances.contains(to)) {
                try {
                    // A failed delete is logged and the loop goes on with the remaining relations.
                    deleteRelation(fc, to);
                } catch(RelationException rE) {
                    log.error("RemoveSuperfisiousRelations RelationException", rE);
                } catch(MBeanException mBe) {
                    log.error("removeSuperfisiousRelations MBeanException", mBe);
                }
            }
        }
    }
}
