package no.dravivio.client.appl.dbbrowser;

import java.io.File;
import java.io.IOException;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.common.db.FileDirectoryView;
import no.dravivio.common.db.IDataview;
import no.dravivio.common.msg.DatabaseException;

/**
 * The application of the Publish wizard, which the repository browser's Publish action runs.
 */
public class GraphPublishingWizardApplicationContext extends ApplicationContext {

    public GraphPublishingWizardApplicationContext() {
        super("GraphPublishingWizard", GraphPublishingWizard.class);
    }

    /**
     * No commands beyond the Run command every context gets.
     */
    public void initialize() {
    }

    /**
     * Stores the content of the map file in the map repository under the name, replacing a map
     * of that name; an empty name is refused.
     */
    public static void publish(IDataview maps, File map, String name) throws IOException, DatabaseException {
        // Trimmed before the check, so a name of blanks only is refused too.
        name = name.trim();
        if (name.length() == 0) {
            throw new IllegalArgumentException("Give the map a name.");
        }
        maps.insert(name, FileDirectoryView.read(map), true);
    }
}
