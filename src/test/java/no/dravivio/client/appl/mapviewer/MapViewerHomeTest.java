package no.dravivio.client.appl.mapviewer;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import javax.swing.ImageIcon;

import no.dravivio.client.gui.template.cmd.HomeAction;
import no.dravivio.common.resource.ImageResource;
import no.dravivio.common.resource.ResourceService;

import org.junit.Test;

public class MapViewerHomeTest {

    /**
     * Home in a map viewer of a window of its own (Tools > Map Viewer, Help > Welcome) goes to the
     * viewer's home map. Images are not found, so the window class makes no cursor, which needs a
     * display; the viewer is made without its constructor.
     */
    @Test
    public void homeOfAMapViewerWindowShowsItsHomeMap() {
        // Every image lookup gives null, so the window class makes no cursor and needs no display.
        ResourceService.getInstance().addResource(ImageResource.ID, new ImageResource() {
            public ImageIcon getImage(String name) {
                return null;
            }
        });
        MapViewerApplicationContext context = new MapViewerApplicationContext();
        context.initialize();
        // Mockito makes the viewer without running its constructor.
        MapViewer viewer = mock(MapViewer.class);
        context.setDesktopWindow(viewer);
        // Run with no event, as the action needs none here.
        context.getAction(HomeAction.class).execute(null);
        verify(viewer).home();
    }
}
