/*
 * Add-row strategy that sends each new row in a separate batch, one after another. Each batch is
 * prepared, executed and post-processed, and its results are collected in row order into one
 * iterator.
 */
package no.dravivio.im.vines.bridge;

import java.util.ArrayList;

import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.xmlrpc.AxxRpcMapper;
import no.dravivio.il.xmlrpc.XmlRpcAdapter;
import no.dravivio.il.xmlrpc.strategy.DefaultAddRowStrategy;
import no.dravivio.il.xmlrpc.strategy.OperationEntry;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * Adds the rows one at a time, each in its own batch.
 *
 */
public class CVidRegistrationAddRowStrategy extends DefaultAddRowStrategy
{
    public Object invoke(Object[] params, XmlRpcAdapter adapter, OperationEntry opEntry)
    {
        // params holds the table MOID, the row attribute lists, the row class name and the mapper,
        // in that order.
        MOID tableMoid = (MOID) params[0];
        ArrayList<AttributeList> attLists = (ArrayList) params[1];
        String rowClassname = (String) params[2];
        AxxRpcMapper rpcMapper = (AxxRpcMapper) params[3];

    	ArrayList<Object> holder = new ArrayList<Object>();
        for(AttributeList attList : attLists)
        {
            ArrayList<AttributeList> one_attList = new ArrayList<AttributeList>();
        	one_attList.add(attList);
        	ArrayList<Object> one_holder = new ArrayList<Object>();
        	XmlBatch xmlBatch = new XmlBatch();
        	prepareBatchOperation(one_holder, xmlBatch, tableMoid, one_attList, rowClassname, rpcMapper);
        	// Batches run in sequence, so if one fails, the batches for earlier rows have already
        	// been executed.
        	xmlBatch = doExecuteBatch(adapter, xmlBatch);
        	postProcessBatch(one_holder, xmlBatch, tableMoid, one_attList, rowClassname, rpcMapper);
        	holder.addAll(one_holder);
        }
    	return new AxxIteratorWrapper(holder);
    }
}
