package no.dravivio.client.gui.tree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.tree.TreeNode;

/**
 * Carries dragged tree nodes to a drop target in the same program.
 */
public class TreeNodeTransferable implements Transferable {

    /** Flavor of an array of tree nodes */
    public static final DataFlavor NODE_FLAVOR = new DataFlavor(TreeNode[].class, "Tree nodes");

    private static final DataFlavor[] flavors = {NODE_FLAVOR};

    private TreeNode[] nodes;

    public TreeNodeTransferable(TreeNode[] nodes) {
        this.nodes = nodes;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return NODE_FLAVOR.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return nodes;
    }
}
