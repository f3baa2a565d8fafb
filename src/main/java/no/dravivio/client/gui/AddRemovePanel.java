/*
 * Places two trees side by side with Add and Remove buttons between them, for moving entries from
 * a source tree to a target tree. Each tree has its own hidden root node and DefaultTreeModel.
 * addFromNode appends values under the source root, and pressing Add moves the selected source
 * node under the target root. One renderer can be set on both trees, and the titles above the
 * trees can be changed or hidden.
 */
package no.dravivio.client.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class AddRemovePanel extends JPanel {
	JTree fromTree = new JTree();
	JTree toTree = new JTree();
	AxxScrollPane fromScroll = new AxxScrollPane(fromTree);
	AxxScrollPane toScroll = new AxxScrollPane(toTree);
	JButton addButton = new JButton("Add >>");
	JButton removeButton = new JButton("<< Remove");
	JLabel fromLabel = new JLabel("From:");
	JLabel toLabel = new JLabel("To:");

	DefaultMutableTreeNode fromRoot = new DefaultMutableTreeNode("from");
	DefaultMutableTreeNode toRoot = new DefaultMutableTreeNode("to");
	DefaultTreeModel fromModel = new DefaultTreeModel(fromRoot);
	DefaultTreeModel toModel = new DefaultTreeModel(toRoot);
	
	public AddRemovePanel() {
		setLayout(new GridBagLayout());
		add(fromLabel, new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(5,5,0,5),0,0));
		add(toLabel, new GridBagConstraints(2,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(5,5,0,5),0,0));
		// Both scroll panes span rows 1 and 2 and split the spare width evenly, with weight .5
		// each. In column 1, Add is anchored to the bottom of row 1 and Remove to the top of row
		// 2, so the two buttons meet in the middle.
		add(fromScroll, new GridBagConstraints(0,1,1,2,.5,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,5,5,5),0,0));
		add(addButton, new GridBagConstraints(1,1,1,1,0,.5,GridBagConstraints.SOUTH,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		add(removeButton, new GridBagConstraints(1,2,1,1,0,.5,GridBagConstraints.NORTH,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		add(toScroll, new GridBagConstraints(2,1,1,2,.5,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,5,5,5),0,0));

		fromTree.setModel(fromModel);
		toTree.setModel(toModel);
		// The roots are hidden, so the added values appear as top-level entries.
		fromTree.setRootVisible(false);
		toTree.setRootVisible(false);
		
		// Both buttons get the wider of the two preferred widths, with Add's height, as their
		// preferred and minimum size. This keeps them equally wide and stops the layout from
		// shrinking them.
		int ah = (int)addButton.getPreferredSize().getHeight();
		int aw = (int)addButton.getPreferredSize().getWidth();
		int rw = (int)removeButton.getPreferredSize().getWidth();
		Dimension dim;
		if (aw > rw) {
			dim = new Dimension(aw,ah);
		} else {
			dim = new Dimension(rw,ah);
		}
		addButton.setPreferredSize(dim);
		addButton.setMinimumSize(dim);
		removeButton.setPreferredSize(dim);
		removeButton.setMinimumSize(dim);
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addPressed();
			}
		});
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removePressed();
			}
		});
	}
	
	public void setTitles(String fromTitle, String toTitle) {
		fromLabel.setText(fromTitle);
		toLabel.setText(toTitle);
	}
	
	public void setShowTitles(boolean showTitles) {
		fromLabel.setVisible(showTitles);
		toLabel.setVisible(showTitles);
	}

	/**
	 * Takes the selected node, with any children it has, out of its parent in the source tree and
	 * appends it under the target root. Each model is then told that its changed subtree was
	 * restructured, so both trees redraw. Without a selection, nothing happens.
	 */
	private void addPressed() {
		TreePath sel = fromTree.getSelectionPath();
		if (sel!=null) {
			DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)sel.getLastPathComponent();
			TreePath parentPath = sel.getParentPath();
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)parentPath.getLastPathComponent();
			parentNode.remove(selNode);
			toRoot.add(selNode);
			fromModel.nodeStructureChanged(parentNode);
			toModel.nodeStructureChanged(toRoot);
		}
	}
	
	private void removePressed() {
		
	}

	/**
	 * Wraps the value in a new node at the end of the source root and refreshes the source tree.
	 */
	public void addFromNode(Object fromNode) {
		fromRoot.add(new DefaultMutableTreeNode(fromNode));
		fromModel.nodeStructureChanged(fromRoot);
	}
	
	public void addFromNode(Object parentNode, Object fromNode) {
		
	}

	public void setToNodes(ArrayList selection) {
		
	}
	
	public void resetSelection() {
		
	}
	
	public ArrayList getToSelection() {
		return null;
	}
	
	/**
	 * The same renderer instance draws the cells of both trees.
	 */
	public void setRenderer(TreeCellRenderer renderer) {
		fromTree.setCellRenderer(renderer);
		toTree.setCellRenderer(renderer);
	}

}
