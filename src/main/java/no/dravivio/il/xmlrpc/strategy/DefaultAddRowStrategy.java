package no.dravivio.il.xmlrpc.strategy;

import java.util.ArrayList;

import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.xmlrpc.AxxRpcMapper;
import no.dravivio.il.xmlrpc.XmlRpcAdapter;
import no.dravivio.il.xmlrpc.XmlRpcOID;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributesOperationException;
import no.dravivio.mgt.MOID;

/**
 * Adds table rows by creating their objects on the device in one batch. Parameters:
 * {table MOID, ArrayList of AttributeList, row class name, AxxRpcMapper}; the result is an
 * iterator of the created rows' MOIDs, or the exception of a row that failed.
 */
public class DefaultAddRowStrategy extends OperationStrategy {

    /**
     * params[1] is cast without a check; its elements are tested one by one during preparation.
     */
    public Object invoke(Object[] params, XmlRpcAdapter adapter, OperationEntry opEntry) {
        MOID tableMoid = (MOID) params[0];
        ArrayList<AttributeList> attLists = (ArrayList<AttributeList>) params[1];
        String rowClassname = (String) params[2];
        AxxRpcMapper rpcMapper = (AxxRpcMapper) params[3];
        ArrayList<Object> holder = new ArrayList<Object>();
        XmlBatch xmlBatch = new XmlBatch();
        // Entries that are not AttributeLists go into the holder during preparation, before any
        // batch result. The holder's order follows the input only when every entry is an
        // AttributeList.
        prepareBatchOperation(holder, xmlBatch, tableMoid, attLists, rowClassname, rpcMapper);
        xmlBatch = doExecuteBatch(adapter, xmlBatch);
        postProcessBatch(holder, xmlBatch, tableMoid, attLists, rowClassname, rpcMapper);
        return new AxxIteratorWrapper(holder);
    }

    /**
     * Puts a create per row into the batch, under the object holding the table when the row
     * class is a child class. Entries that are not AttributeLists get an exception in the holder.
     */
    protected void prepareBatchOperation(ArrayList<Object> holder, XmlBatch xmlBatch, MOID tableMoid,
                                         ArrayList<AttributeList> attLists, String rowClassname, AxxRpcMapper rpcMapper) {
        XmlRpcBeanMapping m = rpcMapper.getBeanMapping(rowClassname);
        XmlRpcOID parent = null;
        if (m.isChild()) {
            // The table id is "<parent oid>.<attribute>".
            String tableOid = tableMoid.getObjectId().getId();
            // Example: table id "3.1.vlans" gives parent "3.1". Rows of a class that is not a
            // child class get no parent.
            parent = new XmlRpcOID(tableOid.substring(0, tableOid.lastIndexOf('.')), null, null);
        }
        for (Object next : attLists) {
            if (next instanceof AttributeList)
                xmlBatch.create(m.getClassId(), rpcMapper.toXmlRpc(rowClassname, (AttributeList) next), parent);
            else
                holder.add(new AttributesOperationException("Wrong parameters!"));
        }
    }

    protected XmlBatch doExecuteBatch(XmlRpcAdapter adapter, XmlBatch xmlBatch) {
        return adapter.executeBatch(xmlBatch);
    }

    /**
     * Puts each created row's MOID, or the operation's error, into the holder.
     */
    protected void postProcessBatch(ArrayList<Object> holder, XmlBatch xmlBatch, MOID tableMoid,
                                    ArrayList<AttributeList> attLists, String rowClassname, AxxRpcMapper rpcMapper) {
        for (int i = 0; i < xmlBatch.size(); i++) {
            // "ERROR" holds a failed create's error, and "0" holds the created object's id.
            java.util.Map result = (java.util.Map) xmlBatch.getResult(i);
            if (xmlBatch.hasError(i))
                holder.add(result.get("ERROR"));
            else
                holder.add(rpcMapper.toMOID((XmlRpcOID) result.get("0")));
        }
    }
}
