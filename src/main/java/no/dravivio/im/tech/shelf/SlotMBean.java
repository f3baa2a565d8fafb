/*
 * Declares Mo getters for a slot's number and for its expected mode and installed module as
 * AxxEnum values.
 */
package no.dravivio.im.tech.shelf;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.Mo;

public interface SlotMBean extends Mo {

  public Integer getSlotNumber();

  public AxxEnum getExpectedMode();
      
  public AxxEnum getInstalledModule();
}
