/*
 * Declares Mo operations that create an MPLS tunnel, returning its MOID, and delete one by MOID.
 */
package no.dravivio.im.tech.mpls;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.Mo;

public interface MplsTunnelManagerMBean extends Mo{

   public MOID createMplsTunnel();
   
   public void deleteMplsTunnel(MOID tunnel);
   
}
