/*
 * Answers Service OAM performance-monitoring queries by reading managed-object tables on the node
 * through the inherited resource iterators, fetching 500 entries per batch. createScope resolves
 * the caller's parameters to the index of one session-config row. It does this by intersecting
 * session-config, MEP, MAComp and MD rows, keeping a row only where another table's index parts
 * lead its index. History queries group the valid history records by leading index parts into
 * OAMData sets ordered by EndTime and return the newest record of the resolved key. Instant
 * queries build a MOID from a class number plus that key and read the listed attributes. Every
 * call re-reads the node, so nothing is cached between calls.
 */
package no.dravivio.im.vines.pm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.MoAttributeList;

/**
 * This MBean collects PM data by Service OAM. An instance retrieves data for
 * all PM session on a node based on the scope provided. It does that by
 * gathering configuration and history PM records and instant measurement data
 * and returning a matching latest record based on the scope provided.
 * 
 */
public class ServiceOAMDataCollector extends DefaultDynamicMBean implements ServiceOAMDataCollectorMBean {

    private static final Logger log = Logger.getLogger(ServiceOAMDataCollector.class);

    /**
     * Managed-object class names passed to resource.getIterator; the history and instant classes
     * select which measurement a public method works on.
     */
    private static final String CN_OAMPMSESSIONCONFIG = "no.dravivio.im.vines.serviceoam.OamPmSessionConfig";
    private static final String CN_HISTORYLMRECORD = "no.dravivio.im.vines.serviceoam.HistoryLMRecord";
    private static final String CN_HISTORYDMRECORD = "no.dravivio.im.vines.serviceoam.HistoryDMRecord";
    private static final String CN_INSTANTDMRESULT = "no.dravivio.im.vines.serviceoam.InstantDMResult";
    private static final String CN_INSTANTLMRESULT = "no.dravivio.im.vines.serviceoam.InstantLMResult";
    
    /**
     * Class numbers put in front of a session key, separated by ":", to form the index of an
     * instant-result MOID.
     */
    private static final String CID_INSTANTDMRESULT = "671";
    private static final String CID_INSTANTLMRESULT = "672";

    private static final String ATT_VALID = "Valid";
    private static final String ATT_DESTMEPID = "DestMepId";
    private static final String ATT_MEPID = "MepId";
    private static final String ATT_DIRECTION = "Direction";
    private static final String ATT_THEMEPPORT = "TheMepPort";
    private static final String ATT_VLANTYPE = "PrimarySelectorType";
    private static final String ATT_VLANID = "PrimarySelector";
    private static final String ATT_MDLEVEL = "MdLevel";
    private static final String ATT_ENDTIME = "EndTime";
    
    /**
     * Attributes read from an instant delay result in collectInstantDelayData; the loss list below
     * plays the same role for instant loss results.
     */
    private String[] delayMeasurementAttributes=new String[]{"StartTime", "EndTime", "AvgDelay", "MinDelay", "MaxDelay", "AvgDelayVariation", "MinDelayVariation", "MaxDelayVariation", "AvgForwardDelay", "MinForwardDelay", "MaxForwardDelay", "AvgForwardDelayVariation", "MinForwardDelayVariation", "MaxForwardDelayVariation", "AvgRevDelay", "MinRevDelay", "MaxRevDelay", "AvgRevDelayVariation", "MinRevDelayVariation", "MaxRevDelayVariation", "SentDMMNum", "ReceivedDMROkNum", "ReceivedDMRErrNum"};
    private String[] lossMeasurementAttributes= new String[]{"StartTime", "EndTime", "AvgForwardLossRatio", "MinForwardLossRatio", "MaxForwardLossRatio", "AvgRevLossRatio", "MinRevLossRatio", "MaxRevLossRatio", "NeOutFrameNum", "NeInFrameNum", "FeOutFrameNum", "FeInFrameNum", "SentLMMNum", "ReceivedLMROkNum", "ReceivedLMRErrNum"};
    

    /**
     * Constructor
     * 
     * @param info
     *            the info we need to construct any Mo that represents the node
     */
    public ServiceOAMDataCollector(MBeanInfo info) {
        super(info);
    }
    
    /**
     * @see no.dravivio.im.vines.pm.ServiceOAMDataCollectorMBean#collectLatestLossData(int, int, int, int, int, int,
     *      int, int)
     */
    @Override
    public AttributeList collectLatestLossData(int mdLevel, int vlanId, int vlanType, int direction, int sourceMep,
            int destMep, int slotNumber, int portNumber) {
        // Loss and delay history queries share one path and differ only in the history class that
        // is scanned.
        return collectLatestData(mdLevel, vlanId, vlanType, direction, sourceMep, destMep, slotNumber, portNumber, CN_OAMPMSESSIONCONFIG, CN_HISTORYLMRECORD);
    }

    /**
     * @see no.dravivio.im.vines.pm.ServiceOAMDataCollectorMBean#collectLatestDelayData(int, int, int, int,
     *      int, int, int, int)
     */
    @Override
    public AttributeList collectLatestDelayData(int mdLevel, int vlanId, int vlanType, int direction, int sourceMep,
            int destMep, int slotNumber, int portNumber) {
        return collectLatestData(mdLevel, vlanId, vlanType, direction, sourceMep, destMep, slotNumber, portNumber, CN_OAMPMSESSIONCONFIG, CN_HISTORYDMRECORD);
    }
    
    
    /**
     * @see no.dravivio.im.vines.pm.ServiceOAMDataCollectorMBean#collectInstantLossData(int, int, int, int, int, int,
     *      int, int)
     */
    @Override
    public AttributeList collectInstantLossData(int mdLevel, int vlanId, int vlanType, int direction, int sourceMep,
            int destMep, int slotNumber, int portNumber) {
        return collectInstantData(mdLevel, vlanId, vlanType, direction, sourceMep, destMep, slotNumber, portNumber, CN_OAMPMSESSIONCONFIG, CN_INSTANTLMRESULT, CID_INSTANTLMRESULT, lossMeasurementAttributes);
    }
    

    /**
     * @see no.dravivio.im.vines.pm.ServiceOAMDataCollectorMBean#collectInstantDelayData(int, int, int, int,
     *      int, int, int, int)
     */
    @Override
    public AttributeList collectInstantDelayData(int mdLevel, int vlanId, int vlanType, int direction, int sourceMep,
            int destMep, int slotNumber, int portNumber) {
        return collectInstantData(mdLevel, vlanId, vlanType, direction, sourceMep, destMep, slotNumber, portNumber, CN_OAMPMSESSIONCONFIG, CN_INSTANTDMRESULT,CID_INSTANTDMRESULT, delayMeasurementAttributes);
    }

    /**
     * @see no.dravivio.im.vines.pm.ServiceOAMDataCollectorMBean#getServiceOAMInstances(java.lang.String)
     */
    @Override
    public Map<String, AttributeList> getServiceOAMInstances(String sort) {
        // The match ignores case, so "framelosshistory" behaves like "FRAMELOSSHISTORY"; any other
        // value falls through to an empty map.
        if (sort.equalsIgnoreCase("FRAMELOSSHISTORY")) {
            return getHistoryInstancesWithFrameMeasurement(CN_HISTORYLMRECORD);
        } else if (sort.equalsIgnoreCase("FRAMEDELAYHISTORY")) {
            return getHistoryInstancesWithFrameMeasurement(CN_HISTORYDMRECORD);
        } else if (sort.equalsIgnoreCase("FRAMELOSSINSTANT")) {
            return getInstantInstancesWithFrameMeasurement(CN_INSTANTLMRESULT,CID_INSTANTLMRESULT);
        } else if (sort.equalsIgnoreCase("FRAMEDELAYINSTANT")) {
            return getInstantInstancesWithFrameMeasurement(CN_INSTANTDMRESULT, CID_INSTANTDMRESULT);
        }
        return new HashMap<String, AttributeList>();
    }

    
    
    private AttributeList collectLatestData(int mdLevel, int vlanId, int vlanType, int direction, int sourceMep,
            int destMep, int slotNumber, int portNumber, String measureClass, String historyClass) {
        
        // All valid history records of the class are grouped first, and only afterwards is the
        // scope resolved to the key used for the lookup.
        Map<String, OAMData> allData = collectAllHistoryDataFromNode(historyClass);
        String key = createScope(mdLevel, vlanId, vlanType, direction, sourceMep, destMep, slotNumber, portNumber, measureClass);
        // The scope string must equal a history key exactly; the "no such entry" result of
        // createScope or a session with no valid record yields null and an empty list.
        OAMData counters = allData.get(key);
        if(counters != null) {
            MoAttributeList latestRecord = counters.getLatestRecord();
            if(latestRecord != null) {
                return latestRecord.getAttributeList();
            }
        }
        // no data
        return new AttributeList();
    }

    /**
     * Returns the full index of the single session-config row that fits every criterion, or "no
     * such entry" when none or several fit. vlanType is accepted but takes no part in the filters.
     */
    private String createScope(int mdLevel, int vlanId, int vlanType, int direction, int sourceMep, int destMep,
            int slotNumber, int portNumber, String measureClass) {
        AttributeList measureClassAtts = new AttributeList();
        measureClassAtts.add(ATT_DESTMEPID, destMep);
        AttributeList macompAtts = new AttributeList();
        macompAtts.add(ATT_VLANID, vlanId);
        AttributeList mdAtts = new AttributeList();
        mdAtts.add(ATT_MDLEVEL, mdLevel);

            
        // Session rows are filtered on DestMepId alone; source MEP, port, VLAN and level are
        // enforced by intersecting with the other tables' index prefixes.
        List<String> matchingMeasures = matchingRows(measureClass, measureClassAtts, -1);
        List<String> matchingMeps     = matchingMeps(sourceMep, direction, slotNumber, portNumber);
        // MAComp keys keep only the index parts selected by 2, so they can act as a prefix of the
        // longer session indexes.
        List<String> matchingMAComps  = matchingRows("no.dravivio.im.vines.serviceoam.MAComp", macompAtts, 2); 
        List<String> matchingMDs     = matchingRows("no.dravivio.im.vines.serviceoam.MD", mdAtts, -1); 
        // Each pass keeps only the measures led by some row of the next table, so a session
        // survives only if a MEP, an MAComp and an MD all lead it; any empty list ends with no
        // match.
        matchingMeasures = removeNonMatching(matchingMeasures, matchingMeps);
        matchingMeasures = removeNonMatching(matchingMeasures, matchingMAComps);
        matchingMeasures = removeNonMatching(matchingMeasures, matchingMDs);
        // Several surviving sessions are logged and then treated as no match by the return below,
        // just as zero matches are.
        if(matchingMeasures.size() > 1) {
            log.error("Ambiguous result. More than one MEP matches the criteria");
        }
        return (matchingMeasures.size() == 1) ? matchingMeasures.get(0) : "no such entry";
    }

    
    /**
     * Matching is by whole leading index parts, and an empty scope list empties the result. A
     * measure is added at most once, even when several scopes are prefixes of it.
     */
    private List<String> removeNonMatching(List<String> measures, List<String> scopes) {
        List<String> matches = new ArrayList<String>();
        for (String measure : measures) {
            for (String scope : scopes) {
                if(startsWithIndexParts(measure, scope)) {
                    // this is a match
                    if(!matches.contains(measure)) {
                        // in order to preserve only the list of scope matches in the next iteration.
                        matches.add(measure);
                    }
                }
            }
        }
        return matches;
    }

    
    /**
     * Returns the index of every row whose attributes equal all filter values, compared as ints.
     * For example, filter {MdLevel=3} keeps only rows whose MdLevel is numerically 3. An empty
     * filter keeps every row.
     */
    private List<String> matchingRows(String imClass, AttributeList filter, int indexes) {
        List<String> rows = new ArrayList<String>();
        // The null arguments ask for every instance of the class, with all of its attributes.
        AxxIterator iter = resource.getIterator(imClass, null, null, null);
        
        while(iter.hasNext()) {
            // Rows arrive in batches of up to 500 until the iterator reports no more.
            Object[] nextN = iter.next_n(500);
            for (int i = 0; i < nextN.length; i++) {
                MoAttributeList nextEntry = (MoAttributeList)nextN[i];
                boolean match = true;
                Iterator<Attribute> filterEntries = filter.iterator();
                while(filterEntries.hasNext() && match) {
                    Attribute nextFilterEntry = filterEntries.next();
                    int expected = nextFilterEntry.getIntValue();
                    // The row's value is read as a Number so Integer, Long and similar types all
                    // compare by their int value.
                    int actual = ((Number)nextEntry.getValue(nextFilterEntry.getName())).intValue();
                    if(expected != actual) {
                        match = false;
                    }
                }
                // A positive indexes value trims the key to the index parts selected from 1 to
                // indexes, as MAComp uses with 2.
                if(match) {
                    // -1 means the whole index part
                    if(indexes == -1) {
                        rows.add(MOIDUtil.getIndexPart(nextEntry.getMOID()));
                    } else {
                        rows.add(MOIDUtil.getIndexPart(nextEntry.getMOID(), 1, indexes));
                    }
                    
                }
            }
        }
        return rows;
    }
    
    
    /**
     * Keeps the MEPs whose id and direction match, and whose port reference points at the
     * requested slot and port, returning their full index parts.
     */
    private List<String> matchingMeps(int sourceMep, int direction, int slotNumber, int portNumber) {
        List<String> rows = new ArrayList<String>();
        AxxIterator iter = resource.getIterator("no.dravivio.im.vines.serviceoam.MEP", null, null, null);
        while(iter.hasNext()) {
            Object[] nextN = iter.next_n(500);
            for (int i = 0; i < nextN.length; i++) {
                MoAttributeList nextEntry = (MoAttributeList)nextN[i];
                // A missing MepId or Direction reads as -999, so such a MEP can only match a
                // caller who passes -999.
                int mepId = nextEntry.getIntegerValue(ATT_MEPID, -999);
                int mepDirection = nextEntry.getIntegerValue(ATT_DIRECTION, -999);
                if(sourceMep == mepId && direction == mepDirection) {
                    MOID ethPort = (MOID)nextEntry.getValue(ATT_THEMEPPORT);
                    // The slot and port are parsed from index positions 1 and 2 of the MEP's port
                    // MOID.
                    int actualSlot = MOIDUtil.parseIntIndexAt(ethPort, 1);
                    int actualPort = MOIDUtil.parseIntIndexAt(ethPort, 2);
                    if(slotNumber == actualSlot && portNumber == actualPort) {
                        rows.add(MOIDUtil.getIndexPart(nextEntry.getMOID()));
                    }
                }
            }
        }
        return rows;
    }
    /**
     * Groups the valid history records of one class by the index-part key of their MOID and
     * returns key to OAMData. An OAMData is created only together with its first record, so no
     * stored set is empty.
     */
    private Map<String, OAMData> collectAllHistoryDataFromNode(String pmClassname) {
        Map<String , OAMData> allData= new HashMap<String , OAMData>();
        AxxIterator iter = resource.getIterator(pmClassname, null, null, null);
        while(iter.hasNext()) {
            Object[] nextN = iter.next_n(500);
            for (int i = 0; i < nextN.length; i++) {
                MoAttributeList nextEntry = (MoAttributeList)nextN[i];
                // A record with Valid false or absent is skipped, and so it can never become the
                // latest record.
                Boolean valid = (Boolean)nextEntry.getValue(ATT_VALID);
                if(valid != null && valid.booleanValue()){
                    // The key is built from the MOID's index parts selected by 1 and 4;
                    // collectLatestData and getHistoryInstancesWithFrameMeasurement compare it for
                    // equality with session-config keys.
                    String key = MOIDUtil.getIndexPart(nextEntry.getMOID(), 1, 4);
                    OAMData portData = allData.get(key);
                    if(portData == null){
                       portData =  new OAMData();
                       allData.put(key, portData);
                    }
                    portData.addRecord(nextEntry);
                }
            }
        }
        return allData;
    }
    /**
     * Builds a map from each row's index key to a list of string attributes, renaming several of
     * them. TheMepPort becomes Slot and Port, PrimarySelectorType becomes ComponentType,
     * PrimarySelector becomes VlanId, MepId becomes SourceMepId and MdLevel becomes MegLevel. Rows
     * with equal keys overwrite one another, so the last one read wins.
     */
    private Map<String, AttributeList> getInstancesInformation(String className,String[] attributes,int index) {
        Map<String, AttributeList> configMap = new HashMap<String, AttributeList>();
        // Passing the attribute names asks the iterator only for those attributes.
        AxxIterator instances = resource.getIterator(className, null, null, attributes);
        while(instances.hasNext()) {
            Object[] nextN = instances.next_n(500);
            for (int i = 0; i < nextN.length; i++) {
                MoAttributeList nextEntry = (MoAttributeList)nextN[i];
                // The index argument is passed as the upper bound of the selected index parts, -1
                // for most tables and 2 for MAComp, as in matchingRows.
                String key = MOIDUtil.getIndexPart(nextEntry.getMOID(), 1, index);
                AttributeList attributesList = new AttributeList();
                for(int j=0;j<attributes.length;j++){
                    // Names are compared ignoring case, and the other attributes keep their own
                    // name with the value's toString form.
                    if(attributes[j].equalsIgnoreCase(ATT_THEMEPPORT)){
                        attributesList.add("Slot", MOIDUtil.getIndexPart((MOID)nextEntry.getValue(ATT_THEMEPPORT), 1, 1));
                        attributesList.add("Port", MOIDUtil.getIndexPart((MOID)nextEntry.getValue(ATT_THEMEPPORT), 2, 2));
                    }
                    else if(attributes[j].equalsIgnoreCase(ATT_VLANTYPE)){
                        attributesList.add("ComponentType", nextEntry.getValue(attributes[j]).toString());
                    }
                    else if(attributes[j].equalsIgnoreCase(ATT_VLANID)){
                        attributesList.add("VlanId", nextEntry.getValue(attributes[j]).toString());
                    }
                    else if(attributes[j].equalsIgnoreCase(ATT_MEPID)){
                        attributesList.add("SourceMepId", nextEntry.getValue(attributes[j]).toString());
                    }
                    else if(attributes[j].equalsIgnoreCase(ATT_MDLEVEL)){
                        attributesList.add("MegLevel", nextEntry.getValue(attributes[j]).toString());
                    }
                    else{
                        attributesList.add(attributes[j], nextEntry.getValue(attributes[j]).toString());
                    }
                }
                configMap.put(key, attributesList);
            }
        }
        return configMap;
    }
    /**
     * Joins the session-config rows with the attributes of the MEP, MAComp and MD rows whose key
     * leads each session key. The result is one flat attribute list per session, holding
     * destination MEP, slot, port, direction, source MEP, VLAN data and level.
     */
    private Map<String, AttributeList> getPotentialInstances(){
        Map<String, AttributeList> oamPmSessionConfig = getInstancesInformation(CN_OAMPMSESSIONCONFIG,new String[]{ATT_DESTMEPID},-1);
        Map<String, AttributeList> mep = getInstancesInformation("no.dravivio.im.vines.serviceoam.MEP",new String[]{ATT_THEMEPPORT,ATT_DIRECTION,ATT_MEPID},-1);
        Map<String, AttributeList> maComp = getInstancesInformation("no.dravivio.im.vines.serviceoam.MAComp",new String[]{ATT_VLANTYPE,ATT_VLANID},2);
        Map<String, AttributeList> md = getInstancesInformation("no.dravivio.im.vines.serviceoam.MD",new String[]{ATT_MDLEVEL},-1);
        for(String key:oamPmSessionConfig.keySet()){
            // Related rows are joined by the MEP, MAComp and MD keys that are whole leading index
            // parts of the session key.
            String mepKey = findPrefixKey(mep, key);
            if(mepKey != null){
                // addAll writes into the session's own list in oamPmSessionConfig, which
                // getInstancesInformation created fresh for this call.
                oamPmSessionConfig.get(key).addAll(mep.get(mepKey));
            }
            String maCompKey = findPrefixKey(maComp, key);
            if(maCompKey != null){
                oamPmSessionConfig.get(key).addAll(maComp.get(maCompKey));
            }
            String mdKey = findPrefixKey(md, key);
            if(mdKey != null){
                oamPmSessionConfig.get(key).addAll(md.get(mdKey));
            }
        }
        return oamPmSessionConfig;
    }
    /**
     * Returns the first key in the map's iteration order that leads key by whole index parts, or
     * null when none does. If several keys qualify, HashMap order decides which one is used.
     */
    private static String findPrefixKey(Map<String, AttributeList> map, String key) {
        for (String prefix : map.keySet()) {
            if (startsWithIndexParts(key, prefix)) {
                return prefix;
            }
        }
        return null;
    }
    /**
     * Whether prefix is the whole of index or whole leading index parts of it, that is, followed
     * in index by nothing or by a character that is neither letter nor digit.
     */
    private static boolean startsWithIndexParts(String index, String prefix) {
        // For example, index "1.2.3" with prefix "1.2" passes because '.' follows the prefix.
        // Index "1.23" with prefix "1.2" fails because '3' follows, so 1.2 never claims 1.23.
        return index.startsWith(prefix) && (index.length() == prefix.length()
                || !Character.isLetterOrDigit(index.charAt(prefix.length())));
    }
    /**
     * Lists the sessions that have at least one valid record of the history class, mapped to their
     * joined attributes; each session appears once however many records it has.
     */
    private Map<String, AttributeList> getHistoryInstancesWithFrameMeasurement(String className){
        Map<String, AttributeList> result = new HashMap<String, AttributeList>();
        Map<String, AttributeList> potentialInstances = getPotentialInstances();
        AxxIterator instancesFilter = resource.getIterator(className, null, null, null);
        while(instancesFilter.hasNext()) {
            Object[] nextN = instancesFilter.next_n(500);
            for (int i = 0; i < nextN.length; i++) {
                MoAttributeList nextEntry = (MoAttributeList)nextN[i];
                Boolean valid = (Boolean)nextEntry.getValue(ATT_VALID);
                if(valid != null && valid.booleanValue()){
                    // The record key has to equal a session-config key exactly; prefix matching is
                    // not used here.
                    String key = MOIDUtil.getIndexPart(nextEntry.getMOID(), 1, 4);
                    if(potentialInstances.containsKey(key)){
                        result.put(key, potentialInstances.get(key));
                    }
                }
            }
        }
        return result;
    }
    /**
     * Lists the sessions for which an instant result of the given class answers with a non-null
     * EndTime.
     */
    private Map<String, AttributeList> getInstantInstancesWithFrameMeasurement(String className,String classNumber){
        Map<String, AttributeList> result = new HashMap<String, AttributeList>();
        Map<String, AttributeList> potentialInstances = getPotentialInstances();
        for(String key:potentialInstances.keySet()){
            // The instant result is addressed by class number, ":" and the session key, for
            // example "671:" followed by the session index for a delay result.
            MOID moid = new MOID(className, classNumber + ":" + key, resource.getRID());
            String endTime = (String) resource.getAttribute(moid, ATT_ENDTIME);
            if(endTime != null){
                result.put(key, potentialInstances.get(key));
            }
        }
        return result;
    }
    /**
     * Resolves the scope and then reads the requested attributes from the instant-result instance
     * at that session's index. A sentinel scope, or an instance the node does not know, gives an
     * empty list.
     */
    private AttributeList collectInstantData(int mdLevel, int vlanId, int vlanType, int direction, int sourceMep, int destMep,
            int slotNumber, int portNumber, String measureClass, String className, String classNumber, String[] attributesArray) {
        String key = createScope(mdLevel, vlanId, vlanType, direction, sourceMep, destMep, slotNumber, portNumber, measureClass);
        // equals compares string content, so the sentinel returned by createScope is caught here
        // even though this is a new String object.
        if(new String("no such entry").equals(key)){
            return new AttributeList();
        }
        MOID moid = new MOID(className, classNumber + ":" + key, resource.getRID());
        try {
            // InstanceNotFoundException is logged at info level and answered with an empty list
            // rather than passed to the caller.
            return resource.getAttributes(moid, attributesArray);
        } catch (InstanceNotFoundException e) {
            log.info("could not find instant serviceOAM PM data for '"+moid.toString()+"'.");
            return new AttributeList();
        }
    }

    /**
     * A wrapper for the Service OAM PM history records returned from the node.
     * Each wrapped object gets added to a set sorted by interval end time.
     * 
     */
    private final class OAMData {

        /**
         * EndTime is parsed with DATE_FORMAT; both records in a comparison must carry it as a
         * String in that pattern.
         */
        private static final String ATT_INTERVALENDTIME = "EndTime";
        private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

        /**
         * Ordered by parsed EndTime, so last() is the newest interval. A record that compares as 0
         * with one already in the set is not added. That happens when the EndTime values are equal
         * or a parse fails.
         */
        SortedSet<MoAttributeList> sortByDate = new TreeSet<MoAttributeList>(new Comparator<MoAttributeList>() {

            @Override
            public int compare(MoAttributeList o1, MoAttributeList o2) {
                // A new formatter is made on each compare, so no SimpleDateFormat instance is
                // shared between comparisons.
                SimpleDateFormat fmt = new SimpleDateFormat(DATE_FORMAT);

                try {
                    String d1Str = (String) o1.getValue(ATT_INTERVALENDTIME);
                    String d2Str = (String) o2.getValue(ATT_INTERVALENDTIME);
                    Date d1 = fmt.parse(d1Str);
                    Date d2 = fmt.parse(d2Str);
                    return d1.compareTo(d2);
                } catch (ParseException e) {
                    log.error("Service OAM PM entry with invalid end time: \no1: \n" + o1.toColumnString() + "o2: \n"
                            + o2.toColumnString());
                }

                // Reached only after a ParseException. Both records are then treated as equal, so
                // the TreeSet keeps the one already present.
                return 0;
            }
        });

        public MoAttributeList getLatestRecord() {
            // last() throws on an empty set, which is why records are added before any lookup and
            // the sets are filled only in collectAllHistoryDataFromNode.
            return sortByDate.last();
        }

        /**
         * Adding goes through the comparator above, so an entry whose EndTime equals a stored one
         * is dropped.
         */
        public void addRecord(MoAttributeList nextEntry) {
            sortByDate.add(nextEntry);

        }
    }
}
