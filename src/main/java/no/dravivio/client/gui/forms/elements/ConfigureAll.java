/*
 * Shows a node's items as a wrapping list of check boxes, with Select all and Clear all buttons
 * beside it. getFormComponent refills the list from an Item array. A cell click, the space key or
 * a button sets the selection flag on the Item objects themselves and marks the node edited.
 * handleEvent handles a target event carrying a MOID by clearing the node and hiding the matching
 * item. The node field is set by getFormComponent and read by the listeners, so that call must
 * come first.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.util.EventObject;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;

import no.dravivio.client.gui.AxxList;
import no.dravivio.client.gui.AxxListModel;
import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.ListCellEditor;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.forms.ITargetable;
import no.dravivio.client.gui.table.GUIMOIDRenderer;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Logger;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.mgt.MOID;

public class ConfigureAll implements IFormElement, ITargetable {
    private static final int SPACE = 5;

    /**
     * Draws one item as a check box next to its MOID; a single instance is reused for all cells,
     * so item holds the most recently drawn value.
     */
    private class CellRenderer implements ListCellRenderer {
        protected JPanel panel;
        protected JCheckBox check;
        protected no.dravivio.client.gui.forms.nodes.ConfigureAll.Item item;
        protected GUIMOIDRenderer moidRenderer;

        public CellRenderer() {
            panel = new JPanel(new BorderLayout());
            check = new JCheckBox();
            check.setOpaque(false);
            moidRenderer = new GUIMOIDRenderer();

            panel.add(check, BorderLayout.WEST);
            panel.add(moidRenderer, BorderLayout.CENTER);
            panel.setOpaque(true);
            // The panel is painted in the selection colour but is opaque only for the selected
            // cell, so other cells show the list behind them.
            panel.setBackground(list.getSelectionBackground());
        }

        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            item = (no.dravivio.client.gui.forms.nodes.ConfigureAll.Item) value;
            panel.setOpaque(isSelected);
            check.setSelected(item.isSelected());

            moidRenderer.getComponent(item.getMoid());

            panel.setBorder(cellHasFocus ? GUIConstants.FOCUS_CELL_BORDER_NO_INDENT
                    : GUIConstants.NO_CELL_BORDER_NO_INDENT);

            return panel;
        }

    }

    /**
     * Turns the start of an edit into a toggle: each call to getListCellEditorComponent flips the
     * item's flag, so one click on a cell checks or unchecks it.
     */
    private class CellEditor extends CellRenderer implements ListCellEditor {
        public CellEditor() {
            // Covers clicks that land on the check box itself while the editor is shown.
            check.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    item.setSelected(check.isSelected());
                }
            });
        }

        /**
         * The listener methods are empty and stopping always succeeds, because the item is updated
         * directly and there is no pending value to commit.
         */
        public void addCellEditorListener(CellEditorListener l) {
        }

        public void cancelCellEditing() {
        }

        public Object getCellEditorValue() {
            return item;
        }

        public Component getListCellEditorComponent(JList list, Object value, boolean isSelected,
                int index) {
            Component comp = getListCellRendererComponent(list, value, index, isSelected, true);

            boolean selected = !item.isSelected();
            check.setSelected(selected);
            item.setSelected(selected);
            node.setEdited(true);

            return comp;
        }

        public boolean isCellEditable(EventObject anEvent) {
            return true;
        }

        public void removeCellEditorListener(CellEditorListener l) {
        }

        /**
         * Returning false keeps an edit click from also changing the list selection.
         */
        public boolean shouldSelectCell(EventObject anEvent) {
            return false;
        }

        public boolean stopCellEditing() {
            return true;
        }
    }

    private JPanel panel;
    private JButton selectAll, clearAll;
    private AxxList list;
    private DefaultListModel model;
    private AxxFormNode node;

    public ConfigureAll() {
        panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);

        model = new AxxListModel();

        list = new AxxList(model);
        // VERTICAL_WRAP with a visible row count of -1 fills as many rows as fit the height, then
        // wraps into further columns.
        list.setLayoutOrientation(JList.VERTICAL_WRAP);
        list.setVisibleRowCount(-1);
        // The renderer's constructor reads list for its colour, so list must be created before
        // this line.
        list.setCellRenderer(new CellRenderer());
        list.setCellEditor(new CellEditor());
        list.installDefaultFocusListener();
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        selectAll = new JButton(TranslationManager.getInstance().getString("$SELECT_ALL"));
        clearAll = new JButton(TranslationManager.getInstance().getString("$CLEAR_ALL"));
        JScrollPane scrollPane = new JScrollPane(list);

        // The scrolled list spans rows 0 and 1 in column 0 and takes all spare space, while the
        // two buttons stack in column 1, with a SPACE gap between the buttons and beside the list.
        panel.add(selectAll, new GridBagConstraints(1, 0, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        panel.add(clearAll, new GridBagConstraints(1, 1, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(SPACE, 0, 0, 0), 0, 0));

        panel.add(scrollPane, new GridBagConstraints(0, 0, 1, 2, 1.0, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, SPACE), 0, 0));

        panel.setPreferredSize(new Dimension(150, 50));

        selectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setAll(true);
            }
        });

        clearAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setAll(false);
            }
        });

        // Space toggles the selected item, and the reselection is queued so that it runs after the
        // list has handled the key itself.
        list.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    final no.dravivio.client.gui.forms.nodes.ConfigureAll.Item item =
                            (no.dravivio.client.gui.forms.nodes.ConfigureAll.Item) list
                                    .getSelectedValue();

                    if (item != null) {
                        item.setSelected(!item.isSelected());
                        node.setEdited(true);

                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                list.setSelectedValue(item, true);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Uses these defaults when the node sets none: weights of 1.0 each, anchored west, filling
     * both ways.
     */
    public Object getConstraints(AxxFormNode node) {
        Rectangle r = FormUtil.getGrid(node);
        Point2D.Double w = FormUtil.getWeights(node, new Point2D.Double(1.0, 1.0));
        int anchor = FormUtil.getAnchor(node, GridBagConstraints.WEST);
        int fill = FormUtil.getFill(node, GridBagConstraints.BOTH);

        return new GridBagConstraints(r.x, r.y, r.width, r.height, w.x, w.y, anchor, fill, FormUtil
                .getInsets(node, null), 0, 0);
    }

    public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node,
            Object value) {
        this.node = node;

        // The list is emptied on every call and refilled only when value is an Item array; null
        // leaves it empty.
        this.model.clear();
        if (value != null) {
            no.dravivio.client.gui.forms.nodes.ConfigureAll.Item items[] =
                    (no.dravivio.client.gui.forms.nodes.ConfigureAll.Item[]) value;

            for (int i = 0; i < items.length; i++) {
                this.model.addElement(items[i]);
            }
        }

        // For view-only users the list and both buttons are disabled.
        if(MgtUtil.getInstance().isFeatureEnabled("view_only_user")) {
        	list.setEnabled(false);
        	selectAll.setEnabled(false);
        	clearAll.setEnabled(false);
        }
        return panel;
    }

    private void setAll(boolean selected) {
        int num = model.size();

        // Ends any cell edit in progress before all items are changed and the list is redrawn.
        list.editingStopped(null);

        for (int i = 0; i < num; i++) {
            ((no.dravivio.client.gui.forms.nodes.ConfigureAll.Item) model.get(i))
                    .setSelected(selected);
        }

        list.repaint();

        node.setEdited(selected);
    }

    /**
     * Expects an AxxMOIDEnum whose label is a MOID. A value of another type is logged. When only
     * the label is not a MOID, the cast fails after type has been set, so the event is ignored
     * without a log entry.
     */
    public void handleEvent(AxxFormNode source, Object value) {
        MOID moid;
        Object type = null;

        try {
            type = ((AxxMOIDEnum) value).getLabel();
            moid = (MOID) type;
            ((no.dravivio.client.gui.forms.nodes.ConfigureAll) node).clearAll();
            ((no.dravivio.client.gui.forms.nodes.ConfigureAll) node).hideItems(new MOID[] { moid });
            node.setEdited(false);
        } catch (ClassCastException e) {
            if (type == null) {
                Logger.getLogger().error(
                        node.getTag() + " only supports target events of type AxxMOIDEnum");
            }
        }
    }
}
