/*
 * Places a text field and a "..." button side by side, with a 2 pixel gap between them. The first
 * click on the button builds one JFileChooser from startDir, onlyDirectories and fileFilters, and
 * later clicks reuse it. An approved pick writes the absolute path into the field, or a path made
 * relative with FileUtil when useRelativePath is set, and then fires the field's action. Listeners
 * added to this panel are really held by the text field, so they hear both Enter and a pick.
 */
package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import no.dravivio.common.FileUtil;

/**
 * Text field with a button beside it that picks a file (or directory) into the field. The action
 * listeners are told when a file is picked or Enter is pressed.
 */
public class AxxBrowseTextfield extends JPanel {

    /**
     * The text field; its action can be fired when a file has been picked.
     */
    public class BrowseField extends AxxTextField {
        /**
         * Makes the field's protected fireActionPerformed reachable from the button's listener.
         */
        public void fireAction() {
            fireActionPerformed();
        }
    }

    protected BrowseField textField = new BrowseField();
    protected JButton button = new JButton("...");
    /**
     * Stays null until the first button click.
     */
    protected JFileChooser fileChooser;
    /**
     * Read only when the chooser is built, so filters set after the first click do not reach it.
     */
    protected FileFilter[] fileFilters;
    protected String startDir;
    protected boolean onlyDirectories;
    protected boolean useRelativePath;

    /** Opens the file chooser; subclasses may replace it on the button. */
    protected ActionListener actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Later changes to onlyDirectories or fileFilters are ignored once the chooser exists;
            // only setStartDir updates it.
            if (fileChooser == null) {
                fileChooser = new JFileChooser(startDir);
                if (onlyDirectories) {
                    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                }
                if (fileFilters != null) {
                    for (int i = 0; i < fileFilters.length; i++) {
                        fileChooser.addChoosableFileFilter(fileFilters[i]);
                    }
                    // A non-null filter array must hold at least one filter, because element 0
                    // becomes the selected filter.
                    fileChooser.setFileFilter(fileFilters[0]);
                }
            }
            // A cancelled or closed dialog changes nothing and fires no action.
            if (fileChooser.showOpenDialog(AxxBrowseTextfield.this) == JFileChooser.APPROVE_OPTION) {
                File file = fileChooser.getSelectedFile();
                if (file != null) {
                    String name = file.getAbsolutePath();
                    if (useRelativePath) {
                        name = FileUtil.getRelativePath(name);
                    }
                    setText(name);
                }
                // Fires after setText, so listeners read the new path; it fires even when no file
                // was returned.
                textField.fireAction();
            }
        }
    };

    public AxxBrowseTextfield() {
        this(null, false);
    }

    public AxxBrowseTextfield(String startDir) {
        this(startDir, false);
    }

    public AxxBrowseTextfield(String startDir, boolean onlyDirectories) {
        super(new BorderLayout(2, 0));
        this.startDir = startDir;
        this.onlyDirectories = onlyDirectories;
        setOpaque(false);
        button.setMargin(new Insets(0, 4, 0, 4));
        // This class's field initializers run before this constructor body, so the listener is
        // set; a subclass field initialized later cannot change which listener is added here.
        button.addActionListener(actionListener);
        add(textField, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    /**
     * The event source the listeners see is the text field, not this panel.
     */
    public void addActionListener(ActionListener l) {
        textField.addActionListener(l);
    }

    public void removeActionListener(ActionListener l) {
        textField.removeActionListener(l);
    }

    public AxxTextField getTextField() {
        return textField;
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }

    public void setStartDir(String startDir) {
        this.startDir = startDir;
        // Before the chooser exists only the stored value changes, and it is used when the chooser
        // is built.
        if (fileChooser != null && startDir != null) {
            fileChooser.setCurrentDirectory(new File(startDir));
        }
    }

    /**
     * Picked files are put in the field relative to the working directory.
     */
    public void setUseRelativePath(boolean relative) {
        useRelativePath = relative;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The panel's enabled state does not pass to its children, so both are set here.
        textField.setEnabled(enabled);
        button.setEnabled(enabled);
    }
}
