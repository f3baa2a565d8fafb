package no.dravivio.mgt.poll;

/**
 * Interface from which all registered
 * poll listeners must implement. The callback method will be called
 * automatically when the result from polling an attribute is available.<br>
 */
public interface PollListener {

    /**
     * Called automatically when the polling of attributes has been 
     * completed. The parameter will contain the union result for all polled
     * entries in the current polling job
     *
     * @param pollResult The result from the polled attributes with the specified
     *                   subscriptionId
     */
    public void handlePollResult(PollResultReport pollResult);
}
