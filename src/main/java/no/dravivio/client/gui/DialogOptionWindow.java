/*
 * Shows a yes/no question with four answer buttons and reports the chosen answer once, as an
 * Integer, through the callback. Each button and the window's close box go through answer. The
 * answered flag there lets only the first answer reach the callback, and the close box counts as
 * NO. The title and message are translated, and line breaks in the message are turned into HTML
 * breaks so the label shows them.
 */
package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import no.dravivio.common.ICallback;
import no.dravivio.common.lang.TranslationManager;

/**
 * Asks a yes/no question that may also be answered for all the questions to come. The callback
 * gets the answer as an Integer: YES, ALWAYS_YES, NO or ALWAYS_NO (NO also when the dialog is
 * closed).
 */
public class DialogOptionWindow extends JDialog {

    public static final int NO = 0;
    public static final int YES = 1;
    public static final int ALWAYS_YES = 2;
    public static final int ALWAYS_NO = 4;

    private ICallback callback;
    /**
     * Set by the first call to answer, so the callback sees at most one answer however many events
     * reach answer.
     */
    private boolean answered = false;

    public DialogOptionWindow(String title, String message, DesktopWindow parent, boolean modal, ICallback callback) {
        // With modal false the dialog is MODELESS and showing it does not block; with true it
        // takes the default modality, so setVisible(true) blocks until the dialog closes.
        super(JDialogWrapper.getOwnerWindow(parent), TranslationManager.getInstance().getString(title),
                modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
        this.callback = callback;

        // The translated message is wrapped in html and each newline becomes a br tag, so a
        // message such as "Save?" newline "File: a" shows on two lines.
        JLabel text = new JLabel("<html>" + TranslationManager.getInstance().getString(message).replaceAll("\n", "<br>") + "</html>",
                UIManager.getIcon("OptionPane.questionIcon"), JLabel.LEFT);
        text.setIconTextGap(12);
        text.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 6, 6));
        buttons.add(button("Yes", YES));
        buttons.add(button("Yes to all", ALWAYS_YES));
        buttons.add(button("No", NO));
        buttons.add(button("No to all", ALWAYS_NO));

        getContentPane().add(text, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Closing from the title bar answers NO; the listener runs first, then DISPOSE_ON_CLOSE
        // disposes the dialog.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                answer(NO);
            }
        });
        pack();
        setLocationRelativeTo(getOwner());
    }

    private JButton button(String text, final int value) {
        JButton button = new JButton(text);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Answers before disposing, so a caller blocked in a modal setVisible finds the
                // callback already run when it returns.
                answer(value);
                dispose();
            }
        });
        return button;
    }

    private void answer(int value) {
        if (!answered) {
            answered = true;
            if (callback != null)
                callback.call(new Integer(value));
        }
    }
}
