package no.dravivio.client.appl.nl;

import no.dravivio.mgt.notification.NotificationFilter;

/**
 * Contract used by FilterToolbar to call operations on implementors of this interface
 */
public interface IFilterOperations {

   /**
    * Applies the filter; null clears it.
    */
   public void setFilter(NotificationFilter filter);

}
