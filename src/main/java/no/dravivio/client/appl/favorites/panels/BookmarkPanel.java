/*
 * Edits one bookmark by extending the folder editor's name row with address, icon and description
 * rows, and writes each change into the bookmark held by the current tree node while marking the
 * tree model edited. getComponent builds the widgets once and must run before
 * pageWillBecomeVisible, which loads the fields from a BookmarkTreeNode. Key presses are committed
 * through the invoke-later processor, so the field's text is read after the key event and already
 * holds the typed character. Dragging an object path from the management tree onto the panel or
 * any of its labels fills in both the name and the address.
 */
package no.dravivio.client.appl.favorites.panels;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

import no.dravivio.client.appl.dbbrowser.file.DBbrowserTextfield;
import no.dravivio.client.appl.favorites.treenodes.BookmarkTreeNode;
import no.dravivio.client.appl.mgttree.MOIDTransferable;
import no.dravivio.client.gui.AxxBrowseTextfield;
import no.dravivio.client.gui.AxxTextField;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.gui.bookmark.Bookmark;
import no.dravivio.client.lang.CommonConstants;
import no.dravivio.common.Env;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceService;

public class BookmarkPanel extends FolderPanel implements CommonConstants {
	
	/**
	 * The browse field is rooted at the icons resource directory, and setIcon strips that
	 * directory from its text.
	 */
	private AxxBrowseTextfield icon;
	private AxxTextField address;
	private AxxTextField description;
	
	/**
	 * One listener instance is shared by the four drop targets created at the end of getComponent.
	 */
	DropTargetListener dropListener = new DropTargetListener() {
	  	public void dragEnter(DropTargetDragEvent dtde) {
	  	}
	  	
	  	public void dragExit(DropTargetEvent dte) {
	  	}
	  	
		public void dragOver(DropTargetDragEvent dtde) {
			DataFlavor[] flavors = dtde.getCurrentDataFlavors();
			boolean supported = false;
			// The drag is kept if any offered flavor is the path flavor, and is rejected
			// otherwise.
			for (int i = 0; i < flavors.length; i++) {
				if (flavors[i] == MOIDTransferable.pathFlavor) {
					supported = true;
				}
			}
			if (!supported) {
				dtde.rejectDrag();
			}
		}

		public void drop(DropTargetDropEvent event) {
			Transferable trans = event.getTransferable();
			// The drop is accepted as a copy before its data is read.
			event.acceptDrop(DnDConstants.ACTION_COPY);
			try {
				MOIDPath path = (MOIDPath)trans.getTransferData(MOIDTransferable.pathFlavor);
				name.setText(path.getLast().getObjectId().toString());
				address.setText("object://" + path.toString());
				// The bookmark receives the dropped name and address at once, since the fields
				// may never be typed in afterwards.
				commitName();
				((Bookmark)bookmarkItem).setAddress(new Address(address.getText()));
				model.setEdited(true);
			} catch (Throwable t) {
			}
			// This also runs after a failure inside the try block, because that failure is
			// swallowed, so the drop is always reported complete.
			event.dropComplete(true);
		}
		
		public void dropActionChanged(DropTargetDragEvent dtde) {
		}

	};	
	
	public Component getComponent() {
		if (panel == null) {
			// Builds the panel, the name row at row 0, the filler at row 99 and the scroll pane;
			// this must run first because the panel is used below.
			super.getComponent();
			panel.setBackdropImage(ResourceService.getInstance().getImage("backdrops/Bookmark.gif"));
			JLabel iconLabel = new JLabel(TranslationManager.getInstance().getString("$ICON"));
			icon = new DBbrowserTextfield(Env.getInstance().getString("resources.icons"));
			icon.setUseRelativePath(true);
			JLabel addrLabel = new JLabel(TranslationManager.getInstance().getString("$ADDRESS"));
			address = new AxxTextField();
			JLabel descLabel = new JLabel(TranslationManager.getInstance().getString("$DESCRIPTION"));
			description = new AxxTextField();

			// Rows 1 to 3 follow the name row: labels sit right-aligned in column 0, and fields
			// stretch in column 1 with weightx 1.0, staying above the superclass filler at row 99.
			panel.add(addrLabel,
				  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				  					     GridBagConstraints.EAST, GridBagConstraints.NONE,
								         new Insets(SPACE, MARGIN, 0, SPACE), 0, 0));
			panel.add(address,
				  new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				    					 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
								         new Insets(SPACE, 0, 0, MARGIN), 0, 0));

			panel.add(iconLabel,
				  new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				  					     GridBagConstraints.EAST, GridBagConstraints.NONE,
								         new Insets(SPACE, MARGIN, 0, SPACE), 0, 0));
			panel.add(icon,
				  new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
				    					 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
								         new Insets(SPACE, 0, 0, MARGIN), 0, 0));

			panel.add(descLabel,
				  new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				  					     GridBagConstraints.EAST, GridBagConstraints.NONE,
								         new Insets(SPACE, MARGIN, 0, SPACE), 0, 0));
			panel.add(description,
				  new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
				    					 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
								         new Insets(SPACE, 0, 0, MARGIN), 0, 0));
			
			// Both a browse action and typing lead to setIcon, so the icon is committed either
			// way.
			icon.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setIcon(icon.getText());
				}
			});
			
			icon.getTextField().addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent e) {
					ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
						public void run() {						
							setIcon(icon.getText());
						}
					});
				}
			});
			
			// As the description, the address is committed on every key typed and marks the model
			// edited, so it is kept when the page is left or saved while the field has focus.
			address.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent e) {
					ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
						public void run() {
							((Bookmark)bookmarkItem).setAddress(new Address(address.getText()));
							model.setEdited(true);
						}
					});
				}
			});
			
			description.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent e) {
					ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
						public void run() {
							((Bookmark)bookmarkItem).setDescription(description.getText());
							model.setEdited(true);
						}
					});
				}
			});
			
			// The panel and the three labels all get the same listener, so a path dropped on any
			// of them fills in the name and address.
			new DropTarget(panel, DnDConstants.ACTION_COPY_OR_MOVE, dropListener, true);
			new DropTarget(iconLabel, DnDConstants.ACTION_COPY_OR_MOVE, dropListener, true);
			new DropTarget(addrLabel, DnDConstants.ACTION_COPY_OR_MOVE, dropListener, true);
			new DropTarget(descLabel, DnDConstants.ACTION_COPY_OR_MOVE, dropListener, true);
		}

		return scrollPane;
	}
	
	/**
	 * Replaces the superclass version without calling it; source must be a BookmarkTreeNode, and
	 * getComponent must already have run so that the fields exist.
	 */
	public void pageWillBecomeVisible(Object source) {
		node = (BookmarkTreeNode)source;
		bookmarkItem = ((BookmarkTreeNode)node).getBookmark();
		
		name.setText(bookmarkItem.getName());
		icon.setText(bookmarkItem.getIconName());
		// A bookmark with no address is shown as an empty field.
		address.setText(((Bookmark)bookmarkItem).getAddress() != null ? ((Bookmark)bookmarkItem).getAddress().toString() : "");
		description.setText(((Bookmark)bookmarkItem).getDescription());
	}
	
	/**
	 * Empty or null text clears the icon to null. With an icons directory "icons", the text
	 * "icons/star.gif" becomes "star.gif" in both the bookmark and the field, while text without
	 * that prefix is stored as typed.
	 */
	private void setIcon(String iconName) {
		if (iconName != null && !iconName.equals("")) {
			String dir = Env.getInstance().getString("resources.icons");
			if (iconName.startsWith(dir + "/")) {
				iconName = iconName.substring(dir.length() + 1);
				icon.setText(iconName);
			}
		}
		else {
			iconName = null;
		}
		((Bookmark)bookmarkItem).setIcon(iconName);
		// The name is passed unchanged, so only the model's label update for this node runs after
		// the icon change.
		model.setNodeLabel(node, bookmarkItem.getName());
		model.setEdited(true);
	}

}
