/*
 * Rewrites each row before the default add-row batch preparation runs: the From and To attributes,
 * which hold L2CPRangeMacAddress values, are replaced by the Integer those values carry. The
 * superclass then builds the batch from the rewritten lists. Entries in attLists that are not
 * AttributeLists are passed on untouched.
 */
package no.dravivio.im.vines.es;

import java.util.ArrayList;
import java.util.Iterator;

import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.xmlrpc.AxxRpcMapper;
import no.dravivio.il.xmlrpc.strategy.DefaultAddRowStrategy;
import no.dravivio.im.tech.es.L2CPRangeMacAddress;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * Add-row strategy that transforms the L2CPRangeMacAddress values of the
 * From and To attributes into the Integer used as index
 */
public class L2CPRangeAddRowStrategy extends DefaultAddRowStrategy
{

   @Override
   protected void prepareBatchOperation(ArrayList holder, XmlBatch xmlBatch, MOID tableMoid,
         ArrayList attLists, String rowClassname, AxxRpcMapper rpcMapper)
   {
      Iterator iter = attLists.iterator();
      while (iter.hasNext())
      {
         Object nextPrm = iter.next();
         if (nextPrm instanceof AttributeList)
         {
            AttributeList next = (AttributeList)nextPrm;
            transformL2CPRangeMacAddress(next, "From");
            transformL2CPRangeMacAddress(next, "To");

         }
      }
      // Called after the loop, so the superclass only ever sees the Integer form of From and To.
      super.prepareBatchOperation(holder, xmlBatch, tableMoid, attLists, rowClassname, rpcMapper);
   }

   private void transformL2CPRangeMacAddress(AttributeList next, String att)
   {
      Attribute mac_att = next.removeAttribute(att);
      // Default used when the attribute is absent or holds another type, so after this call From
      // and To are always present, e.g. a missing To becomes To=0.
      Integer new_val = new Integer(0);
      if (mac_att != null && (mac_att.getValue() instanceof L2CPRangeMacAddress))
      {
         new_val = ((L2CPRangeMacAddress)(mac_att.getValue())).getValue();
      }
      next.add(att, new_val);
   }
}
