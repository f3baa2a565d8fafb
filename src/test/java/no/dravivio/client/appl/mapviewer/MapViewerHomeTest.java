package no.dravivio.client.appl.mapviewer;

import static org.junit.Assume.assumeFalse;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import java.awt.GraphicsEnvironment;

import no.dravivio.client.gui.template.cmd.HomeAction;

import org.junit.Test;

public class MapViewerHomeTest {

    /**
     * Home in a map viewer of a window of its own (Tools > Map Viewer, Help > Welcome) goes to the
     * viewer's home map. A window class needs a display (its cursor); the viewer is made without
     * its constructor.
     */
    @Test
    public void homeOfAMapViewerWindowShowsItsHomeMap() {
        assumeFalse(GraphicsEnvironment.isHeadless());
        MapViewerApplicationContext context = new MapViewerApplicationContext();
        context.initialize();
        MapViewer viewer = mock(MapViewer.class);
        context.setDesktopWindow(viewer);
        context.getAction(HomeAction.class).execute(null);
        verify(viewer).home();
    }
}
