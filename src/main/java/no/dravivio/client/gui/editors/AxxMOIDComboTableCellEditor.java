/*
 * Edits an AxxMOIDEnum value through a combo box, both as a table cell editor and as a form
 * editor. prepareEditor loads the value into the combo model and sets the icon and text of the
 * inherited label. The userAction flag gates the combo's action events, so model changes made in
 * code stay silent while key handlers raise or lower it around user input. getCellEditorValue
 * returns a clone carrying the newly selected label, or the original enum when nothing changed.
 */
package no.dravivio.client.gui.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import no.dravivio.client.gui.AxxMOIDEnumComboBoxModel;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormEditor;
import no.dravivio.client.gui.table.AxxMOIDEnumRenderer;
import no.dravivio.client.gui.table.AxxTableRendererEditor;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.mgt.MOID;

public class AxxMOIDComboTableCellEditor extends AxxTableRendererEditor implements IFormEditor {

    private static final AxxMOIDEnumRenderer amRenderer = new AxxMOIDEnumRenderer();
    private static final LineBorder border = new LineBorder(Color.black);

    private EnumCombo combo = new EnumCombo();
    /**
     * Value last loaded by prepareEditor; getCellEditorValue compares against it and clones it, so
     * it must be set before a value is read.
     */
    private AxxMOIDEnum aEnum;
    private JTable table;
    private boolean userAction = false;
    /**
     * Shared by both entry points, so only whichever of getTableCellEditorComponent or
     * getFormComponent runs first does its one-time setup.
     */
    private boolean first = true;

    private AxxMOIDEnumComboBoxModel model = new AxxMOIDEnumComboBoxModel(false);

    // Only fires action events while userAction is set
    private class EnumCombo extends JComboBox {

        public EnumCombo() {
        }

        /**
         * Action events reach listeners only while userAction is true, which hides the events
         * setModel fires during prepareEditor.
         */
        protected void fireActionEvent() {
            if (userAction) {
                super.fireActionEvent();
            }
        }

    }

    public AxxMOIDComboTableCellEditor() {
        combo.setRenderer(amRenderer);
        // Enter or Escape ends table editing through commit. Any other key press clears
        // userAction, so selection changes from that key fire no action event; the release sets it
        // again.
        combo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                int keyCode = e.getKeyCode();
                if (keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_ESCAPE) {
                    commit();
                } else {
                    userAction = false;
                }
            }

            public void keyReleased(KeyEvent e) {
                userAction = true;
            }
        });
    }

    public Component getTableCellEditorComponent(
            JTable tbl, Object value, boolean isSelected, int row, int column) {
        prepareEditor(value);

        if (first) {
            combo.setBorder(border);
            first = false;
        }

        // A null value, or an enum whose model has no entries, yields no editor component. The
        // table is kept only for a real value so commit can stop its editing.
        if (value != null) {
            table = tbl;
            return model.getSize() > 0 ? combo : null;            
        } else
            return null;
    }

    public Object getCellEditorValue() {
        Object value = combo.getSelectedItem();
        AxxMOIDEnum selVal = (AxxMOIDEnum)value;
        // Example: aEnum has label A and the user picks B, so a clone with B selected is returned
        // and aEnum stays unchanged. Picking A again, or having no selection, returns aEnum
        // itself.
        if ((value != null) && !(selVal.getLabel().equals(aEnum.getLabel()))) {
            AxxMOIDEnum newEnum = (AxxMOIDEnum)aEnum.clone();
            newEnum.selectLabel(((AxxMOIDEnum)value).getLabel());
            return newEnum;
        } else {
            return aEnum;
        }
    }

    private void commit() {
        if (table != null)
            table.editingStopped(null);
    }

    public void addActionListener(ActionListener l) {
        combo.addActionListener(l);
    }

    public void removeActionListener(ActionListener l) {
        combo.removeActionListener(l);
    }

    public JComponent getFormComponent(Component container, AxxFormModel formModel, AxxFormNode node, Object value) {
        prepareEditor(value);

        if (first) {
            // In a form, confirm and navigation keys fire one action event with userAction raised
            // only for that call. invokeLater defers it until the combo has processed the key.
            combo.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    int keyCode = e.getKeyCode();
                    if (    (keyCode == KeyEvent.VK_ENTER) || 
                            (keyCode == KeyEvent.VK_ESCAPE) ||
                            (keyCode == KeyEvent.VK_UP) ||
                            (keyCode == KeyEvent.VK_DOWN) ||
                            (keyCode == KeyEvent.VK_PAGE_UP) ||
                            (keyCode == KeyEvent.VK_PAGE_DOWN)) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                userAction = true;
                                combo.fireActionEvent();
                                userAction = false;
                            }
                        });
                    }
                }
            });
            first = false;
        }
        return combo;
    }

    private void prepareEditor(Object value) {
        if (value != null) {
            // userAction is lowered while the model is replaced so those changes fire no action
            // events, then raised again for user edits.
            userAction = false;
            model.setEnum(aEnum = (AxxMOIDEnum)value);
            combo.setModel(model);
            userAction = true;
        }

        // Here the constraint must be an AxxMOIDEnumConstraint. For a MOID label the text joins
        // the optional OID label and the description with " - ", so "X" and "Y" give "X - Y". With
        // neither it shows "<no text>"; non-MOID labels show their toString.
        if (value instanceof AxxMOIDEnum) {
            AxxMOIDEnum enumItem = (AxxMOIDEnum)value;
            Object item = enumItem.getLabel();
            if (item instanceof MOID) {
                boolean doRenderMoidIcon = ((AxxMOIDEnumConstraint)enumItem.getConstraint()).doRenderMoidIcon();
                boolean doRenderMoidOid = ((AxxMOIDEnumConstraint)enumItem.getConstraint()).doRenderMoidOid();
                GUIMOID guiMoid = GUIMOID.getInstance((MOID)item);
                if (doRenderMoidIcon)
                    label.setIcon(guiMoid.getIcon());
                else
                    label.setIcon(null);
                String text = null;
                if (doRenderMoidOid)
                    text = guiMoid.getLabel();
                String desc = ((AxxMOIDEnum)value).getDescription();
                if ((desc != null) && !desc.equals("")) {
                    if (text == null)
                        text = desc;
                    else
                        text = text + " - " + desc;
                }
                if (text != null)
                    label.setText(text);
                else
                    label.setText("<no text>");
            } else {
                label.setIcon(null);
                label.setText(item.toString());
            }
        } else {
            label.setText("<unmapped aEnum>");
        }    
    }

}
