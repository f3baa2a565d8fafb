/*
 * Callbacks told when an Ne MOID is added or removed.
 */
package no.dravivio.client.util;

import no.dravivio.mgt.MOID;

public interface NeListener
{
  public void addNe(MOID ne);
  public void removeNe(MOID ne);
}
