/*
 * Registers the organizer window under the name "OrganizeFavorites" and builds its action set. The
 * standard actions come from ACTIONS, and four favorites actions are added as objects.
 */
package no.dravivio.client.appl.favorites;

import no.dravivio.client.appl.favorites.cmd.AddBookmarkAction;
import no.dravivio.client.appl.favorites.cmd.AddFolderAction;
import no.dravivio.client.appl.favorites.cmd.AddSeparatorAction;
import no.dravivio.client.appl.favorites.cmd.GeneralizeAction;
import no.dravivio.client.gui.template.ExplorerWindowApplicationContext;

public class OrganizeFavoritesApplicationContext
        extends ExplorerWindowApplicationContext {
    /**
     * The same array is passed to the window's initUI, so every name here must match a name the
     * window enables or disables.
     */
    public final static String[] ACTIONS = {
            "Save", "Close", "Delete", "Copy", "Cut", "Paste", "Refresh"
        };

    public OrganizeFavoritesApplicationContext() {
        super("OrganizeFavorites", OrganizeFavorites.class);
    }

    /**
     * Add actions are looked up by class and named actions by string, so both kinds must be
     * present before the window uses them.
     */
    public void initialize() {
        addActions(ACTIONS);
        add(new AddBookmarkAction());
        add(new AddFolderAction());
        add(new AddSeparatorAction());
        add(new GeneralizeAction());
    }
}
