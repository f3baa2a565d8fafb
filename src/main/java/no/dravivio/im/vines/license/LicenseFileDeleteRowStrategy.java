/*
 * Deletes rows by making one XML-RPC invoke per row MOID, using the class id, OID pattern and OID
 * numbers that the mapping table gives for the row class. The MOIDs handled are returned wrapped
 * as an iterator.
 */
package no.dravivio.im.vines.license;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.il.xmlrpc.XmlRpcAdapter;
import no.dravivio.il.xmlrpc.strategy.DefaultDeleteRowStrategy;
import no.dravivio.il.xmlrpc.strategy.OperationEntry;
import no.dravivio.il.xmlrpc.strategy.XmlRpcMappingTable;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;

/**
 * Deletes the given rows from the Licensefile table.
 * 
 *
 */
public class LicenseFileDeleteRowStrategy extends DefaultDeleteRowStrategy {

    /**
     * 
     * {@inheritDoc}
     */
    public Object invoke(Object[] params, XmlRpcAdapter xrpcAdapter,
            OperationEntry opEntry) {

        // Used list for not failing on empty and result existing

        ArrayList<Object> holder = new ArrayList<Object>();

        // Callers must pass the MOID list, the row class name and the mapping table at positions
        // 0, 1 and 2; a wrong type fails with ClassCastException.
        MOIDList rowMoids = (MOIDList) params[0];
        String rowClassname = (String) params[1];

        XmlRpcMappingTable mappingTable = (XmlRpcMappingTable) params[2];

        String classId = mappingTable.getClassId(rowClassname);
        String oidPattern = mappingTable.getOidPattern(rowClassname);
        String oidNumbers = mappingTable.getOidNumbers(rowClassname);
        String invokeId = "1";

        // One empty parameter map is shared by all the invokes.
        Map<String, Object> paramMap = new HashMap<String, Object>();

        // An empty MOID list yields an empty iterator rather than null.
        for (int i = 0; i < rowMoids.size(); i++) {
            MOID next = rowMoids.get(i);
            String oid = next.getObjectId().toString();
            // The rows are invoked in list order and the results are not checked; if a call
            // throws, the rest are skipped and nothing is returned.
            xrpcAdapter.invoke(classId, oid, oidPattern, oidNumbers, invokeId,
                    paramMap);
            holder.add(next);
        }

        return new AxxIteratorWrapper(holder);
    }

}
