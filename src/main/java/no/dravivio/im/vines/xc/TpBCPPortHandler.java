/*
 * Lists port termination points as the SDH ports and PDH slots found by the base port handler,
 * followed by the ethernet ports that the cross-connect fabric returns for the same filter. Both
 * result sets are chained into one iterator, with the base results first. The filter passed in
 * must be an AttributeList, because the ethernet lookup adds to it in place.
 */
package no.dravivio.im.vines.xc;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.expr.IWhere;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MoAttributeList;

/**
 * Handler for looking up "port termination point", including ethernet ports.
 * 
 */
public class TpBCPPortHandler extends TpPortHandler implements
        XcConstants, IMC {

    /**
     * Constructs a new <code>TpBCPPortHandler</code> instance.
     * 
     * @param context
     */
    public TpBCPPortHandler(MBeanContext context) {
        // PDH slots are always included for this handler.
        super(context, true);
    }

    /**
     * Query for "port termination point" instances.
     * 
     * @param attributes
     * @param where
     * @return Matching instances.
     */
    public AxxIterator query(String[] attributes, IWhere where) {
        ChainedAxxIterator chain = new ChainedAxxIterator();
        AxxIterator it = super.query(attributes, where);
        chain.add(it);

        // This runs after the base query has been built, so the VcgXcType entry that
        // queryEthernetPorts adds to where is not yet present when the base handler reads the
        // filter.
        it = queryEthernetPorts(attributes, where);
        chain.add(it);

        return chain;
    }

    private AxxIterator queryEthernetPorts(String[] attributes, IWhere where) {
        List res = new ArrayList();
        AttributeList atts = new AttributeList(1);
        atts.add("childs", new MOIDList());

        // Get information about ethernet ports
        ((AttributeList) where).add("VcgXcType", new Integer(2));
        // Fabric results are drained eagerly in batches of 25. Each one becomes an entry holding
        // only its Id MOID and an empty childs list, so the returned iterator is a snapshot.
        AxxIterator it = getFabric().query(100, attributes, where);
        while (it.hasNext()) {
            Object[] o = it.next_n(25);
            for (int i = 0; i < o.length; i++) {
                AttributeList etherAtts = (AttributeList) o[i];
                MOID etherPort = (MOID) etherAtts.getValue("Id");
                MoAttributeList moAtts = new MoAttributeList(etherPort, atts);
                res.add(moAtts);
            }
        }
        it.close();
        return new AxxIteratorWrapper(res);
    }
}
