/*
 * Defines the application context of the object viewer window, naming ObjectViewer as its window
 * class. Its ACTIONS list names the standard actions that both the context and ObjectViewer.initUI
 * register. initialize adds those named actions, and then adds the two link actions as separate
 * instances.
 */
package no.dravivio.client.appl.objectviewer;

import no.dravivio.client.appl.objectviewer.cmd.OpenLinkAction;
import no.dravivio.client.appl.objectviewer.cmd.OpenLinkInNewWindowAction;
import no.dravivio.client.gui.template.CommonWindowApplicationContext;

public class ObjectViewerApplicationContext extends CommonWindowApplicationContext
{
    /**
     * The same array is passed to ObjectViewer.initUI, so the window's actions and the context's
     * registered actions follow one list.
     */
    public static final String ACTIONS[] = {"Close",
                                            "Add",
                                            "Delete",
                                            "Copy",
                                            "Paste",
                                            "Save",
                                            "Stop",
                                            "SelectAll",
                                            "InvertSelection",
                                            "ClearSelection",
                                            "CellSelection",
                                            "Refresh",
                                            "Favorites"};

    public ObjectViewerApplicationContext()
    {
        super("ObjectViewer", ObjectViewer.class);
    }

    public void initialize()
    {
        addActions(ACTIONS);
        // The link actions are added as instances, outside the named list, and ObjectViewer
        // disables them along with the others whenever a view is shown.
        add(new OpenLinkAction());
        add(new OpenLinkInNewWindowAction());
    }
}
