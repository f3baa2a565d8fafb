package no.dravivio.im.vines.xc;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorStack;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.expr.IWhere;
import no.dravivio.im.common.xc.AbstractXcTypeHandler;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;

import org.apache.commons.collections.Transformer;

/**
 * Handler for Termination Points (TPs) for "MPLS pseudo ports".<br>
 * <br>
 * For "MPLS termination point", this class handles such termination points by<br>
 * listing <b>all</b> available MPLS ports.
 * 
 */
public class TpMPLSPPPortHandler extends AbstractXcTypeHandler implements XcConstants, IMC {
    private static Logger log = Logger.getLogger();

    /**
     * Constructs a <code>TpMPLSPPPortHandler</code> instance.
     * 
     * @param context
     */
    public TpMPLSPPPortHandler(MBeanContext context) {
        // Nothing to do
    }

    /**
     * Query for "port termination point" instances.
     * 
     * @param attributes
     * @param where
     * @return Matching instances.
     */
    public AxxIterator query(String[] attributes, IWhere where) {
        // Errors are logged and turned into an empty iterator, so callers never get an exception
        // from this query.
        AxxIterator it = EmptyIterator.getInstance();
        try {
            ManagedResource resource = getContext().getResource();
            AxxIterator etherPortIt = MPLSPortInfoHandler.getMPLSPorts(resource);
            // Each MPLS port is filled lazily as the stack is iterated, so a failure during
            // iteration is not caught here.
            AxxIteratorStack stack = new AxxIteratorStack(etherPortIt);
            stack.push(new MPLSFillTransformer());
            it = stack;
        } catch (Exception e) {
            log.error("Could not retrieve port information", e);
            it = EmptyIterator.getInstance();
        }
        return it;
    }

    private static class MPLSFillTransformer implements Transformer {
        /**
         * Changes the incoming list in place, adding an empty "childs" list so MPLS ports show no
         * sub-TPs.
         */
        public Object transform(Object o) {
            MoAttributeList portList = (MoAttributeList) o;
            portList.add("childs", new MOIDList(0));
            return portList;
        }
    }
}
