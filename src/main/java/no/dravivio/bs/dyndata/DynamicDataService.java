package no.dravivio.bs.dyndata;

import no.dravivio.common.as.BaseService;

/**
 * DynamicDataService is used to acquire Dynamic Data described
 * by no.dravivio MBeans and Relations in an efficient and easy way.
 * The service subscribes to DataSource objects consisting of
 * AttributeValueSource and AlarmNotificationSource.
 *
 * The DynamicData functionality is used when displaying Dynamic data within
 * the topology-views.
 *
 */
public interface DynamicDataService extends no.dravivio.common.as.BaseService
{

  /**
   * Adds a new subscription from a listener on the server side.
   * If the id of the subscription is null, it will be assigned an
   * id. Anything submitted will be returned.
   *
   * @param listener DynamicDataListener
   * @param sub DataSubscription
   *
   * @return SubscriptionId
   */
  public String addSubscription(DynamicDataListener listener,
                                DataSubscription sub);

  /**
   * Removes a subscription on the server side. If the subscriptionId
   * refers to a non-existing subscription, nothing will happen.
   *
   * @param subscriptionId SusbcriptionId
   */
  public void removeSubscription(String subscriptionId);

  /**
   * Gets a unique subscriptionId from the service.
   * 
   * @return A unique subscription Id.
   */
  public String getUniqueSubscriptionId();
  
}
