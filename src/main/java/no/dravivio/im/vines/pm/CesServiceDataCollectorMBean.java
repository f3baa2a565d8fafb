package no.dravivio.im.vines.pm;

import java.util.List;
import java.util.Map;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * Management interface for CES performance data; the map methods key results on the cesIwf MOID.
 */
public interface CesServiceDataCollectorMBean {

    /**
     * Returns all latest 15 minute PM data for each cesiwf inside all cesPwe services.
     * @param cesService The ces service to collect data for.
     * @return Map<MOID, AttributeList> with latest data collection element, cesIwf MOID used as key
     */
    Map<MOID, AttributeList> getLatestCESPM15MinData(MOID cesService);

    /**
     * Returns all latest 24 hours PM data for each cesiwf inside all cesPwe services.
     * @param cesService The ces service to collect data for.
     * @return Map<MOID, AttributeList> with latest data collection element, cesIwf MOID used as key
     */
    Map<MOID, AttributeList> getLatestCESPM24HrData(MOID cesService);

    /**
     * Get latest 15 min PM data for a single cesiwf.
     * @param cesIwf CesIwf MOID to collect data for.
     * @return AttributeList with data, empty if no data was found.
     */
    AttributeList getCesIwfLatestCESPM15MinData(MOID cesIwf);

    /**
     * Get latest 24 hours PM data for a single cesiwf.
     * @param cesIwf CesIwf MOID to collect data for.
     * @return AttributeList with data, empty if no data was found.
     */
    AttributeList getCesIwfLatestCESPM24HrData(MOID cesIwf);

    /**
     * Returns 15 min current PM data for the cesiwf.
     * @param cesIwf CesIwf MOID to collect data for.
     * @return AttributeList with data, empty if no data was found.
     */
    AttributeList getCesIwfCESPM15MinCurrentData(MOID cesIwf);

    /**
     * Returns 24 Hours current PM data for the cesiwf.
     * @param cesIwf CesIwf MOID to collect data for.
     * @return AttributeList with data, empty if no data was found.
     */
    AttributeList getCesIwfCESPM24HrCurrentData(MOID cesIwf);

    /**
     * Returns instance numbers for the specified class (max 3 positions).
     * @param cesIwfClass String with class name to return instances for (only CESIWF is supported)
     * @return List<String> with instance numbers, empty list if no items was found
     */
    List<String> getCesServiceInstances(String cesIwfClass);
}
