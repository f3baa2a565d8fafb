/*
 * Declares Mo operations that create a pseudowire, returning its MOID, and delete one by MOID.
 */
package no.dravivio.im.tech.pseudowire;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.Mo;

public interface PWE3MBean extends Mo {

  public MOID createPseudowire();
  
  public void deletePseudowire(MOID pseudowire);
  
}
