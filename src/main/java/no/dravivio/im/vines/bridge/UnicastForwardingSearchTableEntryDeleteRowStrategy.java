/*
 * Deletes rows of the unicast search table by mapping each result row back to its forwarding
 * class. Each row's object id loses its first dotted segment, and rows whose remaining id contains
 * "174:" are sent as static entries, all others as dynamic ones. Each non-empty group goes to the
 * default delete strategy in its own call with a rebuilt parameter array of row list, class name
 * and mapping table, and the iterators it returns are chained.
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.il.xmlrpc.XmlRpcAdapter;
import no.dravivio.il.xmlrpc.strategy.DefaultDeleteRowStrategy;
import no.dravivio.il.xmlrpc.strategy.OperationEntry;
import no.dravivio.il.xmlrpc.strategy.XmlRpcMappingTable;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;

public class UnicastForwardingSearchTableEntryDeleteRowStrategy extends DefaultDeleteRowStrategy {

    private final  static String SUF_CLASS_ID = "174:";
    

    @Override
    public Object invoke(Object[] params, XmlRpcAdapter xrpcAdapter, OperationEntry opEntry) {
        MOIDList rowMoids = (MOIDList) params[0];
        XmlRpcMappingTable mappingTable = (XmlRpcMappingTable) params[2];
       
        MOIDList newStaticMoidList = new MOIDList();
        MOIDList newDynamicMoidList = new MOIDList();
       
        for (int i = 0; i < rowMoids.size();i++) {
        	MOID next = rowMoids.get(i);
        	
            String oid = next.getObjectId().toString();
            // Drops everything up to the first dot, so "unicastresult.abc" becomes "abc"; an id
            // with no dot is kept whole, since indexOf gives -1.
            oid = oid.substring(oid.indexOf(".") +1);
            // The marker may appear anywhere in the id, not only at its start.
            String rowClassname =  (oid.indexOf(SUF_CLASS_ID) >= 0)?"no.dravivio.im.vines.bridge.StaticUnicastForwarding":"no.dravivio.im.vines.bridge.DynamicUnicastForwarding";
            
            // The new MOID keeps the stripped id and the original resource id under the chosen
            // class.
            MOID newMoid = new MOID(rowClassname,oid,next.getResourceId()); 
                
            if(rowClassname.equalsIgnoreCase("no.dravivio.im.vines.bridge.StaticUnicastForwarding")){
                newStaticMoidList.add(newMoid);       	
            }else{
                newDynamicMoidList.add(newMoid); 
            }
	    }
            
        // delete through super, with a parameter array rebuilt for each row class
        ChainedAxxIterator chain = new ChainedAxxIterator();
        // An empty group is never passed on; if both are empty the returned chain has no
        // iterators.
        if(newStaticMoidList.size()>0){
        	Object[] pars = new Object[]{newStaticMoidList, "no.dravivio.im.vines.bridge.StaticUnicastForwarding", mappingTable};
        	chain.add((AxxIterator)super.invoke(pars,xrpcAdapter, opEntry));
        }
        if(newDynamicMoidList.size()>0){
        	Object[] pars = new Object[]{newDynamicMoidList, "no.dravivio.im.vines.bridge.DynamicUnicastForwarding", mappingTable};
        	chain.add((AxxIterator)super.invoke(pars,xrpcAdapter, opEntry));
        }
       return chain;
       
    }
}
