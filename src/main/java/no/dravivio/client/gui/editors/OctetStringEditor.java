/*
 * Edits OctetString values in a panel holding a text field and a button that toggles between
 * character and hexadecimal entry. The value class, set by the constructor or the "class" config
 * key, is instantiated once to learn maxLength and again to build each edited value. A toggle
 * first reads the current text through getCellEditorValue, then swaps the field's document for the
 * new mode, then redraws the value, so unsaved input survives the switch. getCellEditorValue turns
 * hex text back into characters before storing it in a fresh instance.
 */
package no.dravivio.client.gui.editors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.AxxTextField;
import no.dravivio.client.gui.LineBorderInset;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.table.AxxTableStringCell;
import no.dravivio.client.gui.text.AutoWhitespaceDocument;
import no.dravivio.client.gui.text.MaskCharDocument;
import no.dravivio.common.Env;
import no.dravivio.im.common.OctetString;

public class OctetStringEditor extends AxxTableStringCell {

    private Class valClass;
    /**
     * Value being edited; after a mode switch it holds the value rebuilt from the text.
     */
    private Object oString = null;

    private JTable lastTable = null;

    protected boolean charMode = true;
    /**
     * Maximum length in characters; hex entry allows twice as many digits.
     */
    protected int maxLength = 10;

    protected JPanel panel = new JPanel();
    protected JButton button = new JButton("H");

    protected Runnable selectAll =  new Runnable() {
        public void run() {
            textField.selectAll();
            textField.requestFocus();
        }
        };

    ActionListener buttonListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Must run before setCharMode, because it reads the text in the old mode and the
               // new document drops that text.
               oString = getCellEditorValue();
               setCharMode(!charMode);
               showValue();
               if(lastTable != null) {
                 lastTable.repaint();
               }
            }
        };

    public OctetStringEditor() {
        super();
        button.setMargin(new Insets(0,2,0,2));
        button.addActionListener(buttonListener);
        button.setFocusPainted(false);
        panel.setLayout(new BorderLayout());
        panel.add(textField,BorderLayout.CENTER);
        panel.add(button,BorderLayout.EAST);
        // The constructor does not call setCharMode, so no mask document is installed until the
        // mode is first set.
        textField.setBorder(new LineBorderInset(Color.black, new Insets(1,6,1,1)));
    }

    public OctetStringEditor(Class valueClass) {
        this();
        setValueClass(valueClass);
    }

    public void setConfig(Env config) {
        super.setConfig(config);
        if (config != null) {

            // Load failures are printed and the earlier value class is kept. The button is hidden
            // unless "switch" is true.
            String cName = config.getString("class");
            try {
                Class cls = Class.forName(cName);
                setValueClass(cls);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            boolean useSwitch = config.getBoolean("switch", false);
            button.setVisible(useSwitch);
        }
    }

    public void setCharMode(boolean charMode) {

      this.charMode = charMode;

      if(charMode) {
          button.setText("H");
          button.setToolTipText("Switch to hexadecimal");
          // Each call installs a new document, which empties the field, so callers write the text
          // again afterwards.
          textField.setDocument(new MaskCharDocument(-1,maxLength));
      } else {
          button.setText("C");
          button.setToolTipText("Switch to character");
          textField.setDocument(new AutoWhitespaceDocument(7, null, maxLength*2,2, textField));
      }
    }

    public void setValueClass(Class valueClass) {
        valClass = valueClass;
        if(valClass != null) {
           try {
              // Needs a public no-argument constructor. maxLength changes only for OctetString
              // instances and takes effect at the next setCharMode.
              Object o = valClass.newInstance();
              if(o instanceof OctetString) {
                 maxLength = ((OctetString)o).getMaxLength();
              }
           } catch (Exception ex) { ex.printStackTrace();}
        }
    }

    public void showValue() {
        // A null value empties the field.
        if(oString != null) {
            String val = oString != null ? oString.toString() : "";
            if(charMode) {
                textField.setText(val);
            } else {
                textField.setText(toHexString(val));
            }
            // Deferred so that selection and focus happen after the panel is shown.
            SwingUtilities.invokeLater(selectAll);
        } else {
            textField.setText("");
        }

    }

    public Component getTableCellEditorComponent(JTable table, Object value,boolean isSelected,int row, int column) {
        lastTable = table;
        oString = value;
        showValue();
        return panel;
    }

    public void addActionListener(ActionListener l) {
        ((AxxTextField)textField).addActionListener(l);
        if(keyListener == null) {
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
        oString = value;
        String val = oString != null ? oString.toString() : "";
        if(charMode) {
            textField.setText(val);
        } else {
            textField.setText(toHexString(val));
        }
        return panel;
    }


    public String toHexString(String value) {
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<value.length();i++) {
            // Each char becomes two or more lowercase hex digits followed by a space, even after
            // the last one, so "AB" gives "41 42 ".
            String s = Integer.toString(value.charAt(i),16);
            if(s.length() == 1) sb.append("0");
            sb.append(s);
            if(i < value.length()) sb.append(" ");
        }
        return sb.toString();
    }

    public String hexToString(String hexString) {
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<hexString.length();i++) {
            if(hexString.charAt(i) != ' ') {
                sb.append(hexString.charAt(i));
            }
        }
        // Spaces are dropped and an odd digit count gets a trailing 0, so "414" reads as "4140",
        // which is "A@". Non-hex digits make parseInt throw NumberFormatException to the caller.
        if(sb.length()%2 == 1) {
            sb.append("0");
        }
        hexString = sb.toString();
        sb = new StringBuffer();
        for(int i=0;i<hexString.length();i+=2) {
            int ci = Integer.parseInt(hexString.substring(i,i+2),16);
            sb.append((char)ci);
        }
        return sb.toString();
    }


    public Object getCellEditorValue() {
        Object o = oString;
        String value = textField.getText();

        // Text typed into an empty field gives a new value. Unchanged text returns the original
        // object.
        if(value != null && !(oString != null ? oString.toString() : "").equals(value)) {
          // The comparison uses the value's character text, so in hex mode "41 42 " never equals
          // "AB" and a new instance is built even when nothing was typed.
          if(!charMode) value = hexToString(value);
          try {
            // If valClass is null or cannot be instantiated, the exception is printed and the
            // original value is returned.
            o = valClass.newInstance();
            if(o instanceof OctetString) {
              ((OctetString)o).setStringValue(value);
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
        return o;

    }

}
