package no.dravivio.im.vines.dcn;

import java.util.Map;

import no.dravivio.il.xmlrpc.XmlRpcAdapter;
import no.dravivio.il.xmlrpc.XmlRpcOID;
import no.dravivio.il.xmlrpc.strategy.ComplexScalarEntry;
import no.dravivio.il.xmlrpc.strategy.ComplexScalarStrategy;
import no.dravivio.il.xmlrpc.strategy.XmlRpcMappingEntry;
import no.dravivio.mgt.MOID;

/**
 * Resolves the MOID of the object linked through the attribute given by the
 * ComplexScalarEntry, or null if the attribute is not present.
 */
public class ClassStrategyLinker extends ComplexScalarStrategy {

    public MOID get(MOID moid, String att, XmlRpcMappingEntry e, boolean supressError, XmlRpcAdapter adapter) {
        ComplexScalarEntry cse = (ComplexScalarEntry)e;
        String attId = cse.getAttributeId();
        // The attribute map is fetched per call and keyed by attribute id; the linked value is
        // expected to be an XmlRpcOID, otherwise the cast fails.
        Map attributes = adapter.getAttributes(cse.getClassId(), moid.getObjectId().getId(), null, null);
        boolean contains = attributes.containsKey(attId);
        if(contains) {
            XmlRpcOID rpcOID = (XmlRpcOID)attributes.get(attId);
            // The linked object keeps the resource of the source MOID but takes its class name
            // from the entry, so both objects must live on the same resource.
            return new MOID(cse.getClassName(),rpcOID.getObjectId(),moid.getResourceId());
        }
        // A missing attribute yields null rather than an error, whatever supressError says.
        return null;
    }
    
}
