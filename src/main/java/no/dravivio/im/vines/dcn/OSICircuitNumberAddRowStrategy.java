/*
 * Before a batch of table rows is added, each row's OsiCircuitNumber is turned from an AxxMOIDEnum
 * into an Integer parsed from its selected value. The rows are then passed on to the default
 * add-row preparation.
 */
package no.dravivio.im.vines.dcn;

import java.util.ArrayList;
import java.util.Iterator;

import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.xmlrpc.AxxRpcMapper;
import no.dravivio.il.xmlrpc.strategy.DefaultAddRowStrategy;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

public class OSICircuitNumberAddRowStrategy extends DefaultAddRowStrategy{

    private static final String ATT_OSICIRCUITNUMBER    = "OsiCircuitNumber";
    
    protected void prepareBatchOperation(ArrayList<Object> holder, XmlBatch xmlBatch, MOID tableMoid,
            ArrayList<AttributeList> attLists, String rowClassname, AxxRpcMapper rpcMapper) {

                Iterator iterator = attLists.iterator();
        while(iterator.hasNext())
        {
            AttributeList attributeList = (AttributeList)iterator.next();
            AxxMOIDEnum enumobject = (AxxMOIDEnum)attributeList.getValue(ATT_OSICIRCUITNUMBER);
            String enumvalue = (String)enumobject.getValue();
            // Each list is updated in place, so the caller's attribute lists hold Integers
            // afterward, e.g. enum value "3" becomes 3.
            attributeList.set(ATT_OSICIRCUITNUMBER, new Integer(enumvalue));
        }

        // The conversion runs before the parent call, so the parent only sees integer circuit
        // numbers.
        super.prepareBatchOperation(holder, xmlBatch, tableMoid, attLists, rowClassname, rpcMapper);
    }
}
