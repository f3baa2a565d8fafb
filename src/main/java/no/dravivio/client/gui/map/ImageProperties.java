package no.dravivio.client.gui.map;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.PropertySheet;
import no.dravivio.client.gui.map.panels.ImagePropertiesPanel;

/**
 * Dialog with the properties of a map image.
 */
public class ImageProperties extends PropertySheet {

    /**
     * One page is kept for the dialog's lifetime and refreshed each time it opens.
     */
    private ImagePropertiesPanel page = new ImagePropertiesPanel();
    private MapImage image;

    public ImageProperties(DesktopWindow parent, MapImage image) {
        super("Image Properties", parent, true);
        this.image = image;
        add("Image", page);
        initUI();
    }

    public boolean apply() {
        // The page's values are written into the image before the sheet's own apply, whose result
        // is returned.
        page.apply(image);
        return super.apply();
    }

    public void setVisible(boolean visible) {
        // The page shows the image as it is each time the dialog opens.
        if (visible) {
            page.updateGUI(image);
        }
        super.setVisible(visible);
    }
}
