/*
 * Groups a list of slot geometries under one mode name, which must not be null, and hands the list
 * out as a read-only view.
 */
package no.dravivio.im.vines.shelf.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Slot geometry for mode EQP_ST16 and EQP_ST12_C.
 * 
 */
public class Multislots {

  private String mode;

  private List<MultislotsGeometry> geometries = new ArrayList<MultislotsGeometry>();

  public Multislots(String mode) {
    if (mode == null)
      throw new NullPointerException("Parameter mode cannot be null");
    this.mode = mode;
  }

  public String getModeName() {
    return mode;
  }

  public List<MultislotsGeometry> getGeometries() {
    return Collections.unmodifiableList(geometries);
  }

  /**
   * Geometries stay in the order added, and duplicates are kept.
   */
  public void addGeometry(MultislotsGeometry geometry) {
    geometries.add( geometry );
  }
}
