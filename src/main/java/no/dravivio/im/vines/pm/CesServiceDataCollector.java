package no.dravivio.im.vines.pm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.MoAttributeList;

/**
 * Collects CES performance data for cesIwf instances by scanning and reading history and current
 * PM objects.
 */
public class CesServiceDataCollector extends DefaultDynamicMBean implements CesServiceDataCollectorMBean {

    private static final long serialVersionUID = -2190428134701095695L;

    private static Logger log = Logger.getLogger(CesServiceDataCollector.class);

    private static final String ATT_ENDTIME = "EndTime";
    private static final String ATT_VALID = "Valid";

    private static final String CN_CESPM15MINHISTORYDATA = "no.dravivio.im.vines.ces.CesPm15MinHistoryData";
    private static final String CN_CESPM24HOURSHISTORYDATA = "no.dravivio.im.vines.ces.CesPm24HoursHistoryData";
    private static final String CN_CESPM15MINCURRENTDATA = "no.dravivio.im.vines.ces.CesPm15MinCurrentData";
    private static final String CN_CESPM24HOURSCURRENTDATA = "no.dravivio.im.vines.ces.CesPm24HoursCurrentData";

    private static final String CID_CESPM15MINHISTORYDATA = "635";
    private static final String CID_CESPM24HOURSHISTORYDATA = "637";
    private static final String CID_CESPM15MINCURRENTDATA = "634";
    private static final String CID_CESPM24HOURSCURRENTDATA = "636";

    // Index position of latest PM data collections
    private static final int LATEST_PM_INDEX = 1;



    /**
     * Attributes read from history objects; Valid and EndTime are included because they are
     * checked after the read.
     */
    private String[] CesPmData = {"TransmittedFrames", "TransmittedOctets",
            "ReceivedFrames", "ReceivedOctets", "LostFrames", "PktsReordered",
            "JitterBufferUnderruns", "JitterBufferOverruns",
            "MisorderDrops", "MalformedPkts", "TdmES", "TdmSES",
            "TdmUAS", "TdmFC", "Interval", ATT_VALID, ATT_ENDTIME};

    /**
     * Current data objects are read without Interval, Valid and EndTime.
     */
    private String[] cesPmCurrentData = {"TransmittedFrames", "TransmittedOctets",
            "ReceivedFrames", "ReceivedOctets", "LostFrames", "PktsReordered",
            "JitterBufferUnderruns", "JitterBufferOverruns",
            "MisorderDrops", "MalformedPkts", "TdmES", "TdmSES",
            "TdmUAS", "TdmFC"};


    /**
     * Constructor for CesServiceDataCollector.
     * @param info MBeanInfo
     */
    public CesServiceDataCollector(MBeanInfo info) {
        super(info);
    }

    /**
     * Returns all latest 15 minute PM data for each cesiwf inside all cesPwe services.
     * @see no.dravivio.im.vines.pm.CesServiceDataCollectorMBean#getLatestCESPM15MinData(MOID)
     */
    public Map<MOID, AttributeList> getLatestCESPM15MinData(MOID cesService) {
        return getLatestCESPMData(cesService, CN_CESPM15MINHISTORYDATA);
    }



    /**
     * Returns all latest 24 hours PM data for each cesiwf inside all cesPwe services.
     * @see no.dravivio.im.vines.pm.CesServiceDataCollectorMBean#getLatestCESPM24HrData(MOID)
     */
    public Map<MOID, AttributeList> getLatestCESPM24HrData(MOID cesService) {
        return getLatestCESPMData(cesService, CN_CESPM24HOURSHISTORYDATA);
    }


    /**
     * Get latest history 15 / 24hrs PM data for each cesiwf inside all cesPwe services; for each
     * cesiwf the valid row with the latest end time wins.
     * @param cesService MOID
     * @param historyClassName String
     * @return map from cesiwf MOID to its latest PM data
     */
    private Map<MOID, AttributeList> getLatestCESPMData(MOID cesService, String historyClassName) {

        Map<MOID, AttributeList> cesPMData = new HashMap<MOID, AttributeList>();

        // Only history rows whose index prefix matches a cesIwf of this service are kept.
        Map<String, MoAttributeList> cesIwfMap = getCesIwfList(cesService);

        AxxIterator iter = resource.getIterator(historyClassName, null, null, null);

        // Execute as long as we have data
        while (iter.hasNext()) {
            // Objects are fetched in batches of 500 to bound each round trip.
            Object nextN[] = iter.next_n(500);

            // Run trough all history objects
            for (int i = 0; i < nextN.length; i++) {
                MoAttributeList nextEntry = (MoAttributeList) nextN[i];

                // Set alias part there we are not interested in the index
                String key = MOIDUtil.getIndexPart(nextEntry.getMOID(), 1, 3);

                // Get valid (if not there the data are not good enough for anything)
                Boolean valid = (Boolean)nextEntry.getValue(ATT_VALID);

                MoAttributeList cesIwf = cesIwfMap.get(key);

                // Rows with a missing or false Valid flag are dropped.
                if ((valid != null) && valid && (cesIwf != null)) {
                    // Get end time for current postition
                    Date endTime = (Date) nextEntry.getValue(ATT_ENDTIME);
                    // Get the key for this instance (use it for the cesiwf elements or it wont't be unique)
                    MOID cesIwfMOID = cesIwf.getMOID();
                    // Get a current entry (if any)
                    AttributeList lastPmData = cesPMData.get(cesIwfMOID);

                    // Rows without an end time are skipped, so the stored entry always has one for
                    // the comparison below.
                    if (endTime != null) {
                        // check if we already have an entry for this cesiwf
                        if (lastPmData != null) {
                            Date lastPMEndTime = (Date) lastPmData.getValue(ATT_ENDTIME);
                            // Only update if entry is later than current
                            if (lastPMEndTime.compareTo(endTime) < 0)
                                cesPMData.put(cesIwfMOID, nextEntry.getAttributeList());
                        } else
                            cesPMData.put(cesIwfMOID, nextEntry.getAttributeList());

                    }
                }
            }
        }


        return cesPMData;
    }


    /**
     * Returns 15 minute current PM data for the cesiwf.
     * @see no.dravivio.im.vines.pm.CesServiceDataCollectorMBean#getCesIwfCESPM15MinCurrentData(MOID)
     */
    public AttributeList getCesIwfCESPM15MinCurrentData(MOID cesIwf) {

        return getCesIwfCESPMCurrentData(cesIwf, CN_CESPM15MINCURRENTDATA, CID_CESPM15MINCURRENTDATA);
    }



    /**
     * Returns 24 Hours current PM data for the cesiwf. 
     * @see no.dravivio.im.vines.pm.CesServiceDataCollectorMBean#getCesIwfCESPM24HrCurrentData(MOID)
     */
    public AttributeList getCesIwfCESPM24HrCurrentData(MOID cesIwf) {

        return getCesIwfCESPMCurrentData(cesIwf, CN_CESPM24HOURSCURRENTDATA, CID_CESPM24HOURSCURRENTDATA);
    }


    /**
     * @param cesIwf MOID
     * @param currentClassName String
     * @param currentClassNumber String
     * @return AttributeList
     */
    private AttributeList getCesIwfCESPMCurrentData(MOID cesIwf, String currentClassName, String currentClassNumber) {

        // Get ces iwf index
        String cesIwfIndex = MOIDUtil.getIndexPart(cesIwf, 1, 3);

        // Build a new MOID
        MOID cesIwfPM15Min = new MOID(currentClassName, currentClassNumber + ":" + cesIwfIndex, cesIwf.getResourceId());

        try {
            // Return the data
            return resource.getAttributes(cesIwfPM15Min, cesPmCurrentData);
        } catch (InstanceNotFoundException e) {
            log.info("could not find current ces PM data for cesiwf '" + cesIwf.toString() + "'.");
        }

        // Return empty data if not found
        return new AttributeList(0);
    }

    /**
     * Returns a list of all cesIwf inside a cesPwe service with a mapping on the cesIwf index key.
     * @param cesService MOID
     * @return Map<String, MoAttributeList> containing all cesIwf indexed by the index value, empty if none was found
     */
    private Map<String, MoAttributeList> getCesIwfList(MOID cesService) {

        // Note: this listing is indexed on the serivce index
        String index = MOIDUtil.getIndexPart(cesService);

        // A map where all the cesIwf are stored
        Map<String, MoAttributeList> cesIwfMap = new HashMap<String, MoAttributeList>();

        // Get CesIwf iterator
        AxxIterator iter = resource.getIterator("no.dravivio.im.vines.ces.CesIwf", null, null, new String[0]);

        // Execute as long as we have data
        while (iter.hasNext()) {
            Object nextN[] = iter.next_n(500);

            // Run trough all cesIwf objects
            for (int i = 0; i < nextN.length; i++) {
                MoAttributeList nextEntry = (MoAttributeList) nextN[i];

                // Set alias part there we are not interested in the index
                String key = MOIDUtil.getIndexPart(nextEntry.getMOID(), 1, 2);

                // Store it if we are interested
                if (index.equals(key)) {
                    // Set the entry (if not we go to the next one)
                    String cesIwfKey = MOIDUtil.getIndexPart(nextEntry.getMOID(), 1, 3);
                    // Keys are the first three index positions; a duplicate key keeps the last
                    // entry seen.
                    cesIwfMap.put(cesIwfKey, nextEntry);
                }
            }
        }

        // Return the data structure with no entries if we dont have any elements
        return cesIwfMap;
    }

    /**
     * Get latest 15 min PM data for a single cesiwf.
     * @see no.dravivio.im.vines.pm.CesServiceDataCollectorMBean#getCesIwfLatestCESPM15MinData(MOID)
     */
    public AttributeList getCesIwfLatestCESPM15MinData(MOID cesIwf) {
        return getCesIwfLatestCESPMData(cesIwf, CN_CESPM15MINHISTORYDATA, CID_CESPM15MINHISTORYDATA);
    }


    /**
     * Get latest 24 hours PM data for a single cesiwf.
     * @see no.dravivio.im.vines.pm.CesServiceDataCollectorMBean#getCesIwfLatestCESPM24HrData(MOID)
     */
    public AttributeList getCesIwfLatestCESPM24HrData(MOID cesIwf) {
        return getCesIwfLatestCESPMData(cesIwf, CN_CESPM24HOURSHISTORYDATA, CID_CESPM24HOURSHISTORYDATA);
    }


    /**
     * Get latest history 15 / 24hrs PM data for a single cesiwf.
     * @param cesIwf MOID
     * @param historyClassName String
     * @param class_id String
     * @return AttributeList with latest data, empty list if no data was found
     */
    private AttributeList getCesIwfLatestCESPMData(MOID cesIwf, String historyClassName, String class_id) {
        AttributeList pmData = null;

        // Get ces iwf index
        String cesIwfIndex = MOIDUtil.getIndexPart(cesIwf, 1, 3);

        // Build a new MOID
        MOID cesIwfPM15Min = new MOID(historyClassName, class_id + ":" + cesIwfIndex + "." + LATEST_PM_INDEX, cesIwf.getResourceId());

        try {
            pmData = resource.getAttributes(cesIwfPM15Min, CesPmData);

            if (pmData != null) {
                Boolean valid = (Boolean)pmData.getValue(ATT_VALID);

                // Data flagged invalid is treated as if no data was found.
                if ((valid != null) && valid)
                    return pmData;
            }
        } catch (InstanceNotFoundException e) {
            log.info("could not find latest ces PM data for cesiwf '" + cesIwf.toString() + "'.");
        }

        // Return empty data if not found
        return new AttributeList(0);
    }


    /**
     * Returns instance numbers for the specified class (max 3 position).
     * @see no.dravivio.im.vines.pm.CesServiceDataCollectorMBean#getCesServiceInstances(String)
     */
    public List<String> getCesServiceInstances(String cesIwf) {
        List<String> cesIwfList = new ArrayList<String>();

        // Only the class name CESIWF, in any case, is served; any other name yields an empty list.
        if (cesIwf.equalsIgnoreCase("CESIWF")) {

            // Get CesIwf iterator
            AxxIterator iter = resource.getIterator("no.dravivio.im.vines.ces.CesIwf", null, null, new String[0]);

            // Execute as long as we have data
            while (iter.hasNext()) {
                Object nextN[] = iter.next_n(500);

                // Run trough all cesIwf objects
                for (int i = 0; i < nextN.length; i++) {
                    MoAttributeList nextEntry = (MoAttributeList) nextN[i];

                    // Add the instance index
                    cesIwfList.add(MOIDUtil.getIndexPart(nextEntry.getMOID(),1, 3));
                }

            }
        }

        return cesIwfList;

    }

}
