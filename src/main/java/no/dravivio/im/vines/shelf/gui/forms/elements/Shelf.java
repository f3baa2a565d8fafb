/*
 * Renders a ShelfManager's layout as nested Swing panels for racks, shelves and slots. Users
 * change each slot's expected mode through a popup menu and toggle equipment protection per slot.
 * getFormComponent rebuilds the panels, records each slot's original mode name, then calls
 * updateValues to fill in current modes, menus and protection state. Every menu choice or toggle
 * reruns updateValues over all slots. Slot views are not stored; they are found by walking the
 * panel tree. The listeners read the ShelfManager from the shared shelfNode. A slot counts as
 * edited when its label text differs from its recorded original mode name.
 */
package no.dravivio.im.vines.shelf.gui.forms.elements;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.im.vines.shelf.ShelfManager;
import no.dravivio.im.vines.shelf.model.AbstractLayoutElement;
import no.dravivio.im.vines.shelf.model.ManagedElementLayout;
import no.dravivio.im.vines.shelf.model.ModuleMode;
import no.dravivio.im.vines.shelf.model.RackLayout;
import no.dravivio.im.vines.shelf.model.ShelfLayout;
import no.dravivio.im.vines.shelf.model.SlotLayout;

public class Shelf implements IFormElement {

	/**
	 * Reused across calls; it is cleared and refilled each time getFormComponent runs and is the
	 * component returned to the form.
	 */
	JPanel panel = new JPanel();
	AxxFormNode shelfNode;

	public Shelf() {
		panel.setOpaque(false);
	}

	public Object getConstraints(AxxFormNode node) {

		Rectangle r = FormUtil.getGrid(node);

		Point2D.Double w = FormUtil.getWeights(node, new Point2D.Double(1.0, 1.0));

		int anchor = FormUtil.getAnchor(node, GridBagConstraints.WEST);
		int fill = FormUtil.getFill(node, GridBagConstraints.BOTH);
		GridBagConstraints gbc = new GridBagConstraints(r.x, r.y, r.width, r.height, w.x, w.y, anchor, fill, FormUtil
				.getInsets(node, null), 0, 0);

		return gbc;
	}

	public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node,
			Object value) {

		// Kept so the slot listeners can fetch the ShelfManager later from this node's value, not
		// from the value argument.
		shelfNode = node;

		if (value instanceof ShelfManager) {
			layoutComponents(((ShelfManager) value).getLayout());
			// Must run before updateValues: isExpectedModeChanged treats a null initial mode as
			// unchanged, so without it no label would ever turn blue.
			initializeValues((ShelfManager) value);
			updateValues((ShelfManager) value);
		} else {
			panel.removeAll();
			panel.add(new JLabel("No layout defined!"));
		}

		return panel;
	}

	private void layoutComponents(ManagedElementLayout layout) {

		panel.removeAll();
		// A default GridLayout has a single cell, so the one view panel added below fills the
		// whole form area.
		panel.setLayout(new GridLayout());

		JPanel view = new JPanel(new GridBagLayout());
		view.setOpaque(false);

		for (RackLayout rackLayout : layout.getRackLayouts()) {
			JPanel rack = new JPanel(new GridBagLayout());
			rack.setOpaque(false);
			// Only elements marked for rendering get a titled border; others group their children
			// invisibly.
			if (rackLayout.doRender()) {
				rack.setBorder(BorderFactory.createTitledBorder("Rack " + rackLayout.getId()));
			}

			for (ShelfLayout shelfLayout : rackLayout.getShelfLayouts()) {
				JPanel shelf = new JPanel(new GridBagLayout());
				shelf.setOpaque(false);
				if (shelfLayout.doRender()) {
					shelf.setBorder(BorderFactory.createTitledBorder("Shelf " + shelfLayout.getId()));
				}

				for (SlotLayout slotLayout : shelfLayout.getSlotLayouts()) {
					JPanel slot = createSlotView(slotLayout);
					shelf.add(slot, createConstraints(slotLayout));
				}

				rack.add(shelf, createConstraints(shelfLayout));
			}

			view.add(rack, createConstraints(rackLayout));
		}

		panel.add(view);
	}

	private void initializeValues(ShelfManager manager) {
		List<SlotView> slotViews = findSlotViews(panel);
		for (SlotView slot : slotViews) {
			int slotNumber = slot.getSlotNumber();
			ModuleMode originalMode = manager.getOriginialExpectedMode(slotNumber);
			// The visible name is stored, not the mode value, because edit detection compares it
			// with the label text.
			slot.initialExpectedMode = originalMode.getVisibleName();
		}
	}

	private void updateValues(ShelfManager manager) {
		List<SlotView> slotViews = findSlotViews(panel);
		for (SlotView slot : slotViews) {
			int slotNumber = slot.getSlotNumber();

			ModuleMode currentMode = manager.getCurrentExpectedMode(slotNumber);
			slot.setExpectedMode(currentMode.getVisibleName());

			List<ModuleMode> modes = manager.getModuleModesForSlot(slotNumber);
			slot.setMenuValues(modes);

			boolean showProtectionPanel = manager.canBeProtectionMember(slotNumber);
			slot.setProtectionPanelVisible(showProtectionPanel);

			boolean protectionPossible = manager.isProtectionPossible(slotNumber);
			boolean isGroupActive = manager.isProtectionGroupActive(slotNumber);
			boolean canBeMaster = manager.canBeProtectionMaster(slotNumber);
			// && binds tighter than ||, so the panel is enabled when protection is possible, or
			// when the group is active and the slot can be master; possible=false, active=true,
			// master=false gives disabled.
			boolean enablePanel = protectionPossible || isGroupActive && canBeMaster;
			slot.setProtectionPanelEnabled(enablePanel);
			slot.setProtectionPanelActive(isGroupActive);
			// Slots in an active protection group lose their mode popup; passing false restores it
			// unless the layout marks the slot always read-only.
			slot.setReadOnly(isGroupActive);
		}
	}

	private boolean isViewEdited() {
		List<SlotView> slotViews = findSlotViews(panel);
		for (SlotView slot : slotViews) {
			if (slot.isEdited()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Depth-first in component order, descending only into JPanels; a SlotView is collected
	 * without searching its own children.
	 */
	private List<SlotView> findSlotViews(JPanel parent) {
		List<SlotView> mySlotViews = new ArrayList<SlotView>();
		for (Component component : parent.getComponents()) {
			if (component instanceof SlotView) {
				mySlotViews.add((SlotView) component);
			} else if (component instanceof JPanel) {
				mySlotViews.addAll(findSlotViews((JPanel) component));
			}
		}
		return mySlotViews;
	}

	private GridBagConstraints createConstraints(AbstractLayoutElement layoutElement) {
		int gridx = layoutElement.getX();
		int gridy = layoutElement.getY();
		int gridwidth = layoutElement.getWidth();
		int gridheight = layoutElement.getHeight();
		// Weights equal the grid span, so an element spanning two cells gets weight 2.0 and takes
		// twice the extra space of a one-cell element.
		double weightx = layoutElement.getWidth();
		double weighty = layoutElement.getHeight();
		int anchor = GridBagConstraints.NORTHWEST;
		int fill = GridBagConstraints.BOTH;

		GridBagConstraints gbc = new GridBagConstraints(gridx, gridy, // X, Y
				gridwidth, gridheight, // Width, Height 
				weightx, weighty, // WeightX, WeightY
				anchor, fill, // Anchor, fill
				new Insets(0, 0, 0, 0), 0, 0);

		return gbc;
	}

	private SlotView createSlotView(SlotLayout slotLayout) {
		return new SlotView(slotLayout);
	}

	class SlotView extends JPanel {

		private static final long serialVersionUID = 4504747427592371388L;

		private final Color editedColor = Color.BLUE;
		private final Color uneditedColor = Color.BLACK;
		private final Dimension eqpDimension = new Dimension(20, 20);

		private String id;

		private boolean isAlwaysReadOnly = false;

		private String initialExpectedMode = null;

		private JLabel expectedMode = new JLabel("[none]");

		private EquipmentProtectionPanel equipmentProtectionPanel = new EquipmentProtectionPanel();
		private JPanel fillPanel = new JPanel();

		private JPopupMenu expectedModeMenu = new JPopupMenu();

		private ActionListener expectedModeSelectedListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() instanceof ExpectedModeMenuItem) {
					if (shelfNode != null) {
						ShelfManager manager = (ShelfManager) shelfNode.getValue();
						ExpectedModeMenuItem item = (ExpectedModeMenuItem) e.getSource();
						setExpectedMode(item.getText());
						// Updates the manager with the chosen mode's value after the label, then
						// re-queries the manager for every slot, because the new mode can change
						// other slots' menus and protection state.
						manager.setCurrentExpectedModeValue(getSlotNumber(), item.getModuleMode()
								.getModeValue());
						updateValues(manager);
						// The flag ends true only if at least one slot still differs from its
						// initial mode, so choosing the original mode again clears it.
						shelfNode.setEdited(true);
						if (!isViewEdited()) {
							shelfNode.setEdited(false);
						}
					}
				}
			}
		};
		private MouseListener expectedModeMenuListener = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}

			private void maybeShowPopup(MouseEvent e) {
				// Checked on both press and release because Swing platforms differ in which of the
				// two events is the popup trigger.
				if (e.isPopupTrigger()) {
					expectedModeMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		};

		public SlotView(SlotLayout layout) {
			id = layout.getId();
			isAlwaysReadOnly = layout.isReadOnly();
			initUI(layout);
			// initUI always attaches the popup listeners; this call removes them again for slots
			// the layout marks read-only.
			setReadOnly(layout.isReadOnly());
		}

		public void setProtectionPanelEnabled(boolean canBeProtectionMaster) {
			equipmentProtectionPanel.setEnabled(canBeProtectionMaster);
		}

		public void setProtectionPanelVisible(boolean showProtectionPanel) {
			equipmentProtectionPanel.setVisible(showProtectionPanel);
			fillPanel.setVisible(!showProtectionPanel);
		}

		public void setProtectionPanelActive(boolean protectionActive) {
			equipmentProtectionPanel.setActive(protectionActive);
		}

		public boolean isEdited() {
			return isExpectedModeChanged();
		}

		public int getSlotNumber() {
			// The layout id must be a decimal integer string, or this throws
			// NumberFormatException.
			return Integer.valueOf(id);
		}

		public void setExpectedMode(String newValue) {
			expectedMode.setText(newValue);
			updateExpectedModeTextColor();
		}

		private void updateExpectedModeTextColor() {
			if (isExpectedModeChanged()) {
				expectedMode.setForeground(editedColor);
			} else {
				expectedMode.setForeground(uneditedColor);
			}
		}

		private boolean isExpectedModeChanged() {
			// Nothing counts as changed until initializeValues has recorded the original mode.
			if (initialExpectedMode != null) {
				return !initialExpectedMode.equals(expectedMode.getText());
			}
			return false;
		}

		public void setMenuValues(List<ModuleMode> modes) {
			expectedModeMenu.removeAll();
			for (ModuleMode mode : modes) {
				ExpectedModeMenuItem item = new ExpectedModeMenuItem(mode);
				item.addActionListener(expectedModeSelectedListener);
				expectedModeMenu.add(item);
			}
		}

		/**
		 * The read-only branch disables the slot and removes its popup listeners. The other branch
		 * re-enables and reattaches them, but never for a slot whose layout is always read-only.
		 */
		public void setReadOnly(boolean readonly) {
			if (readonly) {
				setEnabled(false);
				expectedMode.setEnabled(false);
				removeMouseListener(expectedModeMenuListener);
				expectedMode.removeMouseListener(expectedModeMenuListener);
			} else if (!isAlwaysReadOnly) {
				setEnabled(true);
				expectedMode.setEnabled(true);
				addMouseListener(expectedModeMenuListener);
				expectedMode.addMouseListener(expectedModeMenuListener);
			}
		}

		private void initUI(SlotLayout layout) {
			setLayout(new GridBagLayout());
			setOpaque(false);

			setBorder(BorderFactory.createTitledBorder("Slot " + id));

			expectedMode.setHorizontalAlignment(JLabel.CENTER);
			expectedMode.addMouseListener(expectedModeMenuListener);
			addMouseListener(expectedModeMenuListener);

			int anchor = GridBagConstraints.NORTHWEST;
			int fill = GridBagConstraints.BOTH;
			Insets insets = new Insets(0, 0, 0, 0);

			// The label spans nine columns with weight 9 and the protection cell one column with
			// weight 1, giving roughly a 9:1 width split.
			add(expectedMode, new GridBagConstraints(0, 0, 9, 1, 9, 1, anchor, fill, insets, 0, 0));
			add(equipmentProtectionPanel, new GridBagConstraints(9, 0, 1, 1, 1, 1, anchor, fill, insets, 0, 0));
			// Shares cell (9,0) with the protection panel; setProtectionPanelVisible shows exactly
			// one of the two, so the 20x20 space is kept either way.
			add(fillPanel, new GridBagConstraints(9, 0, 1, 1, 1, 1, anchor, fill, insets, 0, 0));
			fillPanel.setVisible(false);
			fillPanel.setPreferredSize(eqpDimension);
			fillPanel.setOpaque(false);
		}

		class ExpectedModeMenuItem extends JMenuItem {

			private static final long serialVersionUID = 7096091269579431266L;

			private ModuleMode mode;

			public ExpectedModeMenuItem(ModuleMode mode) {
				super(mode.getVisibleName());
				this.mode = mode;

			}

			ModuleMode getModuleMode() {
				return mode;
			}

		}

		class EquipmentProtectionPanel extends JPanel {

			JToggleButton toggle = new JToggleButton();

			public EquipmentProtectionPanel() {
				setLayout(new GridBagLayout());
				setPreferredSize(eqpDimension);
				setOpaque(false);

				add(toggle);
				toggle.setIcon(ResourceService.getInstance().getImage("20x20/Unprotected.png"));
				toggle.setSelectedIcon(ResourceService.getInstance().getImage("20x20/Protected.png"));
				toggle.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Protects or unprotects this slot and refreshes all slots; unlike a menu
						// choice, it does not change the node's edited flag.
						ShelfManager manager = (ShelfManager) shelfNode.getValue();
						if (toggle.isSelected()) {
							manager.protectModule(getSlotNumber());
						} else {
							manager.unprotectModule(getSlotNumber());
						}
						updateValues(manager);
					}
				});
			}

			public void setActive(boolean protectionActive) {
				toggle.setSelected(protectionActive);
			}

			public void setEnabled(boolean enabled) {
				// Disabling a JPanel does not disable its children, so the toggle has to be set
				// explicitly.
				super.setEnabled(enabled);
				toggle.setEnabled(enabled);
			}
		}
	}

}
