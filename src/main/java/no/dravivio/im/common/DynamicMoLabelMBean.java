/*
 * Managed-object interface that adds a label lookup for a MOID and a reinit operation on top of
 * Mo.
 */
package no.dravivio.im.common;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.Mo;

public interface DynamicMoLabelMBean extends Mo {

  public String resolveMoLabel(final MOID moid);
  public void reinit();

}
