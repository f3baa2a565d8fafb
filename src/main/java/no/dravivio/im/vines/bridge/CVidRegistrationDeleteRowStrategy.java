/*
 * Delete-row strategy that removes each row in a separate batch, one after another. Every row goes
 * through prepare, execute and post-process steps, and their results are gathered in order into
 * one iterator.
 */
package no.dravivio.im.vines.bridge;

import java.util.ArrayList;
import java.util.HashMap;

import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.xmlrpc.XmlRpcAdapter;
import no.dravivio.il.xmlrpc.strategy.DefaultDeleteRowStrategy;
import no.dravivio.il.xmlrpc.strategy.OperationEntry;
import no.dravivio.il.xmlrpc.strategy.XmlRpcMappingTable;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;

/**
 * Deletes the rows one at a time, each in its own batch.
 *
 */
public class CVidRegistrationDeleteRowStrategy extends DefaultDeleteRowStrategy
{
    public Object invoke(Object[] params, XmlRpcAdapter xrpcAdapter, OperationEntry opEntry)
    {
        MOIDList rowMoids = (MOIDList) params[0];
        String rowClassname = (String) params[1];
        XmlRpcMappingTable mappingTable = (XmlRpcMappingTable) params[2];
        // The adapter is set before any batch is prepared.
        setAdapter(xrpcAdapter);

    	ArrayList<Object> holder = new ArrayList<Object>();
        for(MOID moid : rowMoids)
        {
        	// A new row map for each row pairs the preparation step with the post-processing step
        	// of that one batch.
        	HashMap<String, MOID> rowMap = new HashMap<String, MOID>();
        	XmlBatch xmlBatch = new XmlBatch();
        	ArrayList<Object> one_holder = new ArrayList<Object>();
        	MOIDList one_row = new MOIDList();
        	one_row.add(moid);
        	prepareBatchOperation(rowMap, xmlBatch, one_row, rowClassname, mappingTable);
        	xmlBatch = doExecuteBatch(xrpcAdapter, xmlBatch);
        	postProcessBatch(one_holder, rowMap, xmlBatch);
        	holder.addAll(one_holder);
        }
    	return new AxxIteratorWrapper(holder);
    }
}
