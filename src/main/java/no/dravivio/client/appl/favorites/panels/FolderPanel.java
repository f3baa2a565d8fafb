/*
 * Edits a bookmark folder's name and is the base for the bookmark editor. getComponent lazily
 * builds a backdrop panel with a grid-bag layout, a name row at row 0 and a stretching filler at
 * row 99, all wrapped in a scroll pane. pageWillBecomeVisible binds the panel to a tree node and
 * its item, and each keystroke in the name field goes through commitName to the item, the node and
 * the model. setModel and getComponent must both run before the page is shown or edited, because
 * the fields and the model are used without null checks.
 */
package no.dravivio.client.appl.favorites.panels;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import no.dravivio.client.appl.favorites.FavoritesTreeModel;
import no.dravivio.client.appl.favorites.treenodes.FolderTreeNode;
import no.dravivio.client.gui.AxxBackdropPanel;
import no.dravivio.client.gui.AxxSpace;
import no.dravivio.client.gui.AxxTextField;
import no.dravivio.client.gui.bookmark.IBookmark;
import no.dravivio.client.gui.template.PanelAdapter;
import no.dravivio.client.gui.tree.AxxTreeNode;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.resource.ResourceService;

public class FolderPanel extends PanelAdapter {
	
	/**
	 * These are pixel insets: MARGIN for the outer edges and SPACE for the gap between a label and
	 * its field. They are shared with BookmarkPanel, and they are static and not final.
	 */
	public static int MARGIN = 10;
	public static int SPACE = 5;
	
	protected AxxBackdropPanel panel;
	protected AxxTextField name;
	protected JScrollPane scrollPane;
	protected FavoritesTreeModel model;
	protected AxxTreeNode node;
	/**
	 * Typed as the interface; BookmarkPanel casts it to Bookmark.
	 */
	protected IBookmark bookmarkItem;
	
	public Component getComponent() {
		if (panel == null) {
			panel = new AxxBackdropPanel(ResourceService.getInstance().getImage("backdrops/Folder.gif"));
			panel.setLayout(new GridBagLayout());
			panel.setBackground(UIManager.getColor("Table.background"));
			panel.setOpaque(true);
	
			JLabel nameLabel = new JLabel("Name");
			name = new AxxTextField();
				
			panel.add(nameLabel,
				  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				  					     GridBagConstraints.EAST, GridBagConstraints.NONE,
								         new Insets(MARGIN, MARGIN, 0, SPACE), 0, 0));
			panel.add(name,
				  new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				    					 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
								         new Insets(MARGIN, 0, 0, MARGIN), 0, 0));

			// The filler at row 99 takes all extra height with weighty 1.0, which keeps the rows
			// above it packed at the top.
			panel.add(new AxxSpace(),
				  new GridBagConstraints(1, 99, 1, 1, 1.0, 1.0,
				    					 GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
								         new Insets(MARGIN, MARGIN, 0, 0), 0, 0));
			
			scrollPane = new JScrollPane(panel);
			
			name.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent e) {
					// The commit is deferred so that getText already includes the typed character.
					ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
						public void run() {
							commitName();
							model.setEdited(true);
						}
					});
				}
			});  
		}

		return scrollPane;
	}
	
	/**
	 * Writes the text of the name field to the bookmark, the node and the model, in that order.
	 */
	protected void commitName() {
		String label = name.getText();
		bookmarkItem.setName(label);
		node.setLabel(label);
		model.setNodeLabel(node, label);
	}
	
	public void pageWillBecomeVisible(Object source) {
		// The source must be a FolderTreeNode, or the cast on the next line throws.
		node = (AxxTreeNode)source;
		bookmarkItem = ((FolderTreeNode)node).getFolder();
		
		name.setText(bookmarkItem.getName());
	}	
	
	public void setModel(FavoritesTreeModel model) {
		this.model = model;
	}
	
}
