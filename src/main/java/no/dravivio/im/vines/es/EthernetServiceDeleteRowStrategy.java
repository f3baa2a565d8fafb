/*
 * Extends the default row-deletion strategy so that each row's dependent objects are queued into
 * the same XML batch before the rows themselves. For every row MOID it reads the service id from
 * index 1, queues deletion of the "325" and "316" instances filtered by that id, resets attributes
 * "1" and "2" of each "343" instance whose attribute "2" equals the id, and deletes each "305"
 * instance whose attribute "1" equals it. The parent then adds the row deletes. The handler MBean
 * found through IMLookup is asked to drop unused private profiles, both after preparation and
 * again in postProcessBatch.
 */
package no.dravivio.im.vines.es;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.xmlrpc.XmlRpcOID;
import no.dravivio.il.xmlrpc.strategy.DefaultDeleteRowStrategy;
import no.dravivio.il.xmlrpc.strategy.XmlRpcMappingTable;
import no.dravivio.im.IMLookup;
import no.dravivio.im.tech.es.EthernetServicesHandlerMBean;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.RID;

public class EthernetServiceDeleteRowStrategy extends DefaultDeleteRowStrategy {


    @Override
    protected void prepareBatchOperation(HashMap<String, MOID> rowMap, XmlBatch xmlBatch, MOIDList rowMoids, String rowClassname, XmlRpcMappingTable mappingTable) {

        
        // Each row is handled on its own, so the unfiltered "343" and "305" scans below run once
        // per row, not once per batch.
        for (int i = 0; i < rowMoids.size(); i++) {
            MOID toDelete = rowMoids.get(i);
            // Index 1 of the row MOID is the service id: as a string it filters the next two
            // lookups, and as an Integer it is compared with attribute values; a non-numeric index
            // makes the Integer constructor throw NumberFormatException.
            String filter = MOIDUtil.getIndexAt(toDelete, 1);
            Integer serviceId = new Integer(filter);

            // delete service classifications
            AxxIterator ul_iter = getAdapter().getInstances("325", filter, null, null);
            while (ul_iter.hasNext()) {
                // Instances arrive in chunks of up to 25; each XmlRpcOID already carries class id,
                // object id, OID pattern and numbers, so it is passed to delete as is.
                Object [] next_n = ul_iter.next_n(25);
                for (int j = 0; j < next_n.length; j++) {
					XmlRpcOID next = (XmlRpcOID) next_n[j];
                    xmlBatch.delete(next.getClassId(), next.getObjectId(), next.getOidPattern(), next.getOidNumbers());
                }
            }

            // delete ul service mux
            AxxIterator rul_iter = getAdapter().getInstances("316", filter, null, null);
            while (rul_iter.hasNext()) {
                Object [] next_n = rul_iter.next_n(25);
                for (int j = 0; j < next_n.length; j++) {
					XmlRpcOID next = (XmlRpcOID) next_n[j];
                    xmlBatch.delete(next.getClassId(), next.getObjectId(), next.getOidPattern(), next.getOidNumbers());
                }
            }

            // remove UNI default es
            AxxIterator def_iter = getAdapter().getInstances("343", null, null, null);
            // No filter is given here, so every "343" instance is fetched and matched by attribute
            // value instead of by index.
            while (def_iter.hasNext()) {
                List<String> oidsHolder = new ArrayList<String>();
                Object [] next_n = def_iter.next_n(25);
                for (int j = 0; j < next_n.length; j++) {
        			XmlRpcOID next = (XmlRpcOID) next_n[j];
                    oidsHolder.add(next.getObjectId());
                }
                String [] oids = new String [oidsHolder.size()];
                oids = oidsHolder.toArray(oids);

                // One multipleGetAttributes call per chunk; the result is keyed by object id, and
                // each value is that instance's own attribute map.
                Map<String, Object> all_atts = getAdapter().multipleGetAttributes("343", oids, null, null);
                Iterator<String> keyIter = all_atts.keySet().iterator();
                while (keyIter.hasNext()) {
                    String key = keyIter.next();
                    Map<String, Object> atts = (Map) all_atts.get(key);
                    Integer defService = (Integer) atts.get("2");
                    // Calling equals on serviceId means a missing attribute "2" (null) never
                    // matches; deleting service 7 touches only instances whose attribute "2" is 7.
                    if (serviceId.equals(defService)) {
                        // reset the default service
                        Map<String, Integer> newAtts = new HashMap<String, Integer>();
                        newAtts.put("1", new Integer(2)); // type
                        newAtts.put("2", new Integer(0)); // default es
                        // The reset is queued in the batch next to the deletes rather than applied
                        // at once.
                        xmlBatch.setAttributes("343", key, null, null, newAtts);
                    }
                }
            }

            // remove the classification rules
            AxxIterator cev_iter = getAdapter().getInstances("305", null, null, null);
            while (cev_iter.hasNext()) {
                List<String> oidsHolder = new ArrayList<String>();
                Object [] next_n = cev_iter.next_n(25);
                for (int j = 0; j < next_n.length; j++) {
        			XmlRpcOID next = (XmlRpcOID) next_n[j];
                    oidsHolder.add(next.getObjectId());
                }
                String [] oids = new String [oidsHolder.size()];
                oids = oidsHolder.toArray(oids);

                Map<String, Object> all_atts = getAdapter().multipleGetAttributes("305", oids, null, null);
                Iterator<String> keyIter = all_atts.keySet().iterator();
                while (keyIter.hasNext()) {
                    String key = keyIter.next();
                    Map<String, Object> atts = (Map) all_atts.get(key);
                    // Here the id is compared with attribute "1", and matching instances are
                    // deleted outright instead of reset.
                    Integer defService = (Integer) atts.get("1");
                    if (serviceId.equals(defService)) {
                        // delete
                        xmlBatch.delete("305", key, null, null);
                    }
                }
            }
        }

        // The parent adds the row deletions only after every dependent delete and reset has been
        // queued for all rows.
        super.prepareBatchOperation(rowMap, xmlBatch, rowMoids, rowClassname, mappingTable);
        // Cleanup is requested here, before the batch has run, and again from postProcessBatch.
        deleteUnUsedPrivateProfiles(rowMoids);
    }

    private void deleteUnUsedPrivateProfiles(MOIDList rowMoids) {
        // An empty list does nothing; otherwise only the first row's resource id selects the
        // handler.
        if (!rowMoids.isEmpty()) {
            MOID row = rowMoids.get(0);
            MOID lookup = new MOID("no.dravivio.im.tech.es.EthernetServicesHandler", null, row.getResourceId());
            MOID ethMoid = IMLookup.queryOne(lookup);
            // If the lookup finds no handler, cleanup is skipped without error.
            if (ethMoid != null) {
                EthernetServicesHandlerMBean ethBean = null;
                try {
                    ethBean = (EthernetServicesHandlerMBean)
                              MBeanProxy.createInstance(ethMoid, IMLookup.getMS());
                } catch (ClassNotFoundException e) {
                    // A failure to load the proxy class is rethrown as the unchecked
                    // EnvironmentException.
                    throw new EnvironmentException("Could not find Ethernet Service Handler", e);
                }
                ethBean.deleteUnUsedPrivateProfiles();
            }
        }
    }

    @Override
    protected void postProcessBatch(ArrayList<Object> holder, HashMap<String, MOID> rowMap, XmlBatch xmlBatch) {
        // Parent post-processing runs first; the resource id then comes from whichever MOID the
        // HashMap iterator yields first, as its order is unspecified.
        super.postProcessBatch(holder, rowMap, xmlBatch);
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
        if (ethMoid != null) {
            EthernetServicesHandlerMBean ethBean = null;
            try {
                ethBean = (EthernetServicesHandlerMBean)
                          MBeanProxy.createInstance(ethMoid, IMLookup.getMS());
            } catch (ClassNotFoundException e) {
                throw new EnvironmentException("Could not find Ethernet Service Handler", e);
            }
            ethBean.deleteUnUsedPrivateProfiles();
        }
    }
}
