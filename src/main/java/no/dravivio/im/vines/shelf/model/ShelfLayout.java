/*
 * Shelf element of the layout that keeps its slot layouts keyed by id and passes position, size
 * and render values to the AbstractLayoutElement constructor.
 */
package no.dravivio.im.vines.shelf.model;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public final class ShelfLayout extends AbstractLayoutElement {
  
  /**
   * Sorted by id, so getSlotLayouts returns slots in id order.
   */
  private Map<String, SlotLayout> slots = new TreeMap<String, SlotLayout>();

  public ShelfLayout(String id, String description, Integer xpos, Integer ypos, Integer shelfWidth, Integer shelfHeight, Boolean doRender) {
    super(id, description, xpos, ypos, shelfWidth, shelfHeight, doRender);
  }
  
  public void addSlotLayout(SlotLayout slotLayout) {
    // A slot whose id is already present replaces the earlier one.
    slots.put(slotLayout.getId(), slotLayout);
  }

  public Collection<SlotLayout> getSlotLayouts() {
    return Collections.unmodifiableCollection(slots.values());
  }
  
  /**
   * Returns null for an unknown slot id, which ManagedElementLayout.isSlotReadOnly dereferences
   * without a check.
   */
  public SlotLayout getSlotLayout(String slotId) {
    return slots.get(slotId);
  }
  
}
