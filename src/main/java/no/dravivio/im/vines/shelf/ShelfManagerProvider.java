/*
 * Supplies a ShelfManager and a ShelfModel for a shelf.
 */
package no.dravivio.im.vines.shelf;

import no.dravivio.im.vines.shelf.model.ShelfModel;

public interface ShelfManagerProvider
{
   public ShelfManager getShelfManager();

   public ShelfModel getShelfModel();

}
