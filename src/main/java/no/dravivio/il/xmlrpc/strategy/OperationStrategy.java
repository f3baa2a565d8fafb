package no.dravivio.il.xmlrpc.strategy;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.il.xmlrpc.AxxRpcMapper;
import no.dravivio.il.xmlrpc.XmlRpcAdapter;
import no.dravivio.il.xmlrpc.XmlRpcOID;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * Runs a mapped operation in place of the plain device invoke. For an operation on an object the
 * parameters are {MOID, AttributeList arguments, AxxRpcMapper}.
 */
public abstract class OperationStrategy {

    /**
     * The params layout depends on the operation. Each slot is cast, so a value of the wrong type
     * fails with ClassCastException.
     */
    public abstract Object invoke(Object[] params, XmlRpcAdapter adapter, OperationEntry opEntry);

    /**
     * The plain invoke of an operation on an object: "clazzId", "oid", "oidPattern",
     * "oidNumbers", "method" (the invoke id) and "paramMap" (the device parameters).
     */
    protected Map getInvokeParams(Object[] params, XmlRpcAdapter adapter, OperationEntry opEntry) {
        MOID moid = (MOID) params[0];
        // params[2] must be the mapper and params[1] the AttributeList of arguments.
        AxxRpcMapper mapper = (AxxRpcMapper) params[2];
        XmlRpcOID oid = mapper.toOid(moid);
        Map<String, Object> map = new HashMap<String, Object>();
        // The class id comes from the mapping of the MOID's class name; oid, pattern and numbers
        // come from the mapper's oid.
        map.put("clazzId", mapper.getBeanMapping(moid.getClassname()).getClassId());
        map.put("oid", oid.getObjectId());
        map.put("oidPattern", oid.getOidPattern());
        map.put("oidNumbers", oid.getOidNumbers());
        map.put("method", opEntry.getOperationId());
        map.put("paramMap", mapper.toParams(opEntry, (AttributeList) params[1]));
        return map;
    }
}
