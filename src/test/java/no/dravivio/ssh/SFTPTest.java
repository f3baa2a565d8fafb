package no.dravivio.ssh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.List;

import no.dravivio.common.Env;

import org.junit.Test;

/**
 * The craft's file server offers the licence files of its directory and refuses a download of a
 * file it has not.
 */
public class SFTPTest {

    @Test
    public void offersTheFilesOfAType() throws Exception {
        File root = new File("target/sftp-test");
        new File(root, "LIC").mkdirs();
        FileWriter w = new FileWriter(new File(root, "LIC/a.lic"));
        w.write("x");
        w.close();
        System.setProperty("sftp.root", root.getPath());
        SFTP sftp = new SFTP();
        Env data = new Env();
        data.load(new StringReader(sftp.retrieveFilesForEquipment("LIC", null, null)), "LKF");
        List entries = data.getList("entries");
        assertEquals(1, entries.size());
        assertEquals("a.lic", ((Env) entries.get(0)).getString("name"));
        try {
            sftp.registerDownload(null, "LIC", "LIC/none.lic");
            assertTrue("a missing file is refused", false);
        } catch (IllegalArgumentException expected) {
        }
    }
}
