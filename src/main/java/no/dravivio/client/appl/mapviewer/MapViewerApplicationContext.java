/*
 * Application context for the map viewer. The no-argument constructor binds it to the id
 * "MapViewer" and the MapViewer class. initialize first registers the plain action names in
 * ACTIONS, then adds concrete action objects for opening files, back and forward navigation, zoom,
 * antialiasing, opening the default map, setting and toggling attributes, and context help.
 */
package no.dravivio.client.appl.mapviewer;

import no.dravivio.client.appl.mapviewer.cmd.AntiAliasingAction;
import no.dravivio.client.appl.mapviewer.cmd.OpenAction;
import no.dravivio.client.appl.mapviewer.cmd.OpenDefaultMapAction;
import no.dravivio.client.appl.mapviewer.cmd.SetAttributesAction;
import no.dravivio.client.appl.mapviewer.cmd.ToggleAttributeAction;
import no.dravivio.client.gui.cmd.ContextSensitiveHelp;
import no.dravivio.client.gui.template.CommonWindowApplicationContext;
import no.dravivio.client.gui.template.cmd.BackAction;
import no.dravivio.client.gui.template.cmd.ForwardAction;
import no.dravivio.client.gui.template.cmd.Zoom100Action;
import no.dravivio.client.gui.template.cmd.ZoomInAction;
import no.dravivio.client.gui.template.cmd.ZoomOutAction;

public class MapViewerApplicationContext extends CommonWindowApplicationContext {

    /**
     * Action names handed to addActions as strings; no action object for them is created in this
     * class.
     */
    public static final String[] ACTIONS = new String[]{
            "Save",
            "Close",
            "Stop",
            "Refresh",
            "Home",
            "Recent",
            "Favorites"
    };


    /**
     * Uses the fixed id "MapViewer" and the MapViewer class; the two-argument form allows another
     * id or class.
     */
    public MapViewerApplicationContext() {
        this("MapViewer", MapViewer.class);
    }

    public MapViewerApplicationContext(String id, Class inst) {
        super(id, inst);
    }

    public void initialize() {
        // The named actions are added before the action instances below.
        addActions(ACTIONS);

        add(new OpenAction());
        add(new BackAction());
        add(new ForwardAction());
        add(new ZoomInAction());
        add(new ZoomOutAction());
        add(new Zoom100Action());
        add(new AntiAliasingAction());
        add(new OpenDefaultMapAction());
        add(new SetAttributesAction());
        add(new ToggleAttributeAction());
        add(new ContextSensitiveHelp());
    }

}
