package no.dravivio.il.xmlrpc.strategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.axxrpc.batch.XmlBatchOp;
import no.dravivio.il.xmlrpc.XmlRpcAdapter;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;

/**
 * Deletes table rows by deleting their objects on the device in one batch. Parameters:
 * {MOIDList rows, row class name, XmlRpcMappingTable}; the result is an iterator of the deleted
 * rows' MOIDs, or the exception of a row that failed.
 */
public class DefaultDeleteRowStrategy extends OperationStrategy {

    private XmlRpcAdapter adapter;

    public Object invoke(Object[] params, XmlRpcAdapter adapter, OperationEntry opEntry) {
        MOIDList rowMoids = (MOIDList) params[0];
        String rowClassname = (String) params[1];
        XmlRpcMappingTable mappingTable = (XmlRpcMappingTable) params[2];
        // Kept so that getAdapter returns the adapter of the latest call.
        setAdapter(adapter);
        ArrayList<Object> holder = new ArrayList<Object>();
        HashMap<String, MOID> rowMap = new HashMap<String, MOID>();
        XmlBatch xmlBatch = new XmlBatch();
        prepareBatchOperation(rowMap, xmlBatch, rowMoids, rowClassname, mappingTable);
        xmlBatch = doExecuteBatch(adapter, xmlBatch);
        postProcessBatch(holder, rowMap, xmlBatch);
        return new AxxIteratorWrapper(holder);
    }

    public XmlRpcAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(XmlRpcAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Puts a delete per row into the batch; rowMap keeps each row's MOID by its object id.
     */
    protected void prepareBatchOperation(HashMap<String, MOID> rowMap, XmlBatch xmlBatch, MOIDList rowMoids,
                                         String rowClassname, XmlRpcMappingTable mappingTable) {
        String classId = mappingTable.getClassId(rowClassname);
        for (int i = 0; i < rowMoids.size(); i++) {
            MOID row = rowMoids.get(i);
            String oid = row.getObjectId().getId();
            xmlBatch.delete(classId, oid, mappingTable.getOidPattern(rowClassname),
                    mappingTable.getOidNumbers(rowClassname));
            // Keyed by object id: two rows with the same id keep only the last MOID, and both
            // deletes report that MOID.
            rowMap.put(oid, row);
        }
    }

    protected XmlBatch doExecuteBatch(XmlRpcAdapter adapter, XmlBatch xmlBatch) {
        return adapter.executeBatch(xmlBatch);
    }

    /**
     * Puts each deleted row's MOID, or the operation's error, into the holder.
     */
    protected void postProcessBatch(ArrayList<Object> holder, HashMap<String, MOID> rowMap, XmlBatch xmlBatch) {
        for (int i = 0; i < xmlBatch.size(); i++) {
            // Each op is matched back to its row by the op's oid. That oid must equal the id given
            // to delete(), or null goes into the holder.
            XmlBatchOp op = xmlBatch.getBatchList().get(i);
            if (op.hasError())
                holder.add(((Map) op.getResult()).get("ERROR"));
            else
                holder.add(rowMap.get(op.getOid()));
        }
    }
}
