/*
 * Builds the context filter for DCC relation queries from the source object's index plus a layer
 * suffix.
 */
package no.dravivio.im.vines.sdh;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.query.QueryPathElement;
import no.dravivio.mgt.query_new.GenericRelationLoader;

public class DCCRelationLoader extends GenericRelationLoader {
    private static final int RS_INDEX = 1;
    private static final int MS_INDEX = 2;

    protected void createContextFilter(MOID fci, QueryPathElement qpe) {
        // Both arguments are required; null fails fast with a NullPointerException before any
        // lookup.
        if (fci == null) {
            throw new NullPointerException("Parameter fci cannot be null");
        }
        if (qpe == null) {
            throw new NullPointerException("Parameter qpe cannot be null");
        }
        
        // Suffix 1 for RS, 2 for MS and 0 for any other class, so an RS with index 3.1 filters on
        // 3.1.1.
        int index = 0;
        if (fci.getClassname().equals("no.dravivio.im.vines.sdh.RS")) {
            index = RS_INDEX;
        } else if (fci.getClassname().equals("no.dravivio.im.vines.sdh.MS")) {
            index = MS_INDEX;
        }

        String fc_idx = MOIDUtil.getIndexPart(fci)+"."+index;
        AttributeList filter = new AttributeList();
        filter.add("CONTEXT_FILTER", fc_idx);
        qpe.setAttributeList(filter);
    }
}
