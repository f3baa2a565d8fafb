package no.dravivio.client.gui.renderers;

import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeCellRenderer;

import no.dravivio.client.gui.table.GUIMOIDRenderer;
import no.dravivio.client.gui.tree.CheckedMOIDTreeNode;

/**
 * Tree renderer that shows a check box next to a MOID node.
 */
public class CheckedMOIDTreeNodeRenderer extends AbstractBooleanRenderer implements TreeCellRenderer {

	/** Renderer */
	protected GUIMOIDRenderer renderer = (GUIMOIDRenderer)getComponent();

	/**
	 * Initialize the Renderer
	 */
	public CheckedMOIDTreeNodeRenderer() {
		super(new GUIMOIDRenderer());
		renderer.setBorder(new EmptyBorder(1, 1, 1, 1));
		check.setFocusable(false);
		setFocusable(false);
		setRequestFocusEnabled(false);
		check.setRequestFocusEnabled(false);
		check.setDisabledColor(SystemColor.control);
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

		// Values of any other type return the component unchanged, still showing the previous
		// node's state.
		if (value instanceof CheckedMOIDTreeNode) {
			CheckedMOIDTreeNode node = (CheckedMOIDTreeNode)value;
			renderer.setMOID(node.getMOID());
			// The check box is enabled only when both the tree and the node are enabled.
			boolean enabled = tree.isEnabled() && node.isEnabled();
			check.setSelected(node.isSelected());
			renderer.setForeground(isSelected ? SELFG : FG);
			renderer.setBackground(isSelected ? SELBG : BG);
			check.setEnabled(enabled);
			// Revalidates the component so that its layout follows the new MOID text.
			renderer.invalidate();
			renderer.revalidate();
		}

		return this;
	}
}
