/*
 * Rack element of the layout that keeps its shelf layouts keyed by id and passes position, size
 * and render values to the AbstractLayoutElement constructor.
 */
package no.dravivio.im.vines.shelf.model;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public final class RackLayout extends AbstractLayoutElement {
  
  /**
   * Sorted by id, so getShelfLayouts returns shelves in id order.
   */
  private Map<String, ShelfLayout> shelves = new TreeMap<String, ShelfLayout>();

  public RackLayout(String id, String description, Integer xpos, Integer ypos, Integer rackWidth, Integer rackHeight, Boolean doRender) {
    super(id, description, xpos, ypos, rackWidth, rackHeight, doRender);
  }
  
  public void addShelfLayout(ShelfLayout shelfLayout) {
    // A shelf whose id is already present replaces the earlier one.
    shelves.put(shelfLayout.getId(), shelfLayout);
  }

  public Collection<ShelfLayout> getShelfLayouts() {
    return Collections.unmodifiableCollection(shelves.values());
  }
  
  /**
   * Returns null for an unknown id, which callers such as ManagedElementLayout.isSlotReadOnly do
   * not check.
   */
  public ShelfLayout getShelfLayout(String shelfId) {
    return shelves.get(shelfId);
  }
  
}
