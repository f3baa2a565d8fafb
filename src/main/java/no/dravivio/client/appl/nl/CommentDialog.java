/*
 * Dialog with one text field that passes the entered comment to an ICallback when OK is applied.
 * initUI() builds the layout and focuses the field, and a key listener keeps the modified flag in
 * step with whether the field holds text.
 */
package no.dravivio.client.appl.nl;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.DialogWindow;
import no.dravivio.common.ICallback;
import no.dravivio.common.resource.ResourceService;

/**
 * Modal dialog for adding comments to notifications.
 */
public class CommentDialog extends DialogWindow {
    private ImageIcon infoIcon = ResourceService.getInstance().getImage("OidLabel.gif");
    private JTextField commentField = new JTextField();
    private ICallback callback;

	/**
	 * cb may be null; apply() then skips the call and only runs the parent's apply.
	 */
	public CommentDialog(DesktopWindow parent, ICallback cb) {
        super("Add comment", parent, true);
        callback = cb; // Callback to notify with comment. See apply()
	}

    /**
     * Sets up the UI.
     */
    public void initUI() {
        setIcon(infoIcon);
        setText("Add a comment to a notification.");
        setButtons(OK_CANCEL);

        setLayout(new GridBagLayout());
        commentField.setPreferredSize(new Dimension(200, 20));
        add(new JLabel("Comment:"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
        add(commentField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 10), 0, 0));

        // Focus is requested through the event queue, so it runs after initUI() has returned.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                commentField.requestFocus();
            }
        });
        commentField.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                // keyTyped fires before the field's document changes, so the text is read in a
                // later event to include the typed character.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Set the modified flag to make the OK button active when
                        // the user entered something into the comment field.
                        String val = commentField.getText();
                        setModified(val.length() > 0);
                    }
                });
            }
        });
    }

    public boolean apply() {
        String comment = commentField.getText();
        // Comments are cut to 255 characters, e.g. 300 typed characters pass on only the first
        // 255.
        if (comment.length() > 255) comment = comment.substring(0, 255); // Truncate
        // The callback runs before super.apply(), whatever that returns.
        if (callback != null) callback.call(comment);
        return super.apply();
    }

}
