package no.dravivio.client.gui.file.accessory;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * File chooser accessory showing a thumbnail of the selected image file.
 */
public class ImagePreviewAccessory extends JComponent implements PropertyChangeListener {

    /**
     * Side of the square preview in pixels; thumbnails are at most SIZE - 10 (90) wide.
     */
    protected static final int SIZE = 100;

    protected ImageIcon thumbnail = null;
    protected File file = null;

    /**
     * Creates the preview and sets it as the accessory of the chooser.
     */
    public ImagePreviewAccessory(JFileChooser chooser) {
        setPreferredSize(new Dimension(SIZE, SIZE));
        chooser.addPropertyChangeListener(this);
        chooser.setAccessory(this);
    }

    /**
     * Loads the thumbnail of the file; the file's URL is used, so virtual files give their
     * resource.
     */
    protected void loadImage() {
        thumbnail = null;
        // Null or a directory leaves no thumbnail, so an older image is not shown for it.
        if (file == null || file.isDirectory()) {
            return;
        }
        try {
            ImageIcon icon = new ImageIcon(file.toURL());
            if (icon.getIconWidth() > SIZE - 10) {
                // Width 90 with height -1 keeps the aspect ratio: a 300x150 image becomes 90x45.
                // Narrower images are shown at their own size.
                icon = new ImageIcon(icon.getImage().getScaledInstance(SIZE - 10, -1, Image.SCALE_DEFAULT));
            }
            thumbnail = icon;
        } catch (MalformedURLException e) {
            // no preview
        }
    }

    /**
     * Drops the image shown.
     */
    public void flush() {
        // Clears the file as well, so a later repaint cannot bring back the old selection.
        file = null;
        thumbnail = null;
        repaint();
    }

    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();
        if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
            // The selection belongs to the old directory, so its preview goes.
            flush();
        } else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
            // The new value may be null when the selection is cleared; loadImage then leaves no
            // thumbnail.
            file = (File) e.getNewValue();
            loadImage();
            repaint();
        }
    }

    protected void paintComponent(Graphics g) {
        if (thumbnail != null) {
            // Centred, but never above or left of the edge: a 90x300 thumbnail in a 100x100 box is
            // drawn at x 5, y 0.
            int x = Math.max(getWidth() / 2 - thumbnail.getIconWidth() / 2, 0);
            int y = Math.max(getHeight() / 2 - thumbnail.getIconHeight() / 2, 0);
            thumbnail.paintIcon(this, g, x, y);
        }
    }
}
