/*
 * Before each test, user.home is redirected to a new temporary folder so that saveLocal writes
 * there, and it is restored afterwards. One test saves an int, a list and a string with XML
 * special characters, then loads them from a config path with no file, so the local copy is read.
 * The other test writes shipped XML directly and checks the LOADED, NOT_FOUND and CORRUPT results.
 */
package no.dravivio.common;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Settings saved as the user's own copy of a .env.xml file and read back in place of the file
 * shipped in the config folder.
 */
public class EnvTest {

    /**
     * TemporaryFolder deletes its folders after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String home;
    private File config;

    @Before
    public void setUp() throws IOException {
        // The real user.home is kept so tearDown can put it back for later tests.
        home = System.getProperty("user.home");
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        config = tmp.newFolder("config");
    }

    @After
    public void tearDown() {
        System.setProperty("user.home", home);
    }

    @Test
    public void savedLocallyAndLoadedBack() {
        Env env = new Env();
        env.set("Browser.window.width", Integer.valueOf(640));
        env.set("Browser.files", new ArrayList<String>(Arrays.asList("a.xml", "b.xml")));
        // The "&" and "<" must survive writing the XML and reading it back unchanged.
        env.set("Browser.title", "A & B <x>");
        env.saveLocal("Browser.app.xml");

        Env back = new Env();
        // The config folder holds no Browser.app.xml, so LOADED here can only come from the copy
        // saved under the redirected home.
        assertEquals(Env.LOADED, back.loadLocalOrDefault(new File(config, "Browser.app.xml").getPath()));
        // The sub-Env for "Browser" takes keys relative to it, so "window.width" reads the value
        // saved as "Browser.window.width".
        assertEquals(640, back.getEnv("Browser").getInt("window.width"));
        assertEquals(Arrays.asList("a.xml", "b.xml"), back.getList("Browser.files"));
        assertEquals("A & B <x>", back.getString("Browser.title"));
    }

    @Test
    public void shippedFileReadWithoutLocalCopy() throws IOException {
        File shipped = new File(config, "Viewer.app.xml");
        FileWriter w = new FileWriter(shipped);
        w.write("<env><Viewer><width>320</width></Viewer></env>");
        w.close();
        Env env = new Env();
        assertEquals(Env.LOADED, env.loadLocalOrDefault(shipped.getPath()));
        assertEquals(320, env.getInt("Viewer.width"));

        // With neither a local copy nor a shipped file, the result is NOT_FOUND.
        assertEquals(Env.NOT_FOUND, new Env().loadLocalOrDefault(new File(config, "None.app.xml").getPath()));
        w = new FileWriter(shipped);
        // Overwriting the shipped file with unclosed tags makes it unparseable, and no local copy
        // exists in the fresh home, so CORRUPT is reported.
        w.write("<env><Viewer>");
        w.close();
        assertEquals(Env.CORRUPT, new Env().loadLocalOrDefault(shipped.getPath()));
    }
}
