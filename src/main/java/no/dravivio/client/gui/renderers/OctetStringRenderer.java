package no.dravivio.client.gui.renderers;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.table.AxxTableRenderer;
import no.dravivio.im.common.OctetString;

/**
 * A custom table cell renderer that renders octetstrings in a human readable way,
 * either on character form or on hex format.
 */
public class OctetStringRenderer extends AxxTableRenderer {

    /**
     * The octetstring value class, used to look up the maximum length
     */
    private Class valClass;

    private Object oString = null;

    private JTable lastTable = null;

    /**
     * Determine whether to return string on char format (true) or hex format (false)
     */
    protected boolean charMode = true;

    /**
     * Maximum length of the octetstring
     */
    protected int maxLength = 10;

    protected JTextField textField = null;

    /**
     * Default constructor
     */
    public OctetStringRenderer() {
    }

    /**
     * Construct a new octetstring renderer
     * @param valueClass the octetstring valueclass
     */
    public OctetStringRenderer(Class valueClass) {
        setValueClass(valueClass);
    }

    /**
     * Return the component that is to be rendererd as a cell
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // The base call applies the table's colors and font first, so only the text is set here.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // A null value keeps whatever text the previous cell left behind.
        prepareRenderer(value);
        return this;
    }

    /**
     * Set the octetstring value class
     * @param valueClass the octetstring class used to check maxlength
     */
    public void setValueClass(Class valueClass) {
        this.valClass = valueClass;
        // With a null class maxLength stays at its default of 10.
        if (valClass != null) {
            try {
                //just to check for valueclass, if OctetString,
                Object o = valueClass.newInstance();
                if (o instanceof OctetString) {
                    maxLength = ((OctetString) o).getMaxLength();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Return the renderer component to use in a form
     * @param container the parent container
     * @param model the formmodel
     * @param node the formnode (same as a row number in a table)
     * @param value the value to render
     * @return the component to render
     */
    public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
        prepareRenderer(value);
        return this;
    }

    /**
     * Make sure the text are set correctly
     * @param value
     */
    private void prepareRenderer(Object value) {
        if (value != null) {
            if (charMode) {
                // Char mode shows the value's toString unchanged.
                setText(value.toString());
            } else {
                setText(toHexString(value.toString()));
            }
        }
    }

    /**
     * Return the value on hex format
     * @param value the value
     * @return the hex string
     */
    public String toHexString(String value) {
        // Each char becomes two lowercase hex digits joined by single spaces, e.g. "AB" gives "41
        // 42"; an empty string gives "".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            String s = Integer.toString((int) value.charAt(i), 16);
            // Padding covers only values below 0x10; chars above 0xff give three or four digits.
            if (s.length() == 1) {
                sb.append("0");
            }
            sb.append(s);
            if (i < value.length() - 1) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

}
