/*
 * Limits relation queries from a flow control MOID to entries whose context ends with that MOID's
 * index part.
 */
package no.dravivio.im.vines.es;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.query.QueryPathElement;
import no.dravivio.mgt.query_new.GenericRelationLoader;

public class FCPRelationLoader extends GenericRelationLoader {

  @Override
  protected void createContextFilter(MOID fci, QueryPathElement qpe) {
    String fc_idx = MOIDUtil.getIndexPart(fci);
    AttributeList filter = new AttributeList();
    // An index of 12 gives the filter "*.*.12".
    filter.add("CONTEXT_FILTER", "*.*." + fc_idx);
    qpe.setAttributeList(filter);    
  }

}
