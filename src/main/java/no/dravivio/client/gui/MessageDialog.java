package no.dravivio.client.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import no.dravivio.common.ICallback;

/**
 * A message the user answers with one of the option buttons, without blocking the program. The
 * text may change while it is shown. The callback gets the option chosen (null if the dialog was
 * closed).
 */
public class MessageDialog extends JDialog {

    /** A single OK button. */
    public static final String[] OK_OPTION = new String[] {"OK"};

    private JOptionPane pane;

    /**
     * @param type message type of JOptionPane (e.g. WARNING_MESSAGE)
     * @param owner the window the dialog is shown over, null for none
     */
    public MessageDialog(String title, int type, String text, final ICallback callback, String[] options,
                         DesktopWindow owner) {
        // Modeless: showing the dialog returns at once, and the answer comes only through the
        // callback.
        super(JDialogWrapper.getOwnerWindow(owner), title, ModalityType.MODELESS);
        // options must hold at least one entry; options[0] is the button selected at first.
        pane = new JOptionPane(text, type, JOptionPane.DEFAULT_OPTION, null, options, options[0]);
        setContentPane(pane);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // The dialog is disposed before the callback runs, so later value changes are
                // ignored and the pane answers at most once.
                if (!isVisible())
                    return;
                Object value = e.getNewValue();
                dispose();
                if (callback != null)
                    callback.call(value instanceof String ? value : null);
            }
        });
        addWindowListener(new WindowAdapter() {
            // Closing from the window frame sets no value on the pane, so the callback gets null
            // here.
            public void windowClosing(WindowEvent e) {
                if (callback != null)
                    callback.call(null);
            }
        });
        pack();
        setLocationRelativeTo(getOwner());
    }

    public void setText(String text) {
        pane.setMessage(text);
        // Repacked so the dialog fits the new text.
        pack();
    }
}
