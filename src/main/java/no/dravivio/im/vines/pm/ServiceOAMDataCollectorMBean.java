package no.dravivio.im.vines.pm;

import java.util.Map;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Mo;

/**
 * Management interface for reading Service OAM performance data from a node. The collect methods
 * return an empty attribute list when no single PM session matches the scope or when no data
 * exists. The vlanType parameter is part of each method's signature; MAComp rows are filtered on
 * PrimarySelector, the VLAN ID. getServiceOAMInstances returns entries keyed by the session index,
 * each holding the session's destination MEP together with the MEP, MAComp and MD details found
 * for it.
 */
public interface ServiceOAMDataCollectorMBean extends Mo {
    
    /**
     * Collects the latest PM history record of a PM session that matches the input scope
     * for Frame loss type.
     * 
     * @param mdLevel
     *            (int) MEG level on which the PM session measurements are taken
     * @param vlanId
     *            (int) VLAN ID of the MA on which the PM session is created
     * @param vlanType
     *            (int) VLAN type of the MA on which the PM session is created
     * @param direction
     *            (int) direction on which the PM session measurement is done
     * @param sourceMep
     *            (int) source MEP ID of the PM session
     * @param destMep
     *            (int) destination MEP ID of the PM session
     * @param slotNumber
     *            (int) physical slot number of the LTP that the PM session is created on
     * @param portNumber
     *            (int) physical sub-slot/port number of the LTP that the PM session is created on
     * @return an attribute list containing the program results
     */
    public AttributeList collectLatestLossData(int mdLevel, int vlanId, int vlanType, int direction, int sourceMep, int destMep, int slotNumber, int portNumber);
    
    /**
     * Retrieves the latest PM history record of a PM session that matches the input scope
     * for Frame Delay type.
     * 
     * @param mdLevel
     *            (int) MEG level on which the PM session measurements are taken
     * @param vlanId
     *            (int) VLAN ID of the MA on which the PM session is created
     * @param vlanType
     *            (int) VLAN type of the MA on which the PM session is created
     * @param direction
     *            (int) direction on which the PM session measurement is done
     * @param sourceMep
     *            (int) source MEP ID of the PM session
     * @param destMep
     *            (int) destination MEP ID of the PM session
     * @param slotNumber
     *            (int) physical slot number of the LTP that the PM session is created on
     * @param portNumber
     *            (int) physical sub-slot/port number of the LTP that the PM session is created on
     * @return an attribute list containing the program results
     */
    public AttributeList collectLatestDelayData(int mdLevel, int vlanId, int vlanType, int direction, int sourceMep, int destMep, int slotNumber, int portNumber);
    
    /**
     * Collects the instant measurement data for PM session that matches the input scope for Frame loss type.
     * 
     * @param mdLevel
     *            (int) MEG level on which the PM session measurements are taken
     * @param vlanId
     *          (int) VLAN ID of the MA on which the PM session is created
     * @param vlanType
     *            (int) VLAN type of the MA on which the PM session is created
     * @param direction
     *            (int) direction on which the PM session measurement is done
     * @param sourceMep
     *            (int) source MEP ID of the PM session
     * @param destMep
     *            (int) destination MEP ID of the PM session
     * @param slotNumber
     *            (int) physical slot number of the LTP that the PM session is created on
     * @param portNumber
     *            (int) physical sub-slot/port number of the LTP that the PM session is created on
     * @return an attribute list containing the program results
     */
    public AttributeList collectInstantLossData(int mdLevel, int vlanId, int vlanType, int direction, int sourceMep, int destMep, int slotNumber, int portNumber);
    
    /**
     * Retrieves the instant measurement data for PM session that matches the input scope for Instant Frame Delay type.
     * 
     * @param mdLevel
     *            (int) MEG level on which the PM session measurements are taken
     * @param vlanId
     *            (int) VLAN ID of the MA on which the PM session is created
     * @param vlanType
     *            (int) VLAN type of the MA on which the PM session is created
     * @param direction
     *            (int) direction on which the PM session measurement is done
     * @param sourceMep
     *            (int) source MEP ID of the PM session
     * @param destMep
     *            (int) destination MEP ID of the PM session
     * @param slotNumber
     *            (int) physical slot number of the LTP that the PM session is created on
     * @param portNumber
     *            (int) physical sub-slot/port number of the LTP that the PM session is created on
     * @return an attribute list containing the program results
     */
    public AttributeList collectInstantDelayData(int mdLevel, int vlanId, int vlanType, int direction, int sourceMep, int destMep, int slotNumber, int portNumber);

    /**
     * Retrieves all instances/PM sessions that have Valid records on the node
     * matching the input criteria
     * 
     * @param sort
     *            (String) type of the PM session. ENUM: FRAMELOSSHISTORY,
     *            FRAMEDELAYHISTORY, FRAMELOSSINSTANT, FRAMEDELAYINSTANT
     * @return a map of attribute list instances with the key pertaining to the
     *         scope of the PM session
     */
    public Map<String,AttributeList> getServiceOAMInstances(String sort);
    
    
}
