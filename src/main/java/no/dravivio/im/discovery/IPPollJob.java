/*
 * Polls a network element for its current IP addresses, keeps the element's IP aliases and a
 * per-address response-time map in step with them, and syncs the IPAliases table and the equipment
 * locator. The work can start from run() on a plain thread or from execute() when a Quartz trigger
 * fires. execute() first takes the resource, the stats map and a helper from the job data map.
 * Both paths lazily resolve the element's MOID and the locator, then call readIpInterfaces.
 * readIpInterfaces asks the collector for addresses, and isIpTableChanged diffs them against the
 * keys of pingStats. Only on a difference does initIpTable rebuild pingStats and the database
 * rows.
 */
package no.dravivio.im.discovery;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.msg.SystemException;
import no.dravivio.im.IMLookup;
import no.dravivio.im.common.IPAddress;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.NetworkElementResource;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.TableRef;
import no.dravivio.mgt.deploy.Component;
import no.dravivio.mgt.deploy.ComponentListImpl;
import no.dravivio.mgt.relation.RelationNotFoundException;
import no.dravivio.mgt.relation.RelationResult;
import no.dravivio.mgt.relation.RelationService;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * NE scheduled job class for IP polling and related functionality
 */
public class IPPollJob implements Runnable, Job {
    /**
     *  Max number of ping records
     */
    public static final int PINGRECORDS = 60;
    
    /**
     * The network element whose IPs are polled
     */
    private NetworkElementResource networkElementResource;
    
    /**
     * The collection of all IP response times for this NE
     */
    private Map<String, IPResponseTimes> pingStats;
    
    /**
     * Common logger
     */
    private Logger logger = Logger.getLogger();
    
    /**
     * Quartz job context
     */
    private JobExecutionContext context;
    
    /**
     * MOID of this NE
     */
    private MOID eqroot = null;
    
    /**
     * MBean proxy for EquipmentLocatorMBean when available
     */
    private EquipmentLocatorMBean eqLocator;

    /**
     * Built once in the constructor from the element's equipment type. It stays null when the type
     * has no component, the component has no NodeAddressCollector property, or reflection fails;
     * every poll then only logs a warning.
     */
    private NodeAddressCollector collector = null;
    
    /**
     * IPPollJob constructor.
     * 
     * @param ner             the network element
     * @param pingStats       map with ip statistics
     */
    public IPPollJob(NetworkElementResource ner, Map<String, IPResponseTimes> pingStats) {
        networkElementResource = ner;
        this.pingStats = pingStats;
        // The collector is fixed here; execute() may later swap the resource but never rebuilds
        // the collector for a new equipment type.
        collector = createCollector(ner.getEquipmentType());
    }

    private NodeAddressCollector createCollector(String equipmentType) {
        // Create collector
        Component comp = ComponentListImpl.getInstance().getComponent(equipmentType);
        // An unknown equipment type falls through to the final return null without logging
        // anything.
        if (comp != null) {
            String collectorClass = comp.getProperty("NodeAddressCollector");
            if (collectorClass == null) {
                return null;
            }
            try {
                // newInstance needs a public no-argument constructor on the configured class. The
                // three failure kinds below are each logged at error level, and null is returned.
                return (NodeAddressCollector) Class.forName(collectorClass).newInstance();
            } catch (InstantiationException e) {
                logger.error("Unable to create '" + collectorClass + "' for '" + equipmentType + "'", e);
            } catch (IllegalAccessException e) {
                logger.error("Unable to create '" + collectorClass + "' for '" + equipmentType + "'", e);
            } catch (ClassNotFoundException e) {
                logger.error("Unable to create '" + collectorClass + "' for '" + equipmentType + "'", e);
            }
        }
        return null;
    }


    
//  ********************   Threaded IP Polling support ***********************

    public void run() {
        try {
            // Resolved only while either value is still null, so after one success later runs
            // reuse both. If IMLookup throws SystemException, the catch below drops it without a
            // log line and the next run tries again.
            if (eqroot == null || eqLocator == null) {
                eqroot = IMLookup.getNeMoid(networkElementResource.getRID());
                eqLocator = DiscoveryLookup.getEquipmentLocator();
            }
            // Runtime exceptions from the collector or the sync surface here and are logged only
            // at debug level. The job itself never fails.
            readIpInterfaces();
        } catch (SystemException ce) {
            // Ignored
        } catch (Exception e) {
            logger.debug("Failed to Poll ip interfaces.", e);
        }
    }
    
//  ********************   Quartz support   ************************************
    
    
    /*
    * Implement org.quartz.Job interface
    * Runs when a new IPPollJob trigger is fired
    * 
    * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
    */
    public void execute(JobExecutionContext executionContext) throws JobExecutionException {
        
        try {
                        
            // Stored so that isIpTableChanged and initIpTable can later fetch the
            // ipAccessHelperImpl entry. On the run() path it stays null unless execute() has run
            // before, and then polling is never stopped there.
            context = executionContext;
            
            JobDataMap dataMap = executionContext.getJobDetail().getJobDataMap();
            
            NetworkElementResource providedResource = (NetworkElementResource) 
                    dataMap.get("networkElementResource");
            
            // A data map without a resource keeps the one given to the constructor.
            if (providedResource != null) {
                networkElementResource = providedResource;
            }
            
            logger.debug("Polling " + dataMap.getString("ip") + " for interfaces");
            
            // The shared stats map is replaced on every trigger with the one in the job data map.
            // Changes made by the diff and rebuild land in that map and persist between firings.
            pingStats = (Map<String, IPResponseTimes>) dataMap.get("pingStats");
            
            
            if (eqroot == null || eqLocator == null) {
                eqroot = IMLookup.getNeMoid(networkElementResource.getRID());
                eqLocator = DiscoveryLookup.getEquipmentLocator();
            }
            readIpInterfaces();
            
        } catch (SystemException ce) {
            // Ignored
        } catch (Exception e) {
            logger.debug("Failed to Poll ip interfaces.", e);
        }
    }



    /**
     * Reads the ip addresses and reinitializes the ip table if they have changed.
     */
    private void readIpInterfaces() {
        // Without a collector there is nothing to poll. The method returns before touching
        // pingStats or the aliases.
        if (collector == null) {
            logger.warn("Unable to read ip interfaces - no collector created");
            return;
        }
        
        List<IPAddress> ips = collector.getNodeAddresses(networkElementResource);

        // The table is rebuilt only when isIpTableChanged reports a difference; that check has
        // already added or removed the differing aliases as a side effect.
        if (isIpTableChanged(ips)) {
            logger.debug("ip table changed, reinitializing");            
            // An empty list would leave no stats and no rows to compare, so the rebuild is
            // skipped.
            if (!ips.isEmpty()) {
                initIpTable(ips);
            }
        }

    }

    /**
     * Compares the newly read ip list with the ips currently held in the ping statistics.
     * 
     * For every difference found the alias is added to or removed from the network element.
     * 
     * @param ips the list of ips read from the ne
     * @return true if the list differs, false if the list was the same
     */
    private boolean isIpTableChanged(List<IPAddress> ips) {
        //
        // Check if equal ips - unnumbered
        //
        if (ips.size() > 1) {
            // Only the first two entries are compared. When they are equal the address is taken as
            // unnumbered, the helper's polling is stopped when a Quartz context exists, and false
            // prevents any rebuild.
            if (ips.get(0).equals(ips.get(1))) {
                logger.info("Equal ips - ip unnumbered, RID=" + networkElementResource.getRID());
                if (context != null) {
                    IPAccessHelperImpl ipAccessHelper = (IPAccessHelperImpl) context
                            .getJobDetail().getJobDataMap().get("ipAccessHelperImpl");
                    ipAccessHelper.stopPolling();
                }
                return false;
            }
        }
        //
        // Check if ne ip list is empty
        //
        if (ips.isEmpty()) {
            // An empty read is treated as no change, so a collector that briefly returns nothing
            // does not wipe the aliases or stats.
            logger.info("isIpTableChanged newIpList is empty RID=" + networkElementResource.getRID());
            return false;
        }
        //
        // Check if all new ips are configured
        //
        boolean changed = false;
        Iterator<IPAddress> iterator = ips.iterator();
        while (iterator.hasNext()) {
            IPAddress address = iterator.next();
            // pingStats is keyed by IPAddress.toString(), so new addresses are matched by their
            // string form. Example: keys A and B with a new list of B and C adds alias C here,
            // then removes alias A below, and returns true.
            IPResponseTimes ipResponseTimes = pingStats.get(address.toString());
            if (ipResponseTimes == null) {
                networkElementResource.addIpAlias(address.toString());
                changed = true;
            }
        }
        //
        // Check if all configured ips are valid
        //
        Set<String> keySet = pingStats.keySet();
        // Only the resource's aliases are changed while iterating, never pingStats itself, so this
        // keySet iteration is not disturbed. The map is rebuilt later by initIpTable.
        Iterator<String> iter = keySet.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            boolean inList = false; 
            Iterator<IPAddress> ipIter = ips.iterator();
            while (ipIter.hasNext()) {
                IPAddress address = ipIter.next();
                // The scan has no break, so it always visits the whole list. inList only records
                // whether any entry matched.
                if (key.equals(address.toString()))
                    inList = true;
            }
            if (!inList) {
                networkElementResource.removeIpAlias(key);
                changed = true;
            }
        }        
        return changed;
    }
    
    
    /**
     * This method reinitializes the nes ip table 
     * @param ips the list of ip's from the ne
     */
    private void initIpTable(List<IPAddress> ips) {
        
        if (ips == null || ips.isEmpty()) {
            logger.info("New ipArray has no elements, ignoring. RID=" + networkElementResource.getRID());
            return;
        }

        // Clearing before refilling drops the history of addresses that remain. Every address, old
        // or new, restarts with empty response times.
        pingStats.clear();
        
        if (ips.size() > 1) {
            if (ips.get(0).equals(ips.get(1))) {
                logger.info("Equal ips - ip unnumbered RID=" + networkElementResource.getRID());
                if (context != null) {
                    IPAccessHelperImpl ipAccessHelper = (IPAccessHelperImpl) context
                            .getJobDetail().getJobDataMap().get("ipAccessHelperImpl");
                    ipAccessHelper.stopPolling();
                }
            }
        }
        
        //
        // Add new all ips to internal ip management system
        // 
        Iterator<IPAddress> iterator = ips.iterator();
        while (iterator.hasNext()) {
            IPAddress address = iterator.next();
            // Each address gets a fresh buffer holding the last PINGRECORDS (60) samples.
            IPResponseTimes ipResponseTimes = new IPResponseTimes(PINGRECORDS);
            pingStats.put(address.toString(), ipResponseTimes);
            // Every address is registered as an alias, including those isIpTableChanged already
            // added during the diff.
            networkElementResource.addIpAlias(address.toString());
        }
        
        //
        // Add all new ips to database if not present
        //
        
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        ManagementServer ms = ((ManagementServer) serviceLocator.lookup("ManagementServer", false));
        RelationService relationService = (RelationService) serviceLocator.lookup("RelationService", true);
        // The element's MOID is looked up by RID. The relation query then uses it as parent to
        // find the child MOID that owns the IPAliases attribute.
        MOID ne = IMLookup.getNeMoid(new MOID("", "", networkElementResource.getRID()));
        
        try {
            
            RelationResult[] relationResult = relationService.getReferencedMBeans("EQ_NE_RELATION", "parent", ne, "child", "*");
            MOID neMoid = null;
            // Only the first related MOID is used. With no result, neMoid stays null and the whole
            // database and locator sync below is skipped, although pingStats and the aliases are
            // already updated.
            if (relationResult != null && relationResult.length > 0) {
                neMoid = relationResult[0].getMOID();
            }
            if (ne != null && neMoid != null) {
                
                TableRef ipAliasesTableRef = (TableRef) ms.getAttribute(neMoid, "IPAliases");
                MOID ipAliasesMOID = ipAliasesTableRef.getMoid();
   
                AxxMBTableMBean ipTableMBeanProxy = (AxxMBTableMBean) IMLookup.createProxy(ipAliasesMOID);
   
                AxxIterator ipIterator = ipTableMBeanProxy.getAttributes(new String[]{"IPAddress", "Id"});
   
                // Both arrays are sized from the iterator's row count and filled in parallel.
                // dbMOIDArray[i] is the row id for the address in dbIPArray[i].
                MOID [] dbMOIDArray = new MOID[ipIterator.size()];
                String [] dbIPArray = new String[ipIterator.size()];
                AttributeList element;
            
                for (int i = 0 ; i < dbIPArray.length ; i++) {                        
                    // Rows are pulled one at a time, and each AttributeList carries the two
                    // requested columns.
                    element = (AttributeList) ipIterator.next_n(1)[0];
                    dbMOIDArray[i] = (MOID) element.getAttribute("Id").getValue();                    
                    dbIPArray[i] = element.getAttribute("IPAddress").getValue().toString();
                }
       
                iterator = ips.iterator();
                while (iterator.hasNext()) {
                    IPAddress address = iterator.next();
                    boolean ipExists = false;
                    // A linear scan by string form. A new address and an existing row are equal
                    // only if the string in the table matches IPAddress.toString() exactly.
                    for (int j = 0 ; j < dbIPArray.length ; j++) {
                        if (dbIPArray[j].equals(address.toString())) {
                            ipExists = true;
                        }
                    }
                    if (!ipExists) {
                        try {
                            // A concurrent or earlier insert raises
                            // InstanceAlreadyExistsException. It is logged and the locator step
                            // still runs for that address.
                            ipTableMBeanProxy.addRow(new AttributeList(new String[]{"IPAddress"},                       
                                    new String[]{address.toString()}));
                            logger.debug("Adding ip to DB: " + address);
                        } catch (InstanceAlreadyExistsException iee) {
                            logger.info("Tried to add an ip already in the database: " + address);
                        }

                        MOIDList moidList = eqLocator.getEquipments("IPAddress", address.toString());

                        // With no equipment holding this address, this element's MOID is
                        // registered. Otherwise each holder is only logged, and no second
                        // registration is made for a foreign holder.
                        if (moidList.size() == 0) {
                            eqLocator.addProperty("IPAddress", address.toString(), eqroot);
                            logger.debug("Adding relation to eqLocator: " + address + 
                                    " - " + eqroot.toString());
                        } else {
                            Iterator<MOID> iter = moidList.iterator();
                            while (iter.hasNext()) {
                                MOID registeredMoid = iter.next();
                                logger.debug("Found existing entry in eqLocator for " + address + 
                                        "; " + registeredMoid.toString());
                                if (registeredMoid.equals(eqroot)) {
                                    logger.debug("Entry added earlier for this equipment");
                                } else {
                                    // The warning always names the first registered MOID, even
                                    // when the loop is on a later entry.
                                    logger.warn("IP " + address + " used for more than one equipment. Already registered: " +
                                            moidList.get(0) + ", Failed: " + networkElementResource.toString());
                                }
                            }
                        }
                    }
                }
       
                // Mark database entries no longer on the NE inconsistent and drop their eqLocator relation
                for (int i = 0 ; i < dbIPArray.length ; i++) {
                    // ips holds IPAddress objects while dbIPArray[i] is a String, so they are
                    // compared by their string form.
                    boolean removeIP = true;
                    for (IPAddress ipAddress : ips) {
                        if (ipAddress.toString().equals(dbIPArray[i])) {
                            removeIP = false;
                        }
                    }
                    if (removeIP) {
                        MoAttributeList[] toEdit = new MoAttributeList[1];
                        AttributeList editList = new AttributeList(new String[]{"Inconsistent"},                     
                            new Boolean[]{Boolean.TRUE});
                        MoAttributeList moAttributelist = new MoAttributeList(dbMOIDArray[i], editList);
                        toEdit[0] = moAttributelist;
                        // editRows takes an array, so the single edit is wrapped in a one-element
                        // array. The row is flagged rather than deleted, and its Id is kept.
                        ipTableMBeanProxy.editRows(toEdit);
                        logger.debug("Removing relation from eqLocator: " + dbMOIDArray[i] + 
                                " - " + eqroot.toString());
                        
                        // The locator link is dropped using the same string that was stored in the
                        // table row.
                        eqLocator.removeProperty("IPAddress", dbIPArray[i], eqroot);
                    }
                }
            }
            
        }  catch (RelationNotFoundException e) {
            // These three checked failures abort the remaining sync with a warning. Rows and
            // locator entries already handled before the failure stay changed.
            logger.warn("Unable to initialize ip table", e);
        } catch (OperationException e) {
            logger.warn("Unable to initialize ip table", e);
        } catch (MBeanException e) {
            logger.warn("Unable to initialize ip table", e);
        }            
    }
 
}
