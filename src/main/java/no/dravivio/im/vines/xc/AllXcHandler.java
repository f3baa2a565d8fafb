package no.dravivio.im.vines.xc;

import java.util.Iterator;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.expr.IWhere;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;

/**
 * Handles fetching all XCs from the XC fabric.
 */
public class AllXcHandler extends AbstractBatchHandler {
    private final MBeanContext context;

    public AllXcHandler(MBeanContext context) {
        super(null);
        this.context = context;
    }

    public AxxIterator query(final String[] select, final IWhere iWhere) {
        ChainedAxxIterator allxcs = new ChainedAxxIterator();

        // A null where clause returns an empty chain without looking up the fabric.
        if (iWhere != null) {
            MOIDList portSet = (MOIDList) ((AttributeList) iWhere).getValue("PortSet");
            XCFabricMBean fab = getXCFabric();

            if (portSet != null) {

                //iterate the given ports for their associated xcs
                for (Iterator it = portSet.iterator(); it.hasNext();) {
                    // A fresh where list is built per port so slot and port values from one port
                    // never carry over to the next.
                    AttributeList where = new AttributeList();
                    MOID portMOID = (MOID) it.next();
                    // Index 1 of the port MOID is the slot and index 2 the port.
                    int slot = MOIDUtil.parseIntIndexAt(portMOID, 1);
                    int port = MOIDUtil.parseIntIndexAt(portMOID, 2);
                    where.set("Slot", new Integer(slot));
                    where.set("Port", new Integer(port));
                    getXCs(allxcs, where, select, fab);
                }

            } else {

                //fetch all xcs
                AttributeList where = new AttributeList();
                // An empty where list applies no slot or port filter.
                getXCs(allxcs, where, select, fab);
            }
        }

        return allxcs;
    }

    /**
     * Results are chained in the order basic xc type 1, 3, 5, 12, then 0, so callers see them
     * grouped by type.
     */
    private void getXCs(final ChainedAxxIterator allxcs, final AttributeList where, final String[] select, final XCFabricMBean fab) {
        //pop all pp xcs available
        //basicxc type=1
        AxxIterator ppXcIt = fab.query(1, select, where);
        allxcs.add(ppXcIt);

        //pop all dc xcs available
        //basicxc type=3
        AxxIterator dcXcIt = fab.query(3, select, where);
        allxcs.add(dcXcIt);

        //pop all dad xcs available
        //basicxc type=5
        AxxIterator dadXcIt = fab.query(5, select, where);
        allxcs.add(dadXcIt);

        //pop all bc xcs available
        //basicxc type=12
        AxxIterator bcXcIt = fab.query(12, select, where);
        allxcs.add(bcXcIt);

        //pop all eos xcs available
        //basicXcType=0
        AxxIterator eosXcIt = fab.query(0, select, where);
        allxcs.add(eosXcIt);
    }

    private XCFabricMBean getXCFabric() {
        // The fabric is looked up on every query, not cached.
        MOID query = new MOID(null, "newXcFabric", context.getResource().getRID());
        return (XCFabricMBean) IMLookup.getXcFabric(query);
    }
}
