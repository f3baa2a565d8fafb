/*
 * Edits an IfIndex as text, with an icon picked from the interface type to the left of the
 * inherited text field. prepareEditor builds one panel lazily, remembers the value and fills the
 * field with the text before the first space. Both the table and the form paths return that same
 * panel. On read, changed text is parsed into a new IfIndex; otherwise the remembered value is
 * returned.
 */
package no.dravivio.client.gui.editors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.AxxTextField;
import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.LineBorderInset;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableStringCell;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.im.common.IfIndex;

public class IfIndexEditor extends AxxTableStringCell {
    /**
     * Icons are loaded once per class and shared by all instances.
     */
    private static Icon lan = ResourceService.getInstance().getImage("hw/Port.gif");
    private static Icon unk = ResourceService.getInstance().getImage("hw/Port_unknown.gif");
    private static Icon wan  = ResourceService.getInstance().getImage("hw/WANPort.gif");
    private static Icon lnk  = ResourceService.getInstance().getImage("hw/Link.gif");
    private JPanel panel;

    protected Object editValue;

    private JLabel icon;

    // interface types: 4 = link, 2 = WAN, 0 = unknown, otherwise LAN
    private Icon getIcon(Object value) {
        // Any value that is not an IfIndex, null included, gets no icon.
        if(value instanceof IfIndex) {
            int type = ((IfIndex)value).getType();
            if(type == IfIndex.LINK_AGG) return lnk;
            if(type == IfIndex.WAN) return wan;
            if(type == IfIndex.UNKNOWN) return unk;
            return lan;
        }
        return null;
    }

    public Component getTableCellEditorComponent(JTable table, Object value,boolean isSelected,int row, int column) {
        prepareEditor(value);
        textField.setBorder(new LineBorderInset(Color.black, new Insets(1,4,1,1)));
        // Selection and focus are deferred until the table has installed the panel.
        SwingUtilities.invokeLater(selectAll);
        ((AxxTable)table).setRendererColors(panel, row, isSelected);
        return panel;
    }

    public Object getCellEditorValue() {
        String v = textField.getText();
        // The field holds only the text before the first space, so a value whose text contains a
        // space never matches and is reparsed: "5 uplink" shows "5" and comes back as new
        // IfIndex("5"). A null value leaves editValue as the empty string, which is returned as is
        // when the field stays empty.
        if(!v.equals(editValue.toString())) {
            editValue = new IfIndex(v);
        }
        return editValue;
    }

    public void addActionListener(ActionListener l) {
        ((AxxTextField)textField).addActionListener(l);

        if(keyListener == null) {
            // Built once and reused. keyTyped fires before the typed character reaches the
            // document, so the action is fired later, after the text has changed.
            keyListener = new KeyAdapter() {
                public void keyTyped(KeyEvent e) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            ((AxxTextField)textField).fireActionPerformed();
                        }
                    });
                }
            };

        }
        textField.addKeyListener(keyListener);
    }

    public void removeActionListener(ActionListener l) {
        ((AxxTextField)textField).removeActionListener(l);
        textField.removeKeyListener(keyListener);
    }


    public JComponent getFormComponent(Component container,AxxFormModel model, AxxFormNode node, Object value) {
        prepareEditor(value);
        return panel;
    }

    private void prepareEditor(Object value) {

        // The panel is created lazily around the inherited field and then reused on every call.
        if(panel == null) {
            panel = new JPanel();
            icon = new JLabel("");
            icon.setBorder(GUIConstants.NO_CELL_BORDER);
            panel.setLayout(new BorderLayout());
            panel.add(icon,BorderLayout.WEST);
            panel.add(textField,BorderLayout.CENTER);
            icon.setOpaque(false);
        }
        editValue = value != null ? value : "";
        String text = value != null ? value.toString() : "";
        int pos = text.indexOf(' ');
        if(pos != -1) {
            text = text.substring(0,pos);
        }
        icon.setIcon(getIcon(value));
        textField.setText(text);
    }

    protected Runnable selectAll =  new Runnable() {
        public void run() {
            textField.selectAll();
            textField.requestFocus();
        }
    };

}
