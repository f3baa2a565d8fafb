package no.dravivio.client.appl.dbbrowser.file;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

import no.dravivio.client.gui.file.fileview.ImageFileView;
import no.dravivio.common.resource.ResourceService;

/**
 * File view extension of the abstract class FileView. DB browser extension. This
 * makes it possible to display custom icons for different file types.
 */
public class DBbrowserFileView extends ImageFileView {
  /**
   * Custom icon for the MAP filetype
   */
  protected ImageIcon mapIcon = ResourceService.getInstance().getImage("16x16/Map.gif");

  /**
   * @param chooser
   *            The filechooser where this fileview is going to be used.
   */
  public DBbrowserFileView(JFileChooser chooser) {
    super(chooser);
  }

  /**
   * Default Empty Constructor
   */
  public DBbrowserFileView() {
    super();
  }

  /**
   * @see javax.swing.filechooser.FileView#getTypeDescription(File)
   */
  public String getTypeDescription(File f) {
    // The base view's answer wins; ".map" is only a fallback when it knows nothing of the file.
    String extension = ImageFileView.Utils.getExtension(f);
    String type = super.getTypeDescription(f);

    if (type == null) {
      if (extension != null) {
        if (extension.equals("map")) {
          type = "MAP Image";
        }
      }
    }
    return type;
  }

  /**
   * @see javax.swing.filechooser.FileView#getIcon(File)
   */
  public Icon getIcon(File f) {
    String extension = ImageFileView.Utils.getExtension(f);
    Icon icon = super.getIcon(f);

    // The map icon is used only when the base view returns no icon.
    if (icon == null) {
      if (extension != null) {
        if (extension.equals("map")) {
          icon = mapIcon;
        }
      }
    }
    return icon;
  }
}
