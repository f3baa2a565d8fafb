/*
 * Holds the grid size and render flag for drawing a network element, plus its racks keyed by id.
 * Racks hold shelves and shelves hold slots, and isSlotReadOnly walks that rack, shelf and slot
 * chain to answer a single slot's read-only flag.
 */
package no.dravivio.im.vines.shelf.model;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds information that are likely only relevant for the graphical representation
 * of a network element.
 * 
 *
 */
public final class ManagedElementLayout implements Serializable {
  
  private static final long serialVersionUID = 8443291298415705219L;
  
  private int width = 0;
  private int height = 0;
  private boolean doRender = true;
  /**
   * A TreeMap keeps racks sorted by id, so getRackLayouts returns them in id order.
   */
  private Map<String, RackLayout> racks = new TreeMap<String, RackLayout>();

  public ManagedElementLayout( int gridWidth, int gridHeight, boolean doRender ) {
    this.width = gridWidth;
    this.height = gridHeight;
    this.doRender = doRender;
  }

  public int getGridWidth() {
    return width;
  }
  
  public int getGridHeight() {
    return height;
  }
  
  public boolean doRender() {
    return doRender;
  }
  
  public void addRackLayout( RackLayout rack ) {
    // A rack whose id is already present replaces the earlier entry.
    racks.put(rack.getId(), rack);
  }

  public Collection<RackLayout> getRackLayouts() {
    return Collections.unmodifiableCollection( racks.values() );
  }

  /**
   * Every lookup step assumes its id exists: an unknown rack, shelf or slot id gives null, and the
   * next call throws NullPointerException.
   */
  public boolean isSlotReadOnly(String rackId, String shelfId, String slotId) {
    final RackLayout rackLayout = racks.get(rackId);
    final ShelfLayout shelfLayout = rackLayout.getShelfLayout(shelfId);
    final SlotLayout slotLayout = shelfLayout.getSlotLayout(slotId);
    return slotLayout.isReadOnly();
  }
  
}
