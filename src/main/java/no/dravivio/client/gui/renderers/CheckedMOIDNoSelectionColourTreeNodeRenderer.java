package no.dravivio.client.gui.renderers;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTree;

import no.dravivio.client.gui.tree.CheckedMOIDTreeNode;

/**
 * Check tree renderer whose colours do not change when a node is selected.
 */
public class CheckedMOIDNoSelectionColourTreeNodeRenderer extends CheckedMOIDTreeNodeRenderer {

	/**
	 * Initialize the Renderer
	 */
	public CheckedMOIDNoSelectionColourTreeNodeRenderer() {
		// A fixed preferred size gives every row the same width and height.
		setPreferredSize(new java.awt.Dimension(300, 13));
	}

	/**
	 * Configure the renderer
	 * 
	 * @param tree - the tree that contains the node
	 * @param value - the node to be rendered
	 * @param isSelected - whether the node is selected or not
	 * @param expanded - whether the node is expanded
	 * @param leaf - whether the node is leaf or not
	 * @param row
	 * @param hasFocus - whether the tree has the focus
	 * @return renderer
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value,
	boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

		if (value instanceof CheckedMOIDTreeNode) {
			super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);
			// Both branches of these conditions give the same colour, so selected and unselected
			// nodes look alike.
			renderer.setForeground(isSelected ? FG : FG);
			renderer.setBackground(isSelected ? BG : BG);
		}

		return this;
	}
}
