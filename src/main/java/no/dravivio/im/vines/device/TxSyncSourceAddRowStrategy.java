/*
 * Rewrites each new sync source row before the default add-row batch is built. For every attribute
 * list holding SyncPort, the label of the chosen enum decides what is stored. A port MOID is
 * written back as SyncPort, and its class picks a SyncSourceType code from 1 to 7. A text label
 * leaves SyncPort as MOID.NULL with type 2, except the "<select source>" placeholder, which fails
 * validation. Lists without SyncPort are not added to the lists handed on.
 */
package no.dravivio.im.vines.device;

import java.util.ArrayList;
import java.util.Iterator;

import no.dravivio.common.msg.ValidationException;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.xmlrpc.AxxRpcMapper;
import no.dravivio.il.xmlrpc.strategy.DefaultAddRowStrategy;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * Add row strategy for sync sources: replaces the selected SyncPort with its
 * port MOID and sets the SyncSourceType from the port class.
 */
public class TxSyncSourceAddRowStrategy extends DefaultAddRowStrategy implements IMC {
    private static final String ATT_SYNCPORT = "SyncPort";
    private static final String ATT_SYNCTYPE = "SyncSourceType";

    @Override
    protected void prepareBatchOperation(ArrayList holder,
            XmlBatch xmlBatch,
            MOID tableMoid,
            ArrayList attLists,
            String rowClassname,
            AxxRpcMapper rpcMapper){
        ArrayList transformed = new ArrayList();
        Iterator iter = attLists.iterator();
        while (iter.hasNext()) {
            AttributeList next_list = (AttributeList)iter.next();
            // SyncPort is removed here and added back below, so the list carries the port MOID
            // instead of the enum value from the constraint.
            Attribute sp_att = next_list.removeAttribute(ATT_SYNCPORT);

            if(sp_att!=null){
                MOID sync_port_moid = MOID.NULL;
                // The default of 2 stays for a text label such as "internal T0" and for a MOID of
                // a class not matched below. TxSourceResolver shows T4 type 2 as "internal t0".
                int sync_source_type = 2;      // init with e1 "transport"
                AxxMOIDEnum test = (AxxMOIDEnum)sp_att.getValue();
                Object label = test.getLabel();

                // Port entries from the constraint factories carry the port MOID as label, and its
                // class name picks the type. For example, an SDHPort gives 1, which the resolver
                // shows as "stm n".
                if(label instanceof MOID){
                    sync_port_moid =(MOID) label;
                    if(sync_port_moid.getClassname().equals("no.dravivio.im.vines.sdh.SDHPort") ){
                        sync_source_type = 1;
                    } else if(sync_port_moid.getClassname().equals("no.dravivio.im.vines.pdh.E1") ){
                        sync_source_type = 2;
                    } else if(sync_port_moid.getClassname().equals("no.dravivio.im.vines.device.SyncInOutPort") ){
                        sync_source_type = 3;
                    } else if(sync_port_moid.getClassname().equals("no.dravivio.im.vines.ces.CesPdhPort") ){
                        sync_source_type = 5;
                    } else if (sync_port_moid.getClassname().equals("no.dravivio.im.vines.ethernet.LANXPort")) {
                        sync_source_type = 6;
                    } else if(sync_port_moid.getClassname().equals("no.dravivio.im.vines.device.TOD1PpsPort") ){
                        sync_source_type = 4;
                    } else if(sync_port_moid.getClassname().equals("no.dravivio.im.vines.device.PTPSyncPort") ){
                        sync_source_type = 7;
                     }

                } else {
                    String strLabel = (String)label;
                    // The "0.0" placeholder entry carries this label. Throwing here stops the
                    // whole call, so none of the rows reach the default strategy.
                    if("<select source>".equals(strLabel)){
                        throw new ValidationException(" Please select a valid SyncSource.");
                    }
                }
                // put attributes back:
                next_list.add(ATT_SYNCPORT, sync_port_moid);
                // The type is written as a boxed Integer, next to the rewritten SyncPort.
                next_list.add(ATT_SYNCTYPE, new Integer(sync_source_type));

                transformed.add(next_list);
            }
        }
        // Only the rewritten lists are passed on, not the original attLists.
        super.prepareBatchOperation(holder, xmlBatch, tableMoid, transformed, rowClassname, rpcMapper);
    }
}
