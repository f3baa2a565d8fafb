package no.dravivio.im.vines.shelf;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import no.dravivio.im.vines.shelf.model.EQPInventory;
import no.dravivio.im.vines.shelf.model.ShelfModel;

import org.junit.Test;

/**
 * The order in which the shelf's planned changes are committed to the node.
 */
public class CommitOrderTest {

    /** A node whose protection group is not in use, and stays so, needs no commit at all. */
    @Test
    public void unprotectedGroupLeftAsItIsNeedsNoCommit() {
        ModelDrivenShelfManager.ShelfInventory startPoint = new ModelDrivenShelfManager.ShelfInventory();
        startPoint.addEQPInventory(new EQPInventory(1, 3, 1));
        ModelDrivenShelfManager.ShelfInventory planned = new ModelDrivenShelfManager.ShelfInventory();
        planned.addEQPInventory(new EQPInventory(1, 3, 1));

        // Start point and plan hold the same equipment, so nothing differs to commit. The shelf
        // model is a bare mock that returns defaults.
        assertTrue(new CommitOrder().resolveOrder(mock(ShelfModel.class), startPoint, planned).isEmpty());
    }
}
