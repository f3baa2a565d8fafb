/*
 * Shows a stack of folder buttons with the selected folder's contents in a scroll pane below its
 * button, and lets the user pick one item in that folder. Folders are registered with addFolder,
 * but nothing appears until layoutAll rebuilds every child from the folders vector, selectedFolder
 * and selectedItem; most setters that change those indices call it again. Each Action item becomes
 * a toggle button whose clicks feed back through setSelectedItem, while a Component item replaces
 * the list as the scroll pane's view. The folder lookups by object or name search only as many
 * folders as there are child components, so they find nothing before the first layoutAll.
 */
package no.dravivio.client.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.ComponentUI;

import no.dravivio.client.gui.toolbar.ToggleToolbarButton;
import no.dravivio.client.util.GUIUtil;

/**
 * A simple user interface component that represents a set of tabs with
 * folders. Each folder uses a scrollpane and a <code>ButtonGroup</code>.
 * 
 */
public class ContentBar extends JPanel implements MouseListener {
	private static final long serialVersionUID = 1480738625658306017L;
	/**
	 * Shared by every item button when no custom button UI is set and the platform is older than
	 * XP.
	 */
	private static final Border BORDER = new ThinBevelBorder(0, SystemColor.controlLtHighlight, Color.black);

	/**
	 * Holds ContentFolder objects in display order; a folder's position is its index, which
	 * becomes its button's action command and is compared with selectedFolder.
	 */
	private Vector folders = new Vector();
	/**
	 * Index into folders; a value that matches no folder lays out only the folder buttons, with no
	 * scroll pane.
	 */
	private int selectedFolder = 0;
	/**
	 * Index into the current folder's item vector, counting Component items and disabled actions
	 * too; -1, from an unknown action, selects no button.
	 */
	private int selectedItem = 0;
	private GridBagLayout gridBagLayout = new GridBagLayout();
	protected AxxScrollPane scrollPane = new AxxScrollPane();
	private VerticalBar itemPanel = new VerticalBar();
	private AxxSpace space = new AxxSpace();
	protected boolean smallIcons = false;
	private DragGestureListener dragAndDrop;
	private ButtonGroup group = new ButtonGroup();
	private Border motifBorder = null;
	private ButtonUI customUI = null;
	private boolean showSelection;
	private boolean compact = false;

	/**
	 * Maps a clicked button back to its Action and rebuilds the bar with that action's index as
	 * the selection.
	 */
	private ActionListener selectionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			setSelectedItem(((AbstractButton) e.getSource()).getAction());
		}
	};
	
	/**
	 * Shows a button's border while the pointer is over it and hides it on exit unless the button
	 * is the selected one.
	 */
	private MouseListener mouseListener = new MouseAdapter() {
		public void mouseEntered(MouseEvent e) {
			((AbstractButton) e.getSource()).setBorderPainted(true);
		}
		
		public void mouseExited(MouseEvent e) {
			if (!((AbstractButton) e.getSource()).isSelected()) {
				((AbstractButton) e.getSource()).setBorderPainted(false);
			}
		}
	};

	public ContentBar() {
		this(true);
	}
	
	/**
	 * When showSelection is false no item button is drawn as selected, though selectedItem is
	 * still tracked.
	 */
	public ContentBar(boolean showSelection) {
		this.showSelection = showSelection;
		// Under a Motif look and feel, folder buttons get a thin bevel border with 4-pixel insets
		// instead of the default.
		if (UIManager.getLookAndFeel().getName().indexOf("Motif") != -1) {
			motifBorder = new ThinBevelBorder(0, new Insets(4, 4, 4, 4));
		}
		itemPanel.addMouseListener(this);
		setLayout(gridBagLayout);

		// Installs the GridBagLayout that non-compact item placement needs, since layoutAll passes
		// GridBag constraints to itemPanel.
		setCompact(false);
		scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		itemPanel.setBorder(null);
		scrollPane.getViewport().add(itemPanel);
		itemPanel.setFloatable(false);
		itemPanel.setRollover(true);
		itemPanel.setOrientation(JToolBar.VERTICAL);

		// The outer border and item background depend on the platform: a single right-edge line on
		// skinned Vista, an XP border, or a shadow-coloured background elsewhere.
		if (GUIUtil.IS_VISTA && GUIUtil.IS_UI_SKINNED) {
			setBorder(new EmptyBorder(0, 0, 0, 1) {
				public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
					g.setColor(SystemColor.controlHighlight);
					g.drawLine(width - 1, 3, width - 1, height);
				}
			});
			itemPanel.setBackground(new Color(255, 255, 255));
		} else if (GUIUtil.IS_XP) {
			setBorder(new XPBorder());
			itemPanel.setBackground(new Color(249, 248, 243));
		} else {
			setBorder(new EntryBorder());
			itemPanel.setBackground(SystemColor.controlShadow);
		}
	}

	/**
	 * Sets the drag and drop listener.
	 * 
	 * @param dragListener
	 *            the drag listener
	 */
	public void setDragAndDrop(DragGestureListener dragListener) {
		// Only buttons created by later layoutAll calls get a drag recognizer; buttons already
		// shown are unchanged.
		dragAndDrop = dragListener;
	}

	/**
	 * The bar is not redrawn here; the folder appears on the next layoutAll.
	 */
	public void addFolder(ContentFolder folder) {
		folders.add(folder);
	}

	public void removeFolder(ContentFolder folder) {
		folders.remove(folder);
	}

	public ContentFolder getFolder(int index) {
		return (ContentFolder) folders.get(index);
	}

	/**
	 * The action command is the folder index written in layoutAll; a parse failure leaves
	 * selection and layout unchanged.
	 */
	private ActionListener folderSelect = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			try {
				selectedFolder = Integer.parseInt(event.getActionCommand());
				layoutAll();
				doLayout();
			} catch (Exception ex) {
			}
		}
	};

	/**
	 * Discards all children and the old button group and rebuilds them, so buttons from earlier
	 * layouts belong to no group. Folder buttons take successive grid rows and the selected
	 * folder's scroll pane takes the row right after its button with full weight; with three
	 * folders and selectedFolder 1 the rows are button 0, button 1, scroll pane, button 2.
	 */
	public void layoutAll() {
		removeAll();
		itemPanel.removeAll();

		int pos = 0;
		boolean first = true;

		group = new ButtonGroup();

		for (int i = 0; i < folders.size(); i++) {
			ContentFolder folder = (ContentFolder) folders.elementAt(i);

			String name = folder.getName();
			// A folder with no name still gets a button, kept invisible, so child positions stay
			// aligned with folder indices.
			JButton b = new JButton(name != null ? name : "");
			if (name == null) {
				b.setVisible(false);
			}
			b.setFocusPainted(false);
			b.setActionCommand("" + i);
			b.addActionListener(folderSelect);
			if (motifBorder != null) {
				b.setBorder(motifBorder);
			}
			add(b, new GridBagConstraints(0, pos, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 0, 0));

			if (selectedFolder == i) {
				boolean fillSpace = true;

				pos++;
				add(scrollPane, new GridBagConstraints(0, pos, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

				// Resets the view to the item list before scanning, so a Component shown for
				// another folder does not remain.
				scrollPane.getViewport().setView(itemPanel);
				Vector items = folder.getItems();
				int j;
				for (j = 0; j < items.size(); j++) {
					Object item = items.elementAt(j);
					// A Component item replaces the list as the whole view; with several, the last
					// one wins, and action buttons are still built into itemPanel.
					if (item instanceof Component) {
						scrollPane.getViewport().setView((Component) item);
						fillSpace = false;
					} else {
						scrollPane.getVerticalScrollBar().setUnitIncrement(1);

						Action a = (Action) items.elementAt(j);
						// Disabled actions get no button, but j still advances, so grid rows and
						// selectedItem keep matching indices in the item vector.
						if (a.isEnabled()) {
							ToggleToolbarButton btn = new ToggleToolbarButton(a);

							btn.setShowGrayIcon(false);

							group.add(btn);
							btn.addActionListener(selectionListener);

							if (customUI != null) {
								btn.setUI(customUI);
							} else if (!GUIUtil.IS_XP_OR_LATER) {
								btn.setBorder(BORDER);
							}
							// Border and selection are shown only for the item whose vector index
							// equals selectedItem.
							btn.setBorderPainted(j == selectedItem && showSelection);
							btn.addMouseListener(mouseListener);
							btn.setSelected(j == selectedItem && showSelection);

							if (dragAndDrop != null) {
								DragSource ds = DragSource.getDefaultDragSource();
								ds.createDefaultDragGestureRecognizer(btn, DnDConstants.ACTION_COPY, dragAndDrop);
							}

							if (smallIcons) {
								btn.setHorizontalAlignment(JButton.LEFT);
								btn.setHorizontalTextPosition(JButton.RIGHT);
							}

							if (compact) {
								itemPanel.add(btn);
								btn.setShowLabel(false);
							} else {
								// The item's vector index is its grid row, so rows of skipped
								// items stay empty and take no height.
								itemPanel.add(btn, new GridBagConstraints(0, j, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
										GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
							}
							btn.setOpaque(false);
							if (!GUIUtil.IS_XP_OR_LATER && customUI == null) {
								btn.setForeground(SystemColor.controlLtHighlight);
							}
							// The bar's minimum size is the first enabled button's preferred size
							// plus 15 pixels each way, e.g. 80x32 gives 95x47.
							if (first) {
								Dimension size = btn.getPreferredSize();
								setMinimumSize(new Dimension(size.width + 15, size.height + 15));
								first = false;
							}
						}
					}
				}

				// The filler takes row items.size() with vertical weight 1, pushing the buttons to
				// the top; it is left out when a Component is the view or in compact mode.
				if (fillSpace && !compact) {
					itemPanel.add(space, new GridBagConstraints(0, j, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
							new Insets(0, 0, 0, 0), 0, 0));
				}
			}

			pos++;
		}
		itemPanel.setRollover(true);
		itemPanel.doLayout();
		scrollPane.validate();
	}

	/**
	 * Gets the selected folder.
	 * 
	 */
	public ContentFolder getSelectedFolder() {
		// Unlike getCurrentFolder, an out-of-range index throws here instead of returning null.
		return (ContentFolder) folders.elementAt(selectedFolder);
	}

	public void setSmallIcons(boolean smallIcons) {
		this.smallIcons = smallIcons;
		layoutAll();
		doLayout();
		repaint();
	}

	/**
	 * The bar is registered as a mouse listener on itemPanel in the constructor, but these
	 * handlers do nothing.
	 */
	public void mouseExited(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void setFolderName(ContentFolder folder, String name) {
		folder.setName(name);
		// Children are the folder buttons plus the scroll pane, so this finds folders only after
		// layoutAll has run.
		int num = Math.min(folders.size(), getComponentCount());
		for (int i = 0; i < num; i++) {
			if (folder == folders.get(i)) {
				// the scroll pane follows the selected folder's button
				if (i > selectedFolder) {
					i++;
				}
				// For example, with selectedFolder 1 the button of folder 2 is child 3.
				AbstractButton btn = (AbstractButton) getComponent(i);
				btn.setText(name);
				return;
			}
		}
	}

	/**
	 * Sets the specified folder as current.
	 * 
	 * @param folder
	 *            the folder to use.
	 */
	public void setCurrentFolder(ContentFolder folder) {
		int i = 0;
		// Searching stops at the child count, so before any layoutAll no folder matches and the
		// call does nothing.
		int num = Math.min(folders.size(), getComponentCount());
		while (i < num) {
			if (folder == folders.get(i)) {
				selectedFolder = i;
				layoutAll();
				break;
			}
			i++;
		}
	}

	/**
	 * Sets the specified folder as current.
	 * 
	 * @param name
	 *            the folder's name to use.
	 */
	public void setCurrentFolder(String name) {
		int num = Math.min(folders.size(), getComponentCount());
		for (int i = 0; i < num; i++) {
			ContentFolder folder = (ContentFolder) folders.get(i);
			// Names are compared with equals, so a folder whose name is null never matches; the
			// first match wins.
			if (name.equals(folder.getName())) {
				setCurrentFolder(folder);
				break;
			}
		}
	}

	/**
	 * The index is taken without a range check.
	 */
	public void setCurrentFolder(int pos) {
		selectedFolder = pos;
		layoutAll();
	}

	public int getCurrentFolderPos() {
		return selectedFolder;
	}

	/**
	 * An index outside the folder list yields null.
	 */
	public ContentFolder getCurrentFolder() {
		try {
			return (ContentFolder) folders.get(selectedFolder);
		} catch (Exception e) {
			return null;
		}
	}

	public void setUI(ComponentUI ui) {
		super.setUI(ui);
	}

	/**
	 * itemPanel is null while the superclass constructor runs, because field initializers run
	 * afterwards, so the guard keeps an early call from failing.
	 */
	public void setOpaque(boolean isOpaque) {
		super.setOpaque(isOpaque);
		if (itemPanel != null) {
			itemPanel.setOpaque(isOpaque);
		}
	}

	/**
	 * Only stored; later layoutAll calls install it on each new item button in place of the bevel
	 * border and light text colour.
	 */
	public void setButtonUI(ButtonUI ui) {
		customUI = ui;
	}

	/**
	 * Switches itemPanel between a wrapping flow of icon-only buttons and a one-column grid; it
	 * takes effect on the next layoutAll.
	 */
	public void setCompact(boolean enabled) {
		compact = enabled;
		if (compact) {
			itemPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		} else {
			itemPanel.setLayout(new GridBagLayout());
		}
	}

	/**
	 * Looks up the action's index in the current folder; an action not in it gives -1, so no
	 * button is selected.
	 */
	public void setSelectedItem(Action a) {
		setSelectedItem(getCurrentFolder().getItems().indexOf(a));
	}

	/**
	 * Rebuilds the whole bar so the selected button's border and state follow the new index.
	 */
	public void setSelectedItem(int index) {
		selectedItem = index;
		layoutAll();
	}
}
