package no.dravivio.client.gui;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Shows a desktop window in a dialog. The owner and modality are taken from the static slot set
 * by setParent before the wrapper is created.
 */
public class JDialogWrapper extends JDialog implements IFrame {

    /**
     * Read and cleared by the next constructor. A setParent applies to whichever wrapper is
     * created next.
     */
    private static DesktopWindow nextParent;
    private static boolean nextModal;

    private DesktopWindow desktopWindow;
    private ImageIcon icon;

    /**
     * Sets the parent and modality of the next dialog wrapper created.
     */
    public static void setParent(DesktopWindow parent, boolean modal) {
        nextParent = parent;
        nextModal = modal;
    }

    public JDialogWrapper() {
        super(getOwnerWindow(nextParent), nextModal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
        // Cleared, so a later wrapper created without setParent gets no owner and is modeless.
        nextParent = null;
        nextModal = false;

        // Closing goes through the window listener, which disposes the desktop window rather than
        // the dialog.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Marks a dialog that was never placed, as JFrameWrapper does.
        super.setLocation(-1, -1);

        addWindowListener(JFrameWrapper.desktopWindowEvents(this));
    }

    /**
     * The window a dialog of the desktop window belongs to, null for none.
     */
    static Window getOwnerWindow(DesktopWindow parent) {
        // A disposed parent gives the dialog no owner.
        if (parent == null || parent.isDisposed())
            return null;
        if (parent.getFrame() instanceof Window)
            return (Window) parent.getFrame();
        // The frame of a docked parent is no window, so the window holding its content pane is
        // used.
        return DesktopWindow.getRootWindow(parent.getContentPane());
    }

    public DesktopWindow getDesktopWindow() {
        return desktopWindow;
    }

    public void setDesktopWindow(DesktopWindow window) {
        desktopWindow = window;
    }

    public void setContentPane(Container content) {
        if (content == null)
            content = new JPanel();
        super.setContentPane(content);
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public void setIcon(ImageIcon icon) {
        this.icon = icon;
        setIconImage(icon != null ? icon.getImage() : null);
    }

    public JButton getDefaultButton() {
        return getRootPane().getDefaultButton();
    }

    public void setDefaultButton(JButton button) {
        getRootPane().setDefaultButton(button);
    }

    /**
     * A dialog cannot be maximized, so its bounds are always its normal bounds.
     */
    public Rectangle getNormalBounds() {
        return getBounds();
    }

    /**
     * A dialog is always in the normal state.
     */
    public int getExtendedState() {
        return Frame.NORMAL;
    }

    /**
     * Ignored, as a dialog has no extended states.
     */
    public void setExtendedState(int state) {
    }
}
