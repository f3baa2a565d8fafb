/*
 * Edits the image source of an LxAbstractImage element as a property page. updateGUI fills the
 * source field and a scaled preview from the element. The field's action listener rewrites the
 * chosen path, refreshes the preview and marks the page modified. apply hands the field text to
 * setImage, which turns it into a URL and sets it on the element. The dbBrowserFile flag, set by
 * the last file-based preview, is shared between the preview step and setImage and decides how the
 * text becomes a URL.
 */
package no.dravivio.client.gui.map.panels;

import com.loox.jloox.LxAbstractImage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import no.dravivio.client.appl.dbbrowser.file.DBbrowserFile;
import no.dravivio.client.appl.dbbrowser.file.DBbrowserTextfield;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.PropertyPage;
import no.dravivio.common.FileUtil;
import no.dravivio.common.Logger;

public class ImagePropertiesPanel extends PropertyPage {
    /**
     * Holds the path or URL that apply writes to the element; its start directory is set by
     * updateGUI.
     */
    private DBbrowserTextfield source = new DBbrowserTextfield();
    /**
     * True when the last preview came from a DBbrowserFile, whose text is already a full URL; only
     * showPreview(File, String) changes it.
     */
    private boolean dbBrowserFile = false;
    private JLabel preview = new JLabel();

    public ImagePropertiesPanel() {
        // The label sits in column 0 and the field in column 1, which takes all extra width. The
        // preview spans both columns in row 1 and takes the remaining space.
        setLayout(new GridBagLayout());

        source.getTextField().setColumns(20);
        
        JPanel center = new JPanel(new BorderLayout());
        center.setBorder(new TitledBorder("Preview"));
        preview.setPreferredSize(new Dimension(250, 150));
        preview.setHorizontalAlignment(SwingConstants.CENTER);
        center.add(preview);
        center.setOpaque(false);

        add(new JLabel("Source"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

        add(source, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        add(center, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));

        source.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The text is first reduced by FileUtil.getRelativePath; a DBbrowserFile selection
                // replaces it with its resource URL, so the field shows exactly what setImage will
                // parse.
                String file = FileUtil.getRelativePath(source.getText());

                File selectedFile = source.getSelectedFile();

                if (selectedFile != null && selectedFile instanceof DBbrowserFile) {
                    file = ((DBbrowserFile) selectedFile).getResource().getURL().toExternalForm();
                }

                source.setText(file);
                showPreview(selectedFile, file);
                setModified(true);
            }
        });

        addModificationListener(source.getTextField());
    }

    private void showPreview(File file, String relativePath) {
        try {
            ImageIcon image;

            // A DBbrowserFile is loaded from its resource URL; any other choice is read as a local
            // path through a "file" URL with no host.
            if (file != null && file instanceof DBbrowserFile) {
                DBbrowserFile dbFile = (DBbrowserFile) file;
                image = new ImageIcon(dbFile.getResource().getURL());
                dbBrowserFile = true;
            } else {
                image = new ImageIcon(new URL("file", null, relativePath));
                dbBrowserFile = false;
            }

            showPreview(image.getImage());
        } catch (Exception e) {
            preview.setIcon(null);
        }
    }

    /**
     * A null image leaves the current icon unchanged.
     */
    private void showPreview(Image image) {
        if (image != null) {
            int width = image.getWidth(null);
            int height = image.getHeight(null);

            // Uses the label's current size, or its preferred size while it has not been laid out.
            int w = preview.getWidth() > 0 ? preview.getWidth() : preview.getPreferredSize().width;
            int h = preview.getHeight() > 0 ? preview.getHeight() : preview.getPreferredSize().height;

            ImageIcon icon;

            // Images that fit are shown as they are; larger ones are scaled on their longer side,
            // with -1 keeping the aspect ratio. For example, 500x200 in a 250x150 label becomes
            // 250x100, and 200x400 becomes 75x150.
            if (width <= w && height <= h) {
                icon = new ImageIcon(image);
            } else if (width > height) {
                icon = new ImageIcon(image.getScaledInstance(w, -1, Image.SCALE_FAST));
            } else {
                icon = new ImageIcon(image.getScaledInstance(-1, h, Image.SCALE_FAST));
            }

            preview.setIcon(icon);
        }
    }

    /**
     * Rebuilds the element's image only when the text differs from the element's current URL
     * string, so an unchanged source is not reloaded.
     */
    private void setImage(LxAbstractImage element, String file) {
        try {
            URL url = element.getImageURL();
            String orgFile = "";
            if (url != null) {
                orgFile = url.toString();
            }
            if (!file.equals(orgFile)) {
                if (file.startsWith("file://")) {
                    element.setImage(new URL(file));
                } else {
                    if (dbBrowserFile) {
                        element.setImage(new URL(file));
                    } else {                       
                        url = new URL("file", null, file);                        
                        element.setImage(url);
                    }
                }
            }
        } catch (Throwable t) {
            // Load errors are logged and shown in the window's exception dialog; apply still
            // returns true afterwards.
            String msg = "Unable to load image";
            Logger.getLogger().error(msg + ": " + file);
            DesktopWindow.getDesktopWindow(this).showExceptionDialog(msg + "\n" + file, t);
        }
    }

    /**
     * Any failure, including an element with no image URL, ends in the catch, which clears both
     * the preview and the text.
     */
    public void updateGUI(Object object) {
        if (object instanceof LxAbstractImage) {
            LxAbstractImage element = (LxAbstractImage) object;

            try {
                showPreview(element.getImage());

                String path = element.getImageURL().toString();

                // The five-character "file:" prefix is stripped, so "file:C:/maps/a.png" shows as
                // "C:/maps/a.png".
                if (path.startsWith("file:")) {
                    path = path.substring(5, path.length());
                }

                source.setText(path);

                // The start directory is the text before the last '/', here "C:/maps"; a path with
                // no '/' throws and ends in the catch.
                path = path.substring(0, path.lastIndexOf('/'));

                // short paths are matched against the file system roots
                if (path.length() <= 4) {
                    File[] roots = File.listRoots();

                    for (int i = 0; i < roots.length; i++) {
                        File tempRoot = roots[i];

                        if (tempRoot.getPath().startsWith(path)) {
                            path = tempRoot.getPath();
                            break;
                        }
                    }
                }

                source.setStartDir(path);
            } catch (Exception e) {
                showPreview(null, "");
                source.setText("");
            }
        }
    }

    /**
     * Objects that are not LxAbstractImage are ignored, and true is returned in every case.
     */
    public boolean apply(Object object) {
        if (object instanceof LxAbstractImage) {
            setImage((LxAbstractImage) object, source.getText());
        }

        return true;
    }
}
