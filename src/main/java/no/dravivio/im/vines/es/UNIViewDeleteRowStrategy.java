/*
 * Deletes UNI view rows through an XML-RPC batch and then asks the resource's Ethernet services
 * handler to remove private profiles no longer in use. prepareBatchOperation queues one delete per
 * row and records each row in rowMap by object id. postProcessBatch runs the default handling
 * first, then uses one remaining entry to find the resource for cleanup.
 */
package no.dravivio.im.vines.es;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.xmlrpc.strategy.DefaultDeleteRowStrategy;
import no.dravivio.il.xmlrpc.strategy.XmlRpcMappingTable;
import no.dravivio.im.IMLookup;
import no.dravivio.im.tech.es.EthernetServicesHandlerMBean;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.RID;

public class UNIViewDeleteRowStrategy extends DefaultDeleteRowStrategy {
  protected void prepareBatchOperation(HashMap rowMap, XmlBatch xmlBatch, MOIDList rowMoids,
      String rowClassname, XmlRpcMappingTable mappingTable) {
    for (int i = 0; i < rowMoids.size(); i++) {
      // Every delete uses class id "319" with no OID pattern or numbers; only the object id
      // varies.
      String classId = "319";
      String objId = rowMoids.get(i).getObjectId().toString();
      String oidPattern = null;
      String oidNumbers = null;
      xmlBatch.delete(classId, objId, oidPattern, oidNumbers);
      // Keys are object id strings, so rows sharing an object id keep only the last MOID.
      rowMap.put(rowMoids.get(i).getObjectId().toString(), rowMoids.get(i));
    }
  }

  protected void postProcessBatch(ArrayList<Object> holder, HashMap<String, MOID> rowMap, XmlBatch xmlBatch) {
    super.postProcessBatch(holder, rowMap, xmlBatch);
    // Only the first MOID's resource is cleaned up, and an empty map skips the cleanup entirely.
    if (!rowMap.isEmpty()) {
      Collection<MOID> col = rowMap.values();
      Iterator<MOID> it = col.iterator();
      MOID moid = it.next();
      deleteUnUsedPrivateProfiles(moid.getResourceId());
    }
  }

  private void deleteUnUsedPrivateProfiles(RID rid) {
    MOID lookup = new MOID("no.dravivio.im.tech.es.EthernetServicesHandler", null, rid);
    MOID ethMoid = IMLookup.queryOne(lookup);
    // Ok to return. No Ethernet Service Handler
    if (ethMoid == null)
      return;
    EthernetServicesHandlerMBean ethBean = null;
    try {
      // A missing proxy class surfaces as an EnvironmentException that wraps the cause.
      ethBean = (EthernetServicesHandlerMBean) MBeanProxy.createInstance(ethMoid, IMLookup.getMS());
    } catch (ClassNotFoundException e) {
      throw new EnvironmentException("Could not find Ethernet Service Handler", e);
    }
    ethBean.deleteUnUsedPrivateProfiles();
  }
}
