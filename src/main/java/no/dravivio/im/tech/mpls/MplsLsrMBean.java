/*
 * Declares Mo operations that create or delete an XC, each returning a MOID.
 */
package no.dravivio.im.tech.mpls;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.Mo;

public interface MplsLsrMBean extends Mo 
{
      public MOID createMplsXC();
          
      public MOID deleteMplsXC();

}
