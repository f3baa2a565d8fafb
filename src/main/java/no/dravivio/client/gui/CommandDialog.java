package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;

import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandManager;

/**
 * Command mode of the desktop: the user types a command (<code>App.Cmd(key:value,...)</code>,
 * completed as typed) and Enter runs it; the result is shown below. Escape closes.
 */
public class CommandDialog extends DesktopWindow {

    private JTextField command;
    private JLabel result;
    private ActionFieldDocument doc;

    public void initUI() {
        // initUI may be called more than once; an existing field means the dialog is already
        // built.
        if (command != null)
            return;
        setTitle("Command");
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

        command = new JTextField(40);
        doc = new ActionFieldDocument(command);
        // the popup of completions takes no focus: a focusable popup takes it from the field,
        // which then hides the popup and shows it again on getting it back, without end
        doc.popup.setFocusable(false);
        // A space rather than empty text keeps a line's height for the result before the first
        // command.
        result = new JLabel(" ");
        result.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
        add(command, BorderLayout.CENTER);
        add(result, BorderLayout.SOUTH);

        command.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                execute(command.getText());
            }
        });
        command.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                    dispose();
            }
        });
        setMainFocus(command);
        setSize(400, 90);
    }

    private void execute(String cmd) {
        // Blank input is ignored and the last result stays shown.
        if (cmd == null || cmd.trim().length() == 0)
            return;
        try {
            AxxResult res = CommandManager.getInstance().execute(cmd.trim(), ApplicationManager.getInstance());
            result.setText(res != null ? res.toString() : "Done");
        } catch (Exception e) {
            log.error("Command failed: " + cmd, e);
            result.setText("Failed: " + e);
        }
        // the result shows below the field, where the popup was
        doc.popup.disable();
    }
}
