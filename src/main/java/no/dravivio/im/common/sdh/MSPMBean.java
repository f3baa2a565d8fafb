package no.dravivio.im.common.sdh;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.ElapsedTime;
import no.dravivio.mgt.Mo;

/**
 * SDH MSP mbean interface.
 */
public interface MSPMBean extends Mo {

    /**
     * @return the slot of the working interface.
     */
    Integer getWorkingSlot();

    /**
     * @return the port of the working interface.
     */
    Integer getWorkingPort();

    /**
     * @return the slot of the protection interface.
     */
    Integer getProtectionSlot();

    /**
     * @return the port of the protection interface.
     */
    Integer getProtectionPort();

    /**
     * @return whether the MSP is enabled.
     */
    AxxEnum getEnabled();
    
    /**
     * @param enabled new value for the enabled status.
     */
    void setEnabled(AxxEnum enabled);

    /**
     * @return the MSP status.
     */
    AxxEnum getStatus();

    /**
     * @return the MSP mode
     */
    AxxEnum getMode();

    /**
     * @param mode new MSP mode.
     */
    void setMode(AxxEnum mode);

    /**
     * @return the MSP type of operation.
     */
    AxxEnum getOperationType();

    /**
     * @param type the operation type to set.
     */
    void setOperationType(AxxEnum type);

    /**
     * @return the WTR timer value.
     */
    Integer getWtrTime();

    /**
     * @param wtr the WTR time.
     */
    void setWtrTime(Integer wtr);

    /**
     * @return the local request status.
     */
    AxxEnum getLocalRequest();

    /**
     * @return the local request channel
     */
    AxxEnum getLocalRequestChannel();

    /**
     * @return the remote request status.
     */
    AxxEnum getRemoteRequest();

    /**
     * @return the remote request channel
     */
    AxxEnum getRemoteRequestChannel();

    /**
     * @return current manual switch command
     */
    AxxEnum getMspCommand();

    /**
     * Performs a manual switch command.
     * @param cmd the switch command to perform.
     */
    void setMspCommand(AxxEnum cmd);
    
    /**
     * @return the number of switches to protection interface.
     */
    Long getSwitchCount();

    /**
     * @return the total amount of time the traffic has been sent on protection.
     */
    Long getSwitchDuration();
    
    /**
     * @return the elapsed time since MSP has been enabled.
     */
    ElapsedTime getTimeSinceMSPEnabled();

    /**
     * Remove the MSP.
     */
	void deleteMSP();
}
