package no.dravivio.client.appl.dbbrowser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.common.db.IDataview;
import no.dravivio.common.msg.DatabaseException;

/**
 * The application of the Publish wizard, which the repository browser's Publish action runs.
 */
public class GraphPublishingWizardApplicationContext extends ApplicationContext {

    public GraphPublishingWizardApplicationContext() {
        super("GraphPublishingWizard", GraphPublishingWizard.class);
    }

    public void initialize() {
    }

    /**
     * Stores the content of the map file in the map repository under the name, replacing a map
     * of that name; an empty name is refused.
     */
    public static void publish(IDataview maps, File map, String name) throws IOException, DatabaseException {
        name = name.trim();
        if (name.length() == 0) {
            throw new IllegalArgumentException("Give the map a name.");
        }
        byte[] data = new byte[(int) map.length()];
        InputStream in = new FileInputStream(map);
        try {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        maps.insert(name, data, true);
    }
}
