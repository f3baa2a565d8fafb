package no.dravivio.mgt.poll;

/**
 * Decleration of the service API for
 * managing and maintaining the attribute polling.
 *
 * All functionality for the polling is declared in this interface
 */
public interface AttributePollService {
    /**
     * Makes the registered listener able to listen to polled
     * attributes as defined in the subscription.
     * 
     * @param  subscriptionDetails The definition of the subscription
     * @param  listener The listener that will listen to this subscription
     * @throws NullPointerException If any of the parameters are null
     */
    void addSubscription(PollSubscriptionDetails subscriptionDetails,
                         PollListener listener);

    /**
     * Removes all subscriptions related to the listerner.
     *
     * All appropriate resources are cleaned up.
     * 
     * @param  listener The previous registered listener
     */
    void removeSubscription(PollListener listener);
}
