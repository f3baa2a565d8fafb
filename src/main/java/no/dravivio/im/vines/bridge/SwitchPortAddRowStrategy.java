/*
 * Before the default add-row batch is prepared, replaces each row's SwitchPort enum attribute with
 * integer Slot and Port attributes. Both values are taken from the index of the MOID the enum
 * label holds, and the rows are then passed to the superclass.
 */
package no.dravivio.im.vines.bridge;

import java.util.ArrayList;
import java.util.Iterator;

import no.dravivio.common.msg.ValidationException;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.xmlrpc.AxxRpcMapper;
import no.dravivio.il.xmlrpc.strategy.DefaultAddRowStrategy;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;

public class SwitchPortAddRowStrategy extends DefaultAddRowStrategy
{
    /**
     *  use this attribute as the MOIDEnum()
     */
    private static final String ATTR_SWITCH_PORT = "SwitchPort";
    private static final String ATTR_SLOT = "Slot";
    private static final String ATTR_PORT = "Port";


    protected void prepareBatchOperation(ArrayList holder,
            XmlBatch xmlBatch, MOID tableMoid, ArrayList attLists,
            String rowClassname, AxxRpcMapper rpcMapper)
    {

        // The lists are changed in place, so the superclass only ever sees Slot and Port.
        convert_MOIDEnum_to_SlotPort(attLists);


        super.prepareBatchOperation(holder, xmlBatch, tableMoid, attLists,
                rowClassname, rpcMapper);
    }

    /*
     * Method to do the conversion from MOIDEnum to Slot/Port values
     */
    private void convert_MOIDEnum_to_SlotPort(ArrayList attLists)
    {
        Iterator iter = attLists.iterator();

        while (iter.hasNext())
        {
            Object nextPrm = iter.next();
            // Entries that are not AttributeLists are left as they are.
            if (nextPrm instanceof AttributeList)
            {
                AttributeList next_list = (AttributeList) nextPrm;

                // SwitchPort is removed so it is not sent with the row; each AttributeList is
                // expected to carry it.
                Attribute element = next_list.removeAttribute(ATTR_SWITCH_PORT);
                Object label = ((AxxMOIDEnum) element.getValue()).getLabel();

                if (label instanceof MOID)
                {
                    MOID port_moid = (MOID) label;
                    // Slot and Port are the integer index parts at positions 1 and 2 of the port
                    // MOID, as read by MOIDUtil.parseIntIndexAt.
                    next_list.add(ATTR_SLOT, new Integer(MOIDUtil.parseIntIndexAt(port_moid, 1)));
                    next_list.add(ATTR_PORT, new Integer(MOIDUtil.parseIntIndexAt(port_moid, 2)));
                }
                else
                {
                    // A label that is not a MOID stops the whole batch. Lists handled before it
                    // have already been converted.
                    throw new ValidationException("Please select a valid switch port.");
                }
            }
        }

    }

}
