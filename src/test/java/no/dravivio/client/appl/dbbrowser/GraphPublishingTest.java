/*
 * Calls the static publish of the Publish wizard's context directly, against a FileDirectoryView
 * over a temporary "maps" folder. A blank name must be refused before anything is stored. A padded
 * name must be trimmed, with the file's bytes stored unchanged.
 */
package no.dravivio.client.appl.dbbrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;

import no.dravivio.common.db.FileDirectoryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Publish wizard's work: a map file goes into the map repository under the name given, where
 * the repository browser lists it; an empty name is refused.
 */
public class GraphPublishingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mapIsPublishedUnderItsName() throws Exception {
        File map = folder.newFile("Lab.map");
        byte[] content = "<map title=\"Lab\"/>".getBytes("UTF-8");
        FileOutputStream out = new FileOutputStream(map);
        out.write(content);
        out.close();
        FileDirectoryView maps = new FileDirectoryView("map", folder.newFolder("maps"));

        // A name of only a space is refused with IllegalArgumentException, and the repository is
        // expected to stay empty.
        try {
            GraphPublishingWizardApplicationContext.publish(maps, map, " ");
            fail("published without a name");
        } catch (IllegalArgumentException e) {
            assertEquals(0, maps.getResources(maps.getRoot()).length);
        }
        // " lab " is expected to be stored as "lab", and get returns exactly the bytes written to
        // the file.
        GraphPublishingWizardApplicationContext.publish(maps, map, " lab ");
        assertEquals("lab", maps.getResources(maps.getRoot())[0].getName());
        assertArrayEquals(content, (byte[]) maps.get("lab"));
    }
}
