package no.dravivio.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A page of a property sheet, showing the properties of an object. Edits mark the dialog it is
 * shown in as modified.
 */
public abstract class PropertyPage extends javax.swing.JPanel {

    /**
     * Shows the properties of the object.
     */
    public abstract void updateGUI(Object object);

    /**
     * Sets the edited properties on the object.
     * @return true if they were set
     */
    public abstract boolean apply(Object object);

    /**
     * Marks the dialog the page is shown in as modified or not.
     */
    public void setModified(boolean modified) {
        // Nothing is marked when the window found is not a DialogWindow, or when none is found.
        DesktopWindow dw = DesktopWindow.getDesktopWindow(this);
        if (dw instanceof DialogWindow)
            ((DialogWindow) dw).setModified(modified);
    }

    /**
     * Makes edits in the component (text, selection, value) mark the dialog as modified.
     */
    public void addModificationListener(JComponent comp) {
        // Components of other types get no listener and never mark the dialog modified.
        if (comp instanceof JTextComponent) {
            ((JTextComponent) comp).getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    setModified(true);
                }

                public void removeUpdate(DocumentEvent e) {
                    setModified(true);
                }

                // Attribute changes do not count as edits.
                public void changedUpdate(DocumentEvent e) {
                }
            });
        } else if (comp instanceof AbstractButton) {
            ((AbstractButton) comp).addActionListener(modifiedListener);
        } else if (comp instanceof JComboBox) {
            ((JComboBox) comp).addActionListener(modifiedListener);
        } else if (comp instanceof JSpinner) {
            ((JSpinner) comp).addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    setModified(true);
                }
            });
        }
    }

    /**
     * One listener is shared by all buttons and combo boxes. Field initialisers run before
     * subclass constructors, so the listener exists when they call addModificationListener.
     */
    private ActionListener modifiedListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            setModified(true);
        }
    };
}
