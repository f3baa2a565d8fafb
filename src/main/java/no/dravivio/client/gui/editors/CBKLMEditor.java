/*
 * Edits CBKLM-family values (CBKLM, DCBKLM, SPCBKLM, SPDCBKLM) in a JFormattedTextField whose mask
 * is chosen from the type of the value being edited. prepareEditor sets the mask and fills the
 * field with padded text, and getCellEditorValue turns the edited text back into a new object of
 * the same class through that class's String constructor. Keys typed in the field are passed on as
 * action events of the inherited text field.
 */
package no.dravivio.client.gui.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.Constructor;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.MaskFormatter;

import no.dravivio.client.gui.AxxTextField;
import no.dravivio.client.gui.LineBorderInset;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.table.AxxTableStringCell;
import no.dravivio.common.Logger;
import no.dravivio.im.common.CBKLM;
import no.dravivio.im.common.DCBKLM;
import no.dravivio.im.common.SPCBKLM;
import no.dravivio.im.common.SPContainerId;
import no.dravivio.im.common.SPDCBKLM;

/**
 * A table cell and form editor which supports displaying and editing
 * CBKLM style values through a masked text field.
 *
 *
 */
public class CBKLMEditor extends AxxTableStringCell {
	public static final String MASK_CBKLM = "#.#.#.#.#";
	public static final String MASK_DCBKLM = "#.#.#.#.#.#";
	/**
	 * The single "#" before the first slash fits an SPCBKLM slot, which pad leaves without
	 * zero-padding; SPDCBKLM uses "##" for both slot and port.
	 */
	public static final String MASK_SPCBKLM = "#/##/#.#.#.#.#";
	public static final String MASK_SPDCBKLM = "##/##/#.#.#.#.#.#";
	public static final String MASK_SPEDCBKLM = "##/##/#.#.#.#.#.#.#";	
	
	private static final String ERROR_MSG = "Unable to parse CBKLM format ";
	
	private Object cbklm;
    private JFormattedTextField textField;
    private AxxTextField inheritedTextField;
    private CBKLMFormatter formatter;
    
	/**
	 * Creates a new CBKLMEditor with the default mask. 
	 */
	public CBKLMEditor() {
		this(MASK_SPCBKLM);
	}

	/**
	 * Creates a new CBKLMEditor with a given mask. 
	 * @param mask the initial input mask
	 */
	public CBKLMEditor(String mask) {
		super();

		formatter = new CBKLMFormatter(mask);
		textField = new JFormattedTextField();
        inheritedTextField = (AxxTextField)getTextComponent();
		// The factory always returns the shared formatter, so a mask change in prepareEditor
		// applies to this field.
		textField.setFormatterFactory(new JFormattedTextField.AbstractFormatterFactory(){
			public  JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf){
				return formatter;
			}
        });		
	}

    public Component getTableCellEditorComponent(
        JTable tbl,
        Object value,
        boolean isSelected,
        int row, int column) {

        prepareEditor(value);
        textField.setBorder(new LineBorderInset(Color.black, new Insets(1,6,1,1)));

        SwingUtilities.invokeLater(selectAll);

        return textField;
    }

    public Object getCellEditorValue() {
		String value = textField.getText();
		
        // Text that equals the current value's toString is not parsed. Otherwise a new object is
        // made only when it is not equal to the current one. Any failure, such as a missing String
        // constructor or a parse error, is logged, and the old value is kept.
        if (cbklm != null && !cbklm.toString().equals(value)) {
			try {
				Constructor constr = cbklm.getClass().getConstructor(new Class[] { String.class } );
				Object parsed = constr.newInstance(new Object[] { value });
				if(!cbklm.equals(parsed)) return parsed;
			} catch(Throwable t) {
				Logger.getLogger().error("Unsupported CBKLM editor type: " + cbklm.getClass().getName());			
			}
		}
		
		return cbklm;
	}

	public void addActionListener(ActionListener l) {
		textField.addActionListener(l);
        if (keyListener == null) {
            // The listener is made once and reused. invokeLater lets the typed key reach the field
            // before the action event is fired.
            keyListener = new KeyAdapter() {
                public void keyTyped(KeyEvent e) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            inheritedTextField.fireActionPerformed();
                        }
                    });
                }
            };
        }
		textField.addKeyListener(keyListener);
	}

	public void removeActionListener(ActionListener l) {
		textField.removeActionListener(l);
        textField.removeKeyListener(keyListener);
	}
	
    public JComponent getFormComponent(Component container, AxxFormModel model,  AxxFormNode node, Object value) {
        prepareEditor(value);
        return textField;
    }
    
    /**
     * Builds the text that fits the masks: for SPDCBKLM, slot 3 and port 7 give "03/07/" followed
     * by the container id. A null value matches no branch and gives "".
     */
    private String pad(Object cbklmval) {
        String text = "";
        if (cbklmval instanceof CBKLM || cbklmval instanceof DCBKLM) {
            text = cbklmval.toString();
        } else {
            SPContainerId spContainerId = (SPContainerId)cbklmval;
            if (cbklmval instanceof SPDCBKLM) {
                text = pad(spContainerId.getSlot()) + "/" + pad(spContainerId.getPort()) + "/" + spContainerId.getContainerId();
            } else if (cbklmval instanceof SPCBKLM) {
                text = spContainerId.getSlot() + "/" + pad(spContainerId.getPort()) + "/" + spContainerId.getContainerId();
            }
        }
        return text;
    }

    private String pad(Integer value) {
        int v = value.intValue();
        // Only values below 10 get a leading zero, e.g. 7 becomes "07" while 12 stays "12".
        if (v < 10) {
            return "0" + v;
        } else {
            return value.toString();
        }
    }

    
    class CBKLMFormatter extends MaskFormatter {
		public CBKLMFormatter(String mask){
			super();

			setValidCharacters("0123456789/.");
			// With '0' as placeholder and invalid edits refused, the field always keeps the mask
			// shape, with zeros in empty positions.
			setPlaceholderCharacter('0');
			setAllowsInvalid(false);
			
			try {
				setMask(mask);
			} catch (ParseException e) {
				Logger.getLogger().error(ERROR_MSG + mask, e);
			}
		}
	}
    private void prepareEditor(Object value) {
		try {
			// The formatter is removed and installed again so that the new mask takes effect on
			// the field. A value of any other type keeps the previous mask.
			formatter.uninstall();
			if(value instanceof SPCBKLM) {
				formatter.setMask(MASK_SPCBKLM);
			} else if(value instanceof SPDCBKLM) {
				formatter.setMask(MASK_SPDCBKLM);
			} else if(value instanceof DCBKLM) {
				formatter.setMask(MASK_DCBKLM);
			} else if(value instanceof CBKLM) {
				formatter.setMask(MASK_CBKLM);
			}
			formatter.install(textField);
		} catch(ParseException e) { /* the masks are constant and valid */ }

        cbklm = value;
        textField.setText(pad(cbklm));
    }

    /**
     * Runs later so that selecting the text and taking focus happen after the table has installed
     * the editor component.
     */
    private Runnable selectAll = new Runnable() {
        public void run() {
            textField.selectAll();
            textField.requestFocus();
        }
    };


}
