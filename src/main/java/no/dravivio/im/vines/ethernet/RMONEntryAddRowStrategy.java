package no.dravivio.im.vines.ethernet;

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

/**
 * Splits the chosen SwitchPort into Slot and Port attributes before the standard add-row batch is
 * built.
 */
public class RMONEntryAddRowStrategy extends DefaultAddRowStrategy
{  
  /**
   * Conversion must run first, because the base batch reads the lists as they are after this call.
   */
  @Override
  protected void prepareBatchOperation(ArrayList holder, XmlBatch xmlBatch, MOID tableMoid, ArrayList attLists, String rowClassname, AxxRpcMapper rpcMapper)
  {
    // convert AxxMOIDEnum port reference in 'attLists' to slot/port
    convert_MOIDEnum_to_SlotPort(attLists);
    // add standard addrow with converted attributes
    super.prepareBatchOperation(holder, xmlBatch, tableMoid, attLists, rowClassname, rpcMapper);
  }

  /**
   * Converts SwitchPort reference in 'attLists' to slot/port in ArrayList (assuming type AxxMOIDEnum)
   * @param attLists in with SwitchPort reference (AxxMOIDEnum.getLabel normally returns MOID), changed, out with slot/port attributes
   */
  private void convert_MOIDEnum_to_SlotPort(ArrayList attLists)
  {
    Iterator iter = attLists.iterator();
    while (iter.hasNext())
    {
      // for each attribute list
      Object nextPrm = iter.next();
      if (nextPrm instanceof AttributeList)
      {
        AttributeList next_list = (AttributeList)nextPrm;
        // remove SwitchPort attribute in list
        Attribute element = next_list.removeAttribute("SwitchPort");
        // get attribute value
        Object item = ((AxxMOIDEnum)element.getValue()).getLabel();
        if (item instanceof MOID)
        {
          // split into slot, port attributes
          MOID port_moid = (MOID)item;
          // Index tokens 1 and 2 of the port MOID become Slot and Port; for example, a port index
          // "x.3.7" gives Slot 3 and Port 7.
          next_list.add("Slot", new Integer(MOIDUtil.parseIntIndexAt(port_moid, 1))); 
          next_list.add("Port", new Integer(MOIDUtil.parseIntIndexAt(port_moid, 2)));
        }
        else
          throw new ValidationException("Please select a valid source port.");
      }
    }    
  }

}
