package no.dravivio.im.vines.sdh;

import java.util.Iterator;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.expr.IWhere;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;
import no.dravivio.mgt.query_new.GenericInstanceLoader;

/**
 * Special IL for TUG2 objects. If QP0 carries a context filter it is applied
 * to the database result. From the NE, TUG2s are derived from TUG3s.
 */

public class TUG2InstanceLoader extends GenericInstanceLoader implements IMC {
    /**
     * Derives seven TUG2 MOIDs from every TUG3 whose structure is 2.
     */
    protected MOIDList readFromNE(String cn, QueryPath qp) {
        // A null query path means no where filter, so every TUG instance is examined.
        IWhere where = null;
        //Prepare where statement to filter the TUG3s
        if (qp != null) {
            where = createWhereStatement(qp);
        }
        
        MOIDList rc = new MOIDList();
        
        AxxIterator iter = getManagedResource().getIterator("no.dravivio.im.vines.sdh.TUG", null, where, null);
        
        while (iter.hasNext()) {
            Object[] next_n = iter.next_n(25);
            for (int i=0; i<next_n.length; i++) {
                MOID tug3 = ((MoAttributeList)next_n[i]).getMOID();
                
                //Translate TUG3s to TUG2s, only for structure value 2
                Integer struct = (Integer)getManagedResource().getAttribute(tug3, "Structure");
                // Only TUG3s with Structure 2 yield TUG2s; the others contribute nothing.
                if (struct != null && struct.intValue() == 2) {
                    String baseIdx = MOIDUtil.getIndexPart(tug3);
                    // Drops the last three index characters of the TUG3 and appends j followed by
                    // "00" for j from 1 to 7. For example, base "1.2.3" gives "1.2.3100" through
                    // "1.2.3700".
                    baseIdx = baseIdx.substring(0, baseIdx.length() - 3);

                    //Create TUG2 MOIDs
                    for (int j = 1; j <= 7; j++) {
                        String tug2idx = baseIdx + j + "00";
                        rc.add(new MOID("no.dravivio.im.vines.sdh.TUG2", "238:" + tug2idx, getRID()));
                    }
                }
            }
        }
        // The iterator is closed only on normal completion; an exception during iteration skips
        // this line.
        iter.close();
        return rc;
    }
    
    /**
     * Reads all instances from the database and, if QP0 carries a context filter,
     * keeps only those whose index starts with the filter.
     */
    protected MOIDList readFromDB(String cn, QueryPath qp) {
        MOIDList rc = new MOIDList();
        
        String moid_filter = null;
        // Assumes qp is not null and has at least one element; otherwise this line throws.
        QueryPathElement qp0 = qp.getQueryPathElements()[0];
        if (qp0 != null) {
            AttributeList fltr = qp0.getAttributeList();
            if (fltr != null) {
                moid_filter = (String)fltr.getValue("CONTEXT_FILTER");
                if (moid_filter != null) {
                    // The filter loses three characters at each end, matching how each index is
                    // trimmed below before the prefix comparison.
                    moid_filter = moid_filter.substring(3, moid_filter.length()-3);
                }
            }
        }

        MOID search = new MOID(cn, null, getRID());
        
        MOIDList result = getMBeanContainerDB().find(search, qp);
        
        if (moid_filter != null) {
            Iterator iter = result.iterator();
            while (iter.hasNext()) {
                MOID next = (MOID)iter.next();
                String idx = MOIDUtil.getIndexPart(next);
                //strip three leading and three trailing characters of the index
                if (idx != null) {
                    // An index shorter than six characters makes substring throw.
                    idx = idx.substring(3, idx.length() - 3);
                }
                
                if (idx != null && idx.startsWith(moid_filter)) rc.add(next);
            }
        } else {
            rc.addAll(result);
        }
        return rc;
    }
}
