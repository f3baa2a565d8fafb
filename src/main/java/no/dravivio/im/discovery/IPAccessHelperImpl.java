/*
 * Tracks reachability and response-time history for each IP address of one network element, and
 * picks the address to reach it by. The constructor reads the element's IP aliases through the
 * relation service and management server, and registers them with the equipment locator. It then
 * seeds one IPResponseTimes history per address in pingStats and starts an IPPollJob, which it
 * also hands to a shared distributor task. The poll job, handlePingReport and the getters all work
 * on that same pingStats map, which ipAccessData also wraps. getRecommendedInterface asks the
 * plugin first and otherwise chooses the connected address with the lowest non-negative average;
 * shutdown removes the poll job from the distributor.
 */
package no.dravivio.im.discovery;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.netw.IPAccessHelper;
import no.dravivio.common.netw.PingReport;
import no.dravivio.common.thread.DistributorThreadConfig;
import no.dravivio.common.thread.DistributorThreadContainer;
import no.dravivio.im.IMLookup;
import no.dravivio.im.common.IPAddress;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.NetworkElementResource;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.TableRef;
import no.dravivio.mgt.relation.RelationNotFoundException;
import no.dravivio.mgt.relation.RelationResult;
import no.dravivio.mgt.relation.RelationService;

import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.spi.TriggerFiredBundle;

/**
 * Access helper implementation. Keeps history of pingstatistics for each interface.
 * Registers IP addresses to the equipment locator during initialisation
 */
public class IPAccessHelperImpl implements IPAccessHelper {
    /**
     * Key under which every instance shares one distributor type; only the first instance's
     * constructor creates it, so later instances reuse that first configuration.
     */
    private static final String DISTRIBUTOR_TASKNAME="IPPollJobDistributor";
    /**
     * Passed to DistributorThreadConfig only when the distributor type is first created, before
     * readProperties is applied.
     */
    private static final int DEFAULT_MIN_DELAY=1000;
    private static final int DEFAULT_NUM_THREADS=10;

    /** Logger */
    private static Logger log = Logger.getLogger();

    /** Number of pingreports to save */
    public final static int PINGRECORDS = 60;

    /** Scheduler used for poll jobs */
    private static Scheduler sched = null;

    /** HashMap holding statistics. Key: Ip address as String, value stored as IPResponseTimes */
    private HashMap<String, IPResponseTimes> pingStats = new HashMap<String, IPResponseTimes>();
    /**
     * Source of the main IP, the RID and the alias list; initIpTable also writes aliases back into
     * it.
     */
    private NetworkElementResource networkElementResource;
    /**
     * Kept between calls, so a pass of getRecommendedInterface in which no address qualifies
     * returns the previous choice, starting with the main IP.
     */
    private String recommendedIP;
    private String jobGroup;
    private String triggerName;
    /**
     * Wraps the same pingStats object, which is why initIpTable clears the map instead of
     * replacing it, keeping this view and the poll job in step.
     */
    private IPAccessData ipAccessData = new IPAccessData(pingStats);
    private IPAccessPlugin accessPlugin;

    /**
     * Default 3600; replaced by the configured polling interval times 60, e.g. a configured 5
     * gives 300.
     */
    private long pollJobInterval=60*60;
    private IPPollJob ipPollJob=null;

    public IPAccessHelperImpl(NetworkElementResource nr) {
        networkElementResource = nr;
        accessPlugin = new AccessHelperMETRO();
        try{
            Env env = Env.getInstance();
            env.load("../res/config/IPAccessHelper.env.xml");
            // If the file or key is missing, the exception keeps the default, and construction
            // carries on.
            pollJobInterval  = env.getLong("intervals.IPPollingInterval")*60L;
        }catch (Exception e){
            log.warn("Unable to read 'IPAccessHelper.env.xml', using default polling interval:"+pollJobInterval+" ms");
        }
        IPAddress[] ipAddressArray = getIPsFromNE();
        // A null result or a zero-length array both take the fallback branch, so the element is
        // always tracked under at least its main IP.
        if (ipAddressArray != null && ipAddressArray.length>0) {
            initIpTable(ipAddressArray);
            if(log.isDebugEnabled()){
                log.debug("Found " + ipAddressArray.length + " ipAddresses in database");
            }
        } else {
            // use main IP alias as default
            ipAddressArray = new IPAddress[1];
            // Only the main IP is tracked; it is registered with the equipment locator here
            // because getIPsFromNE registered nothing.
            ipAddressArray[0] = new IPAddress(networkElementResource.getMainIp());
            initIpTable(ipAddressArray);
            MOID eqroot = IMLookup.getNeMoid(networkElementResource.getRID());
            EquipmentLocatorMBean eqLocator = DiscoveryLookup.getEquipmentLocator();
            if(eqLocator != null){
                eqLocator.addProperty("IPAddress", networkElementResource.getMainIp(), eqroot);
                if(log.isDebugEnabled()){
                    log.debug("Adding initial relation to eqLocator, using main IP: "+ networkElementResource.getMainIp() + " - " + eqroot.toString());
                }
            } else{
                log.fatal("Unable to find EquipmentLocatorMBean for "+networkElementResource.getRID());
                // Construction fails outright in this branch when no locator exists, whereas the
                // alias branch never checks for one.
                throw new ApplicationException("Not able to create IPAccessHelperImpl since EquipmentLocatorMBean is missing.");
            }
        }
        IPResponseTimes ipResponseTimes = new IPResponseTimes(PINGRECORDS);
        // Main IP is the initial recommendation
        recommendedIP = nr.getMainIp() ;
        try{
            // Puts a fresh history for the main IP whether or not it was among the aliases,
            // replacing any entry initIpTable made for it.
            pingStats.put(nr.getMainIp(), ipResponseTimes);
        }catch (AbstractMethodError ame){
            log.debug(ame);
        }
		DistributorThreadContainer distributorContainer=DistributorThreadContainer.getInstance();
        if(!distributorContainer.distributorTypeExists(DISTRIBUTOR_TASKNAME)){
            DistributorThreadConfig config=new DistributorThreadConfig(DISTRIBUTOR_TASKNAME, pollJobInterval, DEFAULT_MIN_DELAY, DEFAULT_NUM_THREADS);
            Properties props= ApplicationRunner.getCurrentProfile().getProperties();
            config.readProperties(props);
            distributorContainer.addDistributorType(config);
        }
        // The job gets the same pingStats map, so its results land where handlePingReport and the
        // getters read.
        ipPollJob = new IPPollJob(nr, pingStats);
        // The job is run once on a new thread and also registered with the distributor under the
        // shared task name.
        new Thread(ipPollJob).start();
        distributorContainer.addTask(DISTRIBUTOR_TASKNAME, ipPollJob);
    }

    /**
     * Read IP addresses for this NE from database and register them to the equipment locator.
     * @return empty array if the NE has no IP aliases, null or a partly filled array otherwise
     */
    private IPAddress[] getIPsFromNE() {
        IPAddress[] ipAddressArray = null;
        ServiceLocator serviceLocator=ServiceLocator.getInstance();
        ManagementServer ms=(ManagementServer)serviceLocator.lookup("ManagementServer", false);
        RelationService relationService=(RelationService)serviceLocator.lookup("RelationService", true);

        // Resolves the NE MOID from a MOID built only from the RID; the relation lookup below
        // starts from it.
        MOID ne=IMLookup.getNeMoid(new MOID("", "",networkElementResource.getRID()));
        RelationResult[] relationResult=null;
        try {
            /*Get MOID for this equipment. If no relation found
            * an equipment MOID is reconstructed, so that rest of method can be executed anyway.*/
            relationResult = relationService.getReferencedMBeans("EQ_NE_RELATION", "parent", ne, "child", "*");
            MOID neMoid =null;
            // Only the first related equipment is used when several are returned.
            if(relationResult != null && relationResult.length>0)
                neMoid = relationResult[0].getMOID();
            else{
                // Construct default values for the MOID manually, this is not correct always
                RID dbRID = new RID("DBResource");
                // Fallback MOID built from the main IP; it is kept only if queryMBeans finds a
                // matching MBean, otherwise the method returns null.
                neMoid = new MOID("no.dravivio.im.NE", "NE:" + networkElementResource.getMainIp(), dbRID);

                MOIDList qRes = ms.queryMBeans(neMoid);
                if(qRes.isEmpty())
                    neMoid = null;
                else
                    if(log.isDebugEnabled())
                        log.warn("Unable to retrieve MOID from RelationService, created: " +neMoid.toString());
            }
            if (ne == null || neMoid==null) {
                return ipAddressArray;
            }

            // The element's IP alias table is reached through its IPAliases attribute, then read
            // through a proxy for the columns IPAddress and Id.
            TableRef ipAliasesTableRef=(TableRef)ms.getAttribute(neMoid, "IPAliases");

            MOID ipAliasesMOID=ipAliasesTableRef.getMoid();

            AxxMBTableMBean ipTableMBeanProxy=(AxxMBTableMBean)IMLookup.createProxy(ipAliasesMOID);
             AxxIterator ipIterator = ipTableMBeanProxy.getAttributes(new String[]{"IPAddress", "Id"});

            // Sized to the row count; a row without an IPAddress value leaves its slot null.
            ipAddressArray = new IPAddress[ipIterator.size()];
            if(log.isDebugEnabled()){
                log.debug("Main ip: " + networkElementResource.getMainIp() + ".  Found "+ipIterator.size()+" ip adresses in DB");
            }
            MOID eqroot = IMLookup.getNeMoid(networkElementResource.getRID());
            EquipmentLocatorMBean eqLocator = DiscoveryLookup.getEquipmentLocator();

            // Each alias is read in turn. An empty alias table returns the zero-length array,
            // which the constructor treats like null and falls back to the main IP.
            for (int i = 0; i < ipAddressArray.length; i++) {
                // Rows are pulled one at a time, so the loop reads exactly as many rows as the
                // iterator reported.
                AttributeList element = (AttributeList) ipIterator.next_n(1)[0];
                if(element.getAttribute("IPAddress") != null){
                    String ip = element.getAttribute("IPAddress").getValue().toString();
                    ipAddressArray[i] = new IPAddress(ip);
                    // Register the IP to the EquipmentLocator unless already registered
                    MOIDList moidList = eqLocator.getEquipments("IPAddress", ip);

                    // Registration happens only for an address no equipment holds yet; an address
                    // already held is logged with its first holder and still returned.
                    if (moidList.size()==0) {
                        if(log.isDebugEnabled()){
                            log.debug("Adding initial relation to eqLocator: "+ ip + " - " + eqroot.toString());
                        }
                        eqLocator.addProperty("IPAddress", ip, eqroot);
                    } else {
                        log.warn("IP " + ipAddressArray[i].toString() + " used for more than one equipment. Already registered: " + moidList.get(0) + ", Failed: "+ networkElementResource.getRID());
                    }
                }
            }
            // The aliases read are returned so the constructor passes them to initIpTable.
            return ipAddressArray;
        } catch (RelationNotFoundException e) {
            // Each caught exception returns whatever the array held at that moment: null before
            // the alias table was read, or a partly filled array if it failed mid-loop.
            log.error("IPAccessHelperImpl - RelationNotFoundException", e);
            return ipAddressArray;
        } catch (OperationException e) {
            log.error("IPAccessHelperImpl - Unable to read IPs from database", e);
            return ipAddressArray;
        } catch (MBeanException e) {
            log.error("IPAccessHelperImpl - MBeanException", e);
            return ipAddressArray;
        }
    }

    /**
     * Stop trigger for this equipment.
     */
    protected void stopPolling() {
        try {
			// Removes the trigger named triggerName in jobGroup from the shared scheduler; a
			// SchedulerException is logged at info and not rethrown.
			boolean removeOK=sched.unscheduleJob(triggerName, jobGroup);
			if (log.isDebugEnabled()) {
			    log.debug("Running ip unnumbered, stop polling " + networkElementResource.getMainIp());
			    log.debug("Deleted trigger: "+ removeOK);
            }
        } catch (SchedulerException e) {
            log.info("Error deleting poll job", e);
        }
    }

    /**
     * Initiate history of pingstatistics for each IP address and register them as IP aliases.
     */
    private void initIpTable(IPAddress[] ipArray) {
        // Clears instead of reallocating so that ipAccessData and the poll job keep seeing the
        // same map.
        pingStats.clear();
        for (int i=0; i<ipArray.length; i++) {
            // Every address starts with an empty history of PINGRECORDS slots.
            IPResponseTimes ipResponseTimes = new IPResponseTimes(PINGRECORDS);
            pingStats.put(ipArray[i].toString(), ipResponseTimes);
            networkElementResource.addIpAlias(ipArray[i].toString());
            if(log.isDebugEnabled()){
                log.debug("Added ip alias at startup: " + ipArray[i].toString());
            }
        }
    }

    /**
     * Handle incoming pingReports and store to pingStatistics, use pingreports purely read-only
     *
     * @param pingReport PingReport containing a pingrecord for a specific IP
     */
    public synchronized void handlePingReport(PingReport pingReport) {
        // Only addresses already in pingStats are recorded; a report for any other address is
        // dropped.
        IPResponseTimes iprt = pingStats.get(pingReport.getIp());
        if (iprt == null){
            if(log.isDebugEnabled()){
                log.debug("Received pingReport from unknown ip: " + pingReport.getIp());
            }
            return;
        }
        if (pingReport.isConnected()) {
            iprt.setConnected(true);
            iprt.add(pingReport.getResponseTime());
        } else {
            // A disconnected report discards the whole history, so averages restart from empty
            // once the address answers again.
            iprt = new IPResponseTimes(PINGRECORDS);
            iprt.setConnected(false);
            pingStats.put(pingReport.getIp(), iprt);
            if(log.isDebugEnabled()){
                log.debug("Received pingreport NOT CONNECTED: " + pingReport.getIp());
            }
        }
    }

    public String[] getAllIPs() {
        // Copies the current keys into a new array in the map's iteration order; later map changes
        // do not alter it.
        Set<String> allIPs = pingStats.keySet();
        Object[] all = allIPs.toArray();
        String[] allIPArray = new String[all.length];
        for (int i=0; i<all.length; i++) {
            allIPArray[i] = (String)all[i];
        }
        return allIPArray;
    }

    public Vector<String> getConnectedIPs() {
        Set<Map.Entry<String, IPResponseTimes>> allIPs = pingStats.entrySet();
        Iterator<Map.Entry<String, IPResponseTimes>> iterator = allIPs.iterator();
        Vector<String> connectedIPs = new Vector<String>(allIPs.size());
        while (iterator.hasNext()) {
            Map.Entry<String, IPResponseTimes> entry = iterator.next();
            String ip = entry.getKey();
            IPResponseTimes iprt = entry.getValue();
            // Entries with a null history are skipped rather than treated as disconnected.
            if (iprt != null && iprt.getConnected()) {
                connectedIPs.add(ip);
            }
        }
        return connectedIPs;
    }

    public boolean getConnected(String ip) {
        // Expects an address already in pingStats, put there by initIpTable or the constructor.
        IPResponseTimes iprt = pingStats.get(ip);
        return iprt.getConnected();
    }

    public void setConnected(String ip, boolean connected) {
        IPResponseTimes iprt = pingStats.get(ip);
        iprt.setConnected(connected);
    }

    /**
     * Runs a poll job for this equipment immediately on the calling thread.
     */
    public void forceIpPolling() {
        // Empty JobDetail and a fresh SimpleTrigger form just enough of a Quartz context for
        // execute to run synchronously here.
        JobDetail jobDetail = new JobDetail();
		// A separate job on the same pingStats, so its results are shared while the running
		// ipPollJob is left untouched.
		IPPollJob tempIpPollJob = new IPPollJob(networkElementResource, pingStats);
		final TriggerFiredBundle tfb = new TriggerFiredBundle(jobDetail, new SimpleTrigger(), null, false, null, null, null, null);
		JobExecutionContext jec = new JobExecutionContext(sched, tfb, tempIpPollJob);
		try {
			tempIpPollJob.execute(jec);
		} catch (JobExecutionException e) {
			log.error("forceIpPolling caught JobExecutionException", e);
		}
    }

    public Boolean isRecommendedInterface(String ip) {
        try{
            // This call also updates the recommendation history in ipAccessData as a side effect.
            String recommendedInterface = getRecommendedInterface();
            if(recommendedInterface != null){
                if (recommendedInterface.equals(ip)) {
                    return Boolean.TRUE;
                } else{
                    return Boolean.FALSE;
                }
            }else{
                return Boolean.FALSE;
            }
        }catch (Exception e){
            log.error("isRecommendedInterface caught exception", e);
            return Boolean.FALSE;
        }
    }

    public String getRecommendedInterface() {
        String result = null;
        if (accessPlugin != null) {
            // A non-null plugin answer is returned at once and leaves recommendedIP and the
            // ipAccessData history unchanged.
            result = accessPlugin.getRecommendedIP(ipAccessData);
            if (result != null) {
                return result;
            }
        }
        String ip;
        Collection k = pingStats.keySet();
        // Keys and values come from the same map and advance together, so each ip is paired with
        // its own history.
        Iterator<String> keyIterator = k.iterator();
        Collection v = pingStats.values();
        Iterator<IPResponseTimes> valueIterator = v.iterator();
        IPResponseTimes element;

        if (k.size() > 0) {
            long minResponseTime = Long.MAX_VALUE;
            while (valueIterator.hasNext()) {
                ip= keyIterator.next();
                element= valueIterator.next();
                // Example: A connected with average 40, B connected with average 25, C
                // disconnected; A sets the minimum to 40, then B lowers it to 25, so B is chosen.
                // A negative average never qualifies.
                if (
                        element.getConnected()
                        && element.getAvgResponseTime() < minResponseTime
                        && element.getAvgResponseTime() >= 0L) {

                    minResponseTime = element.getAvgResponseTime();
                    recommendedIP = ip;
                }
            }
        }

        if(recommendedIP == null){
            // Reached only when recommendedIP was left null; then the first alias the element
            // reports is used.
            recommendedIP = networkElementResource.getIpAliases().iterator().next();
        }
        if(log.isDebugEnabled()){
            if(!recommendedIP.equals(ipAccessData.getLastRecommendedIP())){
                log.debug(this + " changed recommended ip from "+ipAccessData.getLastRecommendedIP() + " to " + recommendedIP);
            }

        }
        // The previous value shifts down before the new one is stored, so ipAccessData always
        // holds the last two choices.
        ipAccessData.setPreviousRecommendedIP(ipAccessData.getLastRecommendedIP()); // update history
        ipAccessData.setLastRecommendedIP(recommendedIP); // save to ipAccessData

        return recommendedIP;
    }

    public String getLastRecommendedInterface() {
        // Returns the stored value without recomputing; only a pass not answered by the plugin
        // updates it.
        return ipAccessData.getLastRecommendedIP();
    }


    // Direct access to pingreports
    public Long getLastResponseTime(String ip){
        try {
            IPResponseTimes iprt = pingStats.get(ip);
            // Reads index 0 of the history; an unknown address or an empty history ends in the
            // catch, which returns 0.
            return new Long(iprt.get(0));
        } catch (Exception e) {
            return new Long(0L);
        }
    }
    public Long getAvgResponseTime(String ip){
        try {
            IPResponseTimes iprt = pingStats.get(ip);
            // As with the other getters, any exception, including an unknown address, yields 0, so
            // 0 does not prove a measured value.
            return new Long(iprt.getAvgResponseTime());
        } catch (Exception e) {
            return new Long(0L);
        }
    }
    public Long getMaxResponseTime(String ip) {
        try {
            IPResponseTimes iprt = pingStats.get(ip);
            return new Long(iprt.getMaxResponseTime());
        } catch (Exception e) {
            return new Long(0L);
        }
    }
    public Long getMinResponseTime(String ip) {
        try {
            IPResponseTimes iprt = pingStats.get(ip);
            return new Long(iprt.getMinResponseTime());
        } catch (Exception e) {
            return new Long(0L);
        }
    }

    @Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Runs shutdown when the object is collected, in case it was not called explicitly.
		shutdown();
	}

	public void shutdown() {
		try{
			// Removes only this instance's job from the shared distributor type; the type itself
			// stays for other instances.
			DistributorThreadContainer.getInstance().removeTask(DISTRIBUTOR_TASKNAME, ipPollJob);
		}catch (Exception e){
			log.warn("Unable to delete poller job: ", e);
		}
	}
}
