/*
 * Edits an SPLabel in a masked JFormattedTextField as slot/port/MPLS label; for example, slot 3,
 * port 12 and label 42 show as "03/12/000042". prepareEditor reinstalls the formatter and pads the
 * value to fill the mask. getCellEditorValue builds a new object through the value class's String
 * constructor only when the text differs from the value's own text.
 */
package no.dravivio.client.gui.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.lang.reflect.Constructor;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.MaskFormatter;

import no.dravivio.client.gui.LineBorderInset;
import no.dravivio.common.Logger;
import no.dravivio.im.common.MPLSLabel;
import no.dravivio.im.common.SPLabel;

public class MPLSLabelEditor extends CBKLMEditor {

	private static final String MASK_SPLabel = "##/##/######";
	
	private JFormattedTextField textField;
	private MPLSLabelFormatter formatter;
	private Object value;
	
	
	public MPLSLabelEditor() {
		this(MASK_SPLabel);
	}
	
	private Runnable selectAll =  new Runnable() {
        public void run() {
        	textField.selectAll();
        	textField.requestFocus();
        }
    };

	public Component getTableCellEditorComponent(JTable table, Object val ,boolean isSelected,int row, int column) {
        textField.setBorder(new LineBorderInset(Color.black, new Insets(1,6,1,1)));
        prepareEditor(val);
        SwingUtilities.invokeLater(selectAll);
        return textField;
	}
	
	public MPLSLabelEditor(String mask) {
		formatter = new MPLSLabelFormatter(mask);
		textField = new JFormattedTextField();
		// The factory always hands back the one shared formatter, so mask changes made in
		// prepareEditor apply to this field.
		textField.setFormatterFactory(new JFormattedTextField.AbstractFormatterFactory() {
			public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf) {
				return formatter;
			}
		});
	}

	protected void prepareEditor(Object val) {
		try {
			// The formatter is uninstalled before the mask changes and then reinstalled on the
			// field; a ParseException leaves the previous mask in place.
			formatter.uninstall();
			if (val instanceof SPLabel) {
				formatter.setMask(MASK_SPLabel);
			}
			formatter.install(textField);
		} catch (ParseException e) {
			// ignore
		}
		value = val;
		textField.setText(pad(value));
	}

	/**
	 * Values other than SPLabel, null included, give empty text.
	 */
	protected String pad(Object val) {
		String text = "";
		if (val != null) {
			if (val instanceof SPLabel) {
				SPLabel label = (SPLabel) val;
                text = pad(label.getSlot()) + "/" + pad(label.getPort()) + "/" + padMplsLabel(label.getMPLSLabel());
            }			
		}
		return text;
	}
	
	private String pad(Integer val) {
		int v = val.intValue();
		// Values below 10 get a leading zero, so 7 gives "07".
		if (v < 10) {
			return "0" + v;
		} else {
			return val.toString();
		}
	}
	
	private static final int MPLS_LABEL_LENGTH = 6;
	
	private String padMplsLabel(MPLSLabel lbl) {
		StringBuffer buf = new StringBuffer();
		// Left-pads with zeros up to six characters, so "42" gives "000042"; longer text is left
		// unchanged.
		for (int i=MPLS_LABEL_LENGTH-lbl.toString().length(); i > 0; i--) {
			buf.append("0");
		}
		buf.append(lbl.toString());
		return buf.toString();
	}
	
	public Object getCellEditorValue() {
        String val = textField.getText();

        if (value != null && !value.toString().equals(val)) {
        	try {
	            Constructor constr = value.getClass().getConstructor(new Class[]{String.class});
	            Object parsed = constr.newInstance(new Object[]{val});
	            
	            // A parse equal to the original, for example one that differs only in padding,
	            // returns the original object. Any failure is logged and the original is returned,
	            // and a null original is returned without parsing.
	            if(!value.equals(parsed)) {
	                return parsed;
	            }
	        } catch (Throwable t) {
	        	Logger.getLogger().error("Unsupported SPLabel editor type: " + value.getClass().getName());
	        }
        }
        return value;
    }
	
	class MPLSLabelFormatter extends MaskFormatter {
		public MPLSLabelFormatter(String mask) {
			setValidCharacters("0123456789/");
			setPlaceholderCharacter('0');
			// With invalid edits disallowed, keystrokes that do not fit the mask are rejected, and
			// empty positions show the placeholder 0.
			setAllowsInvalid(false);
			try {
				super.setMask(mask);
			} catch (ParseException e) {
				Logger.getLogger().error("Unable to parse MPLS Label format: " + mask, e);
			}
		}
	}
}
