package no.dravivio.client.gui;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import no.dravivio.common.ICallback;
import no.dravivio.mgt.security.Password;

/**
 * Asks for a new password, and the old one if required. The callback gets the new password, as
 * a Password or as a String.
 */
public class PasswordDialog extends DialogWindow {

    private Password oldPassword;
    private ICallback callback;
    private boolean askOld;
    private boolean allowEmpty;
    private boolean stringResult;
    private boolean confirm;
    private int minLength;

    private JPasswordField oldField = new JPasswordField(16);
    private JPasswordField newField = new JPasswordField(16);
    private JPasswordField confirmField = new JPasswordField(16);

    /**
     * @param parent the window the dialog belongs to
     * @param oldPassword the current password, checked against the old one typed
     * @param callback gets the new password
     * @param askOld whether the old password must be given
     * @param allowEmpty whether an empty password is accepted
     * @param stringResult whether the callback gets a String rather than a Password
     * @param confirm whether the new password must be typed twice
     * @param minLength the least length of a new password
     */
    public PasswordDialog(DesktopWindow parent, Password oldPassword, ICallback callback, boolean askOld,
                          boolean allowEmpty, boolean stringResult, boolean confirm, int minLength) {
        // Modal.
        super("Change password", parent, true);
        this.oldPassword = oldPassword;
        this.callback = callback;
        this.askOld = askOld;
        this.allowEmpty = allowEmpty;
        this.stringResult = stringResult;
        this.confirm = confirm;
        this.minLength = minLength;
    }

    public void initUI() {
        // A minLength of zero or less gives no length hint.
        setText("Enter the new password" + (minLength > 0 ? " (at least " + minLength + " characters)." : "."));
        setButtons(OK_CANCEL);
        setInsets(new Insets(4, 8, 4, 8));

        int row = 0;
        // Rows are numbered only for the fields shown, so the grid has no gaps.
        if (askOld)
            addField("Old password:", oldField, row++);
        addField("New password:", newField, row++);
        if (confirm)
            addField("Confirm password:", confirmField, row++);

        setIgnoreSizeConfig(true);
    }

    private void addField(String label, JPasswordField field, int row) {
        add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(2, 0, 2, 6), 0, 0));
        add(field, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
        // Every typed or deleted character marks the dialog modified; attribute changes do not.
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                setModified(true);
            }

            public void removeUpdate(DocumentEvent e) {
                setModified(true);
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    /**
     * Checks the passwords typed and hands the new one to the callback.
     */
    public boolean apply() {
        // Checks run in this order; the first failure shows one error and keeps the dialog open by
        // returning false.
        char[] pw = newField.getPassword();
        // The old password is checked only when it is asked for and a current one is known; with
        // oldPassword null, any entry passes.
        if (askOld && oldPassword != null && !oldPassword.equals(new Password(oldField.getPassword()))) {
            showErrorDialog("The old password is wrong.");
            return false;
        }
        if (pw.length == 0 && !allowEmpty) {
            showErrorDialog("The password cannot be empty.");
            return false;
        }
        // An empty password skips the length check, so with allowEmpty it passes even when
        // minLength > 0.
        if (pw.length > 0 && pw.length < minLength) {
            showErrorDialog("The password must have at least " + minLength + " characters.");
            return false;
        }
        if (confirm && !Arrays.equals(pw, confirmField.getPassword())) {
            showErrorDialog("The passwords do not match.");
            return false;
        }
        if (callback != null)
            callback.call(stringResult ? new String(pw) : new Password(pw));
        return super.apply();
    }
}
