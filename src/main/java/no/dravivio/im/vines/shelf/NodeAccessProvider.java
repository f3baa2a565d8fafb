/*
 * Package-private contract for reading a node's slot and equipment inventory and committing a list
 * of items to it.
 */
package no.dravivio.im.vines.shelf;

import java.util.List;

import no.dravivio.im.vines.shelf.model.EQPInventory;
import no.dravivio.im.vines.shelf.model.SlotInventory;

interface NodeAccessProvider {

  List<SlotInventory> getSlotInventory();

  List<EQPInventory> getEQPInventory();

  void commit(List<CommitItem> items);

}
