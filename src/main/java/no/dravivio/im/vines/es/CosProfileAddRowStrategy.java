/*
 * Adds CoS profile rows in two batches: the CosValueGroups attribute is taken out of each incoming
 * attribute list and held by profile name, the profile rows are created through the parent
 * strategy, and then one group row per non-zero group value is created under each new profile's
 * id. The map profileHolder carries the groups from prepareBatchOperation to doExecuteBatch, so
 * the two must run in that order on the same instance, and invoke serializes calls through a
 * private lock.
 */
package no.dravivio.im.vines.es;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxString;
import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.xmlrpc.AxxRpcMapper;
import no.dravivio.il.xmlrpc.XmlRpcAdapter;
import no.dravivio.il.xmlrpc.XmlRpcOID;
import no.dravivio.il.xmlrpc.strategy.DefaultAddRowStrategy;
import no.dravivio.il.xmlrpc.strategy.OperationEntry;
import no.dravivio.im.common.CosValueGroups;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

public class CosProfileAddRowStrategy extends DefaultAddRowStrategy {

    private static Logger log = Logger.getLogger();

    private Object syncObject = new Object();

    private Map<String, CosValueGroups> profileHolder = new HashMap<String, CosValueGroups>();

    private static final String ATT_PROFILE_NAME = "CosProfileName";

    private static final String ATT_CV_GROUPS = "CosValueGroups";

    /**
     * @see no.dravivio.il.xmlrpc.strategy.DefaultAddRowStrategy#invoke(java.lang.Object[],
     *      no.dravivio.il.xmlrpc.XmlRpcAdapter,
     *      no.dravivio.il.xmlrpc.strategy.OperationEntry)
     */
    @Override
    public Object invoke(Object[] params, XmlRpcAdapter adapter, OperationEntry opEntry) {
        // Only one invocation on this instance runs at a time, since profileHolder is shared
        // instance state that is rewritten for each batch.
        synchronized (syncObject) {
            return super.invoke(params, adapter, opEntry);
        }
    }

    /**
     * @see no.dravivio.il.xmlrpc.strategy.DefaultAddRowStrategy#prepareBatchOperation(java.util.ArrayList,
     *      no.dravivio.il.axxrpc.batch.XmlBatch, no.dravivio.mgt.MOID,
     *      java.util.ArrayList, java.lang.String,
     *      no.dravivio.il.xmlrpc.AxxRpcMapper)
     */
    @Override
    protected void prepareBatchOperation(ArrayList holder, XmlBatch xmlBatch, MOID tableMoid, ArrayList attLists, String rowClassname, AxxRpcMapper rpcMapper) {
        // Groups held from an earlier batch are dropped so that only the current lists' profiles
        // are matched later.
        profileHolder.clear();
        Iterator iter = attLists.iterator();
        while (iter.hasNext()) {
            Object nextPrm = iter.next();
            if (nextPrm instanceof AttributeList) {
                AxxString mapKey = (AxxString) ((AttributeList) nextPrm).getValue(ATT_PROFILE_NAME);                
                CosValueGroups cvgs = (CosValueGroups) ((AttributeList) nextPrm).getValue(ATT_CV_GROUPS);
                ((AttributeList) nextPrm).removeAttribute(ATT_CV_GROUPS);
                profileHolder.put(mapKey.toString(), cvgs);                        
            }
        }
        super.prepareBatchOperation(holder, xmlBatch, tableMoid, attLists, rowClassname, rpcMapper);
    }

    @Override
    protected XmlBatch doExecuteBatch(XmlRpcAdapter adapter, XmlBatch xmlBatch) {
        XmlBatch rc = super.doExecuteBatch(adapter, xmlBatch);
        XmlBatch cvgBatch = new XmlBatch();
        ArrayList<Map<String, Object>> owners = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < rc.size(); i++) {
            Map<String, Object> result = (Map<String, Object>) rc.getResult(i);
            if (result != null) {
                // The entries under "0" and "5" are read as the new row's id and name; the name
                // must equal a CosProfileName seen in prepareBatchOperation for any groups to be
                // created.
                XmlRpcOID id = (XmlRpcOID)result.get("0");
                String name = (String) result.get("5");
                CosValueGroups cvgs = profileHolder.get(name);
                if (cvgs != null){
                    int [] groups = cvgs.getValue();
                    for (int j = 0; j < groups.length; j++) {
                        // A zero value means no group, and position j gives the name, so values
                        // {0, 7, 3} yield a row "Group2" with 7 and a row "Group3" with 3.
                        if (groups[j] != 0){
                            Map<String, Object> atts = new HashMap<String, Object>();
                            atts.put("3", "Group" + (j+1));
                            atts.put("1", new Integer(groups[j]));
                            cvgBatch.create("315", atts, id);    
                            // One owner is added per created group row, in the same order, so
                            // index i of the group batch's results maps to owners.get(i).
                            owners.add(result);
                        }                        
                    }
                }                
            }
        }
        cvgBatch = adapter.executeBatch(cvgBatch);
        // A failure in the group batch is logged, and each failed group row's error is put into
        // its profile's result, so the caller gets that error instead of the profile's MOID.
        if (cvgBatch.hasError()){
            log.error("Unable to create groups", cvgBatch.getError());
        }
        for (int i = 0; i < cvgBatch.size(); i++) {
            if (cvgBatch.hasError(i))
                owners.get(i).put("ERROR", ((Map) cvgBatch.getResult(i)).get("ERROR"));
        }
        // The profile batch is returned, not the group batch.
        return rc;
    }

}
