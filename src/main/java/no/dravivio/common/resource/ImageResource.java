package no.dravivio.common.resource;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

/**
 * Images read from the image folder of the resources, by their path below it.
 */
public class ImageResource {
    /** Resource type of the images in the ResourceService. */
    public static final String ID = "Image";

    /** Returned for images that cannot be found: a blank icon. */
    public static final ImageIcon NONE = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

    /**
     * Relative to the working directory, not the class path.
     */
    private static final String IMAGE_ROOT = "../res/images/";

    private Map<String, ImageIcon> images = new HashMap<String, ImageIcon>();

    /**
     * Returns the image with the given name, a path below the image folder or a file path, or
     * NONE if there is no such image.
     */
    public synchronized ImageIcon getImage(String name) {
        if (name == null) {
            return NONE;
        }
        ImageIcon icon = images.get(name);
        if (icon == null) {
            // The image folder is tried first, then the name as given: "icons/ok.png" tries
            // "../res/images/icons/ok.png", then "icons/ok.png".
            File file = new File(IMAGE_ROOT + name);
            if (!file.isFile()) {
                file = new File(name);
            }
            icon = file.isFile() ? new ImageIcon(file.getPath()) : NONE;
            // Misses are cached as NONE too, so a file added later is not seen by this instance.
            images.put(name, icon);
        }
        return icon;
    }

    /**
     * Returns a grayed, lighter copy of the icon for disabled components.
     */
    public static ImageIcon getDisabledImage(ImageIcon icon) {
        return new ImageIcon(GrayFilter.createDisabledImage(icon.getImage()));
    }

    /**
     * Returns a gray copy of the icon.
     */
    public static ImageIcon getGrayImage(ImageIcon icon) {
        // No brightening and 0 percent: plain gray, unlike the lighter disabled image.
        FilteredImageSource source =
            new FilteredImageSource(icon.getImage().getSource(), new GrayFilter(false, 0));
        return new ImageIcon(Toolkit.getDefaultToolkit().createImage(source));
    }
}
