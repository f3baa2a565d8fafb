/*
 * Resolves a cross-connection's BroadcastSNCP reference only when the resource actually holds a
 * BroadcastSNCP sharing this object's index.
 */
package no.dravivio.im.vines.sdh;

import no.dravivio.common.AxxIterator;
import no.dravivio.il.xmlrpc.MOIDFilterWhere;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOIDUtil;

public class BroadcastXC extends DefaultDynamicMBean {
    private static final long serialVersionUID = 1234892348957257L;

    public BroadcastXC(MBeanInfo info) {
        super(info);
    }

    public AttRef getBroadcastSNCP() {
        AttRef ref = new AttRef();
        String index = MOIDUtil.getIndexPart(moid);
        MOIDFilterWhere where = new MOIDFilterWhere(index);
        // If the index-filtered iterator yields an instance, the stored default reference is
        // returned, otherwise an empty AttRef; the iterator is closed on both paths.
        AxxIterator it = resource.getIterator("no.dravivio.im.vines.sdh.BroadcastSNCP", null, where, null);
        if ( it.hasNext() ) {
            Object[] o = it.next_n(1);
            if (o.length > 0) ref = (AttRef)defaultGetObject("BroadcastSNCP");
        }
        it.close();
        return ref;
    }
}
