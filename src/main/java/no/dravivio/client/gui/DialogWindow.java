package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import no.dravivio.common.lang.TranslationManager;

/**
 * A dialog window: an optional header (icon and text), the content, and a row of buttons.
 * <p>
 * OK applies the changes and closes, Apply applies them, Cancel (or closing the window) closes
 * without applying. Subclasses fill the content in initUI, which runs before the dialog is first
 * configured or shown, and do the work in apply.
 */
public abstract class DialogWindow extends DesktopWindow {

    /** Buttons OK, Cancel and Apply; Apply is enabled while the dialog is modified. */
    public static final int OK_CANCEL_APPLY = 1;
    /** Buttons OK and Cancel; OK is enabled while the dialog is modified. */
    public static final int OK_CANCEL = 2;
    /** A Close button only. */
    public static final int CLOSE = 4;

    protected JButton ok = new JButton("OK");
    protected JButton cancel = new JButton("Cancel");
    protected JButton apply = new JButton("Apply");

    private JLabel header = new JLabel();
    private JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
    private JPanel extraButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));

    private int buttons = OK_CANCEL_APPLY;
    private boolean modified = false;
    private boolean autoPack = true;
    private boolean uiInitialized = false;
    private boolean closed = false;

    public DialogWindow() {
        this(null, null, false);
    }

    /**
     * @param title the title
     * @param parent the window the dialog belongs to, null for none
     * @param modal whether the dialog blocks its parent while shown
     */
    public DialogWindow(String title, DesktopWindow parent, boolean modal) {
        JDialogWrapper.setParent(parent, modal);
        setFrameType(JDialogWrapper.class);
        if (title != null)
            setTitle(title);

        setContentPane(new JPanel(new GridBagLayout()));

        header.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        header.setIconTextGap(10);
        header.setVisible(false);
        mainPanel.add(header, BorderLayout.NORTH);

        buttonPanel.add(extraButtons);
        buttonPanel.add(ok);
        buttonPanel.add(cancel);
        buttonPanel.add(apply);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        apply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Apply leaves the dialog open; it counts as unmodified again only if apply
                // succeeded.
                if (apply())
                    setModified(false);
            }
        });

        setButtons(OK_CANCEL_APPLY);
        setDefaultButton(ok);
    }

    /**
     * Applies the changes of the dialog.
     * @return true if they were applied (OK then closes the dialog)
     */
    public boolean apply() {
        // With nothing to apply, the dialog only counts as unmodified again.
        setModified(false);
        return true;
    }

    /**
     * Applies the changes and closes the dialog if they were applied.
     */
    public void ok() {
        if (apply()) {
            // Marked closed so that a later windowClosing does not cancel a dialog already ended
            // by OK.
            closed = true;
            dispose();
        }
    }

    /**
     * Closes the dialog without applying.
     */
    public void cancel() {
        closed = true;
        dispose();
    }

    /**
     * Closing the window cancels the dialog.
     */
    public void windowClosing() {
        // A dialog already ended by OK or Cancel is not cancelled again, so cancel runs at most
        // once per closing.
        if (!closed) {
            closed = true;
            cancel();
        }
        super.windowClosing();
    }

    /**
     * @param buttons OK_CANCEL_APPLY, OK_CANCEL or CLOSE
     */
    public void setButtons(int buttons) {
        this.buttons = buttons;
        ok.setVisible(buttons != CLOSE);
        apply.setVisible(buttons == OK_CANCEL_APPLY);
        cancel.setText(buttons == CLOSE ? "Close" : "Cancel");
        // Recomputes the enabled state of OK and Apply for the new set of buttons.
        setModified(modified);
    }

    public void setShowApply(boolean visible) {
        apply.setVisible(visible);
    }

    public JButton getApplyButton() {
        return apply;
    }

    /**
     * Adds a button to the left of the dialog's buttons.
     */
    public void addButtonComponent(JButton button) {
        extraButtons.add(button);
    }

    /**
     * Marks the dialog as changed, which enables Apply (and OK of an OK/Cancel dialog).
     */
    public void setModified(boolean modified) {
        this.modified = modified;
        apply.setEnabled(modified);
        // With OK_CANCEL an unmodified dialog has OK disabled; with the other sets OK is always
        // enabled and only Apply follows the modified state.
        ok.setEnabled(buttons != OK_CANCEL || modified);
    }

    /**
     * Enables or disables the dialog while work is done on its behalf.
     */
    public void setEnabled(boolean enabled) {
        content.setEnabled(enabled);
        cancel.setEnabled(enabled);
        if (enabled) {
            // Re-enabling restores OK and Apply from the modified state rather than simply turning
            // them on.
            setModified(modified);
        } else {
            ok.setEnabled(false);
            apply.setEnabled(false);
        }
    }

    /**
     * Sets the text of the header.
     */
    public void setText(String text) {
        // Null text clears the header; it stays shown while it still has an icon.
        header.setText(text != null ? "<html>" + TranslationManager.getInstance().getString(text).replaceAll("\n", "<br>") + "</html>" : null);
        header.setVisible(text != null || header.getIcon() != null);
    }

    /**
     * Sets the icon of the header.
     */
    public void setIcon(ImageIcon icon) {
        header.setIcon(icon);
        // The header is hidden only when it has neither icon nor text.
        header.setVisible(icon != null || header.getText() != null);
    }

    /**
     * Sets the space around the content.
     */
    public void setInsets(Insets insets) {
        // insets must not be null.
        content.setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
    }

    /**
     * With auto pack the dialog takes the size its content asks for when shown.
     */
    public void setAutoPack(boolean autoPack) {
        this.autoPack = autoPack;
    }

    /**
     * initUI runs at most once, whichever of initConfig or setVisible comes first.
     */
    private void initUIOnce() {
        if (!uiInitialized) {
            uiInitialized = true;
            initUI();
        }
    }

    public void run(String frameType) {
        // Run this way, the content counts as built and initUIOnce never calls initUI.
        uiInitialized = true;
        super.run(frameType);
    }

    public void initConfig() {
        initUIOnce();
        super.initConfig();
    }

    /**
     * The content is built before the dialog is first shown; a dialog not placed yet is centred
     * over its owner.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            initUIOnce();
            // Only a frame that is a real window is packed and centred; a docked frame is laid out
            // by its container.
            if (getFrame() instanceof Window) {
                Window window = (Window) getFrame();
                if (autoPack)
                    window.pack();
                // (-1,-1) marks a frame not placed yet; a dialog already placed keeps its
                // location.
                if (window.getX() == -1 && window.getY() == -1)
                    window.setLocationRelativeTo(window.getOwner());
            }
        }
        super.setVisible(visible);
    }
}
