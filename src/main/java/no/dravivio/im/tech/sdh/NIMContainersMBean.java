/*
 * Declares Mo operations that report whether a NIM exists or is allowed, and that create or delete
 * it.
 */
package no.dravivio.im.tech.sdh;

import no.dravivio.mgt.Mo;

public interface NIMContainersMBean extends Mo{
  
  public Boolean hasNIM();
  
  public Boolean canHaveNIM();
  
  public void createNim();

  public void deleteNim();
  
}
