package no.dravivio.im.vines.pdh;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query_new.GenericRelationLoader;

public class Vc3E3T3RelationLoader extends GenericRelationLoader
{
    /**
     * Returns an empty list if the first element of the query path has no
     * instances, otherwise delegates to the generic relation loader.
     */
    @Override
    public MOIDList queryMBeans(QueryPath qp)
    {
        // Only the first path element is checked; an empty path array fails here with an index
        // exception.
        MOID moid = qp.getQueryPathElements()[0].getElementMOID();
        // Check if the first path element has any instances
        MOIDList mOidList = managedResource.queryMBeans(moid);
        // Short-cut so the generic loader is never run when the starting class has no instances.
        if (mOidList.size() == 0)
            return new MOIDList();
        return super.queryMBeans(qp);
    }

}
