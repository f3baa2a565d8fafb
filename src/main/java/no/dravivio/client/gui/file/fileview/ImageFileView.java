package no.dravivio.client.gui.file.fileview;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileView;

import no.dravivio.common.resource.ResourceService;

/**
 * File view giving image files an image icon and a type description.
 */
public class ImageFileView extends FileView {

    /**
     * One icon shared by every image type this view knows.
     */
    protected ImageIcon imageIcon = ResourceService.getInstance().getImage("16x16/Image.gif");

    public ImageFileView() {
    }

    /**
     * Creates the view and sets it as the file view of the chooser.
     */
    public ImageFileView(JFileChooser chooser) {
        chooser.setFileView(this);
    }

    public String getTypeDescription(File f) {
        String extension = Utils.getExtension(f);
        // No extension: null lets the chooser use its default description.
        if (extension == null) {
            return null;
        }
        // Only these extensions count as images; the check is on the lower-case extension.
        if (extension.equals("jpg") || extension.equals("jpeg")) {
            return "JPEG Image";
        } else if (extension.equals("gif")) {
            return "GIF Image";
        } else if (extension.equals("png")) {
            return "PNG Image";
        } else if (extension.equals("bmp")) {
            return "BMP Image";
        } else if (extension.equals("tif") || extension.equals("tiff")) {
            return "TIFF Image";
        }
        return null;
    }

    public Icon getIcon(File f) {
        // Only files with a known image extension get the icon; null leaves the others to the
        // default view.
        return getTypeDescription(f) != null ? imageIcon : null;
    }

    /**
     * File name helpers.
     */
    public static class Utils {

        /**
         * @return the lower case extension of the file name, or null if it has none
         */
        public static String getExtension(File f) {
            String name = f.getName();
            int i = name.lastIndexOf('.');
            // i > 0 skips names that only start with a dot, such as ".profile"; i < length - 1
            // gives "a." no extension.
            if (i > 0 && i < name.length() - 1) {
                // Lower case, so "PHOTO.JPG" gives "jpg".
                return name.substring(i + 1).toLowerCase();
            }
            return null;
        }
    }
}
