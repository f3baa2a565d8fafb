/*
 * Lists the WAN channels of one EOS port by turning the port MOID in the filter into slot and port
 * numbers, querying the WAN cross-connect loader and mapping each result through the termination
 * point transformer.
 */
package no.dravivio.im.vines.xc;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.im.common.xc.AbstractXcTypeHandler;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;

/**
 * Handler for looking up "port termination point" for WAN channels.
 * 
 */
public class WanChHandler extends AbstractXcTypeHandler implements IMC {
    /**
     * Constructs a new <code>WanChHandler</code> instance.
     * 
     * @param context
     */
    public WanChHandler(MBeanContext context) {
        // Nothing to do
    }

    /**
     * Query for "channels for Wan ports" instances.
     * 
     * @param attributes
     * @param where
     * @return Matching instances.
     */
    public AxxIterator query(String[] attributes, IWhere w) {
        if (attributes == null) attributes = new String[0];
        AxxIterator it = EmptyIterator.getInstance();
        try {
            AttributeList where = (AttributeList) w;
            // Port must be a MOID. After the two set calls below, the caller's filter holds the
            // integer index 2 of that MOID in Port and index 1 in Slot.
            MOID eosPort = (MOID) where.getValue("Port");
            if (eosPort == null) throw new ApplicationException("No EOS port is selected");
            where.set("Slot", new Integer(MOIDUtil.parseIntIndexAt(eosPort, 1)));
            where.set("Port", new Integer(MOIDUtil.parseIntIndexAt(eosPort, 2)));

            it = WanXcLoader.queryWanChannels(getResource(), attributes, w);
            it = new AxxIteratorWrapper(it, TpLoader.TP_TRANSFORMER);
            return it;
        } catch (Exception e) {
            throw new ApplicationException("Could not read WAN channels", e);
        }
    }

    /**
     * Single-instance lookup is not offered; results only come through query.
     */
    public AttributeList getAttributes(MOID moid, String[] attributes) {
        throw new UnsupportedOperationException("Not implemented.");
    }
}
