/*
 * Asks whether to leave the desktop in a modal dialog. The caller shows it with setVisible(true),
 * which blocks, then reads isExit. Yes is the default button, so Enter picks it; it stores true
 * and hides the dialog. No stores false, and the close box only hides, keeping the false set when
 * the dialog was shown. Since the dialog is hidden rather than disposed, one instance can be asked
 * again.
 */
package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Asks the user to confirm leaving the desktop. Modal; isExit tells the answer.
 */
public class ExitConfirmDialog extends JDialog {

    private boolean exit = false;

    public ExitConfirmDialog(Frame owner) {
        super(owner, "Exit", true);

        JLabel message = new JLabel("Do you want to exit?", UIManager.getIcon("OptionPane.questionIcon"),
                JLabel.LEFT);
        message.setIconTextGap(12);
        message.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        JButton yes = new JButton("Yes");
        JButton no = new JButton("No");
        yes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close(true);
            }
        });
        no.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close(false);
            }
        });

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 8));
        buttons.add(yes);
        buttons.add(no);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(message, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(yes);
        // Hide rather than dispose, so the same dialog can be shown again; closing leaves the
        // answer false.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setResizable(false);
    }

    /**
     * Stores the answer before hiding, because hiding lets the caller blocked in setVisible(true)
     * go on and read isExit.
     */
    private void close(boolean exit) {
        this.exit = exit;
        setVisible(false);
    }

    /**
     * Every showing starts with "no" as the answer, which closing the dialog keeps.
     */
    public void setVisible(boolean visible) {
        if (visible)
            exit = false;
        super.setVisible(visible);
    }

    public boolean isExit() {
        return exit;
    }
}
