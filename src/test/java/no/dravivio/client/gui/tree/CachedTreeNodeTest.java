/*
 * Replaces the model's add to record whether it runs on the Swing event thread and to release a
 * latch once the child is added, and replaces the node's child query with one fixed slot. It then
 * expands the node from the test thread.
 */
package no.dravivio.client.gui.tree;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import no.dravivio.client.gui.AxxTree;

import org.junit.Test;

/**
 * Expanding a cached node queries its children in the background and adds them to the tree model
 * on the event thread.
 */
public class CachedTreeNodeTest {

    @Test
    public void childrenFoundInTheBackgroundAreAddedOnTheEventThread() throws Exception {
        final CountDownLatch added = new CountDownLatch(1);
        // A one-element array lets the anonymous class store the flag from another thread.
        final boolean[] onEventThread = new boolean[1];
        AxxTreeModel model = new AxxTreeModel() {
            public void add(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {
                // The thread is recorded when add is called, before the child is added.
                onEventThread[0] = SwingUtilities.isEventDispatchThread();
                super.add(parent, child);
                // Counting down after super.add means the latch is released only once the child is
                // in the model.
                added.countDown();
            }
        };
        CachedTreeNode node = new CachedTreeNode("Shelf") {
            protected AxxTreeNode[] queryChildren(AxxTree source) {
                return new AxxTreeNode[] {new AxxTreeNode("Slot 1")};
            }
        };
        ((DefaultMutableTreeNode) model.getRoot()).add(node);

        // Called on the test thread, not the event thread, with no tree as source.
        node.nodeExpanded(null, model);

        // False here means no child was added within 10 seconds.
        assertTrue(added.await(10, TimeUnit.SECONDS));
        assertTrue(onEventThread[0]);
    }
}
