package no.dravivio.il.xmlrpc.strategy;

import no.dravivio.il.xmlrpc.XmlRpcAdapter;
import no.dravivio.mgt.MOID;

/**
 * Works out the value of a complex scalar attribute (ComplexScalarEntry) from the device.
 */
public abstract class ComplexScalarStrategy {

    /**
     * Returns the attribute's value for moid. The class comment expects entry to be a
     * ComplexScalarEntry.
     */
    public abstract Object get(MOID moid, String attribute, XmlRpcMappingEntry entry, boolean supressError,
                               XmlRpcAdapter adapter);
}
