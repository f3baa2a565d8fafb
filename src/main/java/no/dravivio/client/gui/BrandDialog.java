package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.Border;

import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.common.Env;
import no.dravivio.common.build.Release;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ImageResource;
import no.dravivio.common.resource.ResourceService;

/**
 * A window that shows the product: its brand image and a text of name and release. The image,
 * title and text come from the window's configuration (keys <code>image</code>,
 * <code>title</code> and <code>text</code>); <code>%id%</code> values in them are resolved.
 */
public class BrandDialog extends DesktopWindow {

    /** Borders of the buttons subclasses add, without and with focus. */
    protected Border border;
    protected Border focusBorder;

    private JLabel image = new JLabel();
    private JLabel text = new JLabel();

    public BrandDialog() {
        super();
        setLayout(new BorderLayout());
        image.setHorizontalAlignment(JLabel.CENTER);
        text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(image, BorderLayout.NORTH);
        add(text, BorderLayout.CENTER);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public void initUI() {
        setResizable(false);
    }

    public void setConfig(Env config) {
        // The system name comes from the global environment, not from the configuration passed in.
        String systemName = Env.getInstance().getString("SYSTEM.NAME", "");
        setTitle(resolve(config.getString("title", "About " + systemName)));

        ImageIcon icon = ResourceService.getInstance().getImage(config.getString("image", "Brand.gif"));
        // NONE is compared by identity; when it comes back, the label shows no icon.
        image.setIcon(icon != ImageResource.NONE ? icon : null);

        String defText = systemName + "\nRelease " + Release.getRelease() + "." + Release.getIcs();
        // Resolved before wrapping, so line breaks in translated or resolved text also become <br>
        // in the HTML label.
        text.setText("<html>" + resolve(config.getString("text", defText)).replaceAll("\n", "<br>") + "</html>");
    }

    private static String resolve(String value) {
        // Translation runs first, so placeholders in the translated text are resolved too.
        value = TranslationManager.getInstance().getString(value);
        // Placeholders are resolved against the application manager first, then against the
        // environment.
        value = CommandManager.resolveContext(value, ApplicationManager.getInstance(), false);
        return CommandManager.resolveContext(value, Env.getInstance(), false);
    }

    /**
     * The window takes the size of its content and is centred over its owner.
     */
    public void setVisible(boolean visible) {
        // Only a frame that is a Window is packed and centred; any other frame is shown as it is.
        if (visible && getFrame() instanceof Window) {
            Window window = (Window) getFrame();
            window.pack();
            // With no owner, setLocationRelativeTo(null) centres the window on the screen.
            window.setLocationRelativeTo(window.getOwner());
        }
        super.setVisible(visible);
    }
}
