package no.dravivio.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Containers of a type (here "mbeanimpl", read by the MBeanImplLoader) read from
 * &lt;id&gt;.&lt;type&gt;.xml files under the config root.
 */
public class ConfigManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ConfigManager cm;

    /**
     * A new ConfigManagerImpl per test, so containers cached by one test are never seen by
     * another.
     */
    @Before
    public void setUp() {
        Properties props = new Properties();
        props.setProperty("Config.RootDir", tmp.getRoot().getPath());
        cm = new ConfigManagerImpl(props);
    }

    /**
     * An empty argument still gives a valid file with an empty root element.
     */
    private void write(String name, String mbeans) throws IOException {
        FileWriter w = new FileWriter(new File(tmp.getRoot(), name));
        w.write("<MBeanImpl>" + mbeans + "</MBeanImpl>");
        w.close();
    }

    /** Entries of the container's own file come before those of the container it includes. */
    @Test
    public void containerReadWithInclude() throws IOException {
        // A names I1 itself and also includes B, which names I1 too.
        write("A.mbeanimpl.xml", "<include id=\"B\"/><mbean interface=\"I1\" impl=\"A1\"/>");
        write("B.mbeanimpl.xml", "<mbean interface=\"I1\" impl=\"B1\"/><mbean interface=\"I2\" impl=\"B2\"/>");

        ConfigContainer a = cm.getContainer("mbeanimpl", "A", false);
        // A's own entry wins over B's I1. I2 comes only from B, and I3 from neither.
        assertEquals("A1", a.get("I1"));
        assertEquals("B2", a.get("I2"));
        assertNull(a.get("I3"));
        // The included container is the same cached instance that a direct lookup of B returns.
        assertSame(cm.getContainer("mbeanimpl", "B", false), a.getIncluded().iterator().next());
        assertSame(a, cm.getContainer("mbeanimpl", "A", false));
    }

    /** No file: null unless asked to create, then one empty container; an unknown include is skipped. */
    @Test
    public void missingFilesAndTypes() throws IOException {
        // An unknown type gives null even when asked to create.
        assertNull(cm.getContainer("nosuchtype", "A", true));
        assertNull(cm.getContainer("mbeanimpl", "A", false));
        // The created container is cached, so the later lookup without create finds it even though
        // no file exists.
        ConfigContainer empty = cm.getContainer("mbeanimpl", "A", true);
        assertTrue(empty.values().isEmpty());
        assertSame(empty, cm.getContainer("mbeanimpl", "A", false));

        write("C.mbeanimpl.xml", "<include id=\"Nowhere\"/><mbean interface=\"I1\" impl=\"C1\"/>");
        ConfigContainer c = cm.getContainer("mbeanimpl", "C", false);
        assertEquals("C1", c.get("I1"));
        assertTrue(c.getIncluded().isEmpty());
    }

    /** All containers of a type are the files of that type in the root. */
    @Test
    public void containersOfTypeAreItsFiles() throws IOException {
        // Only files named <id>.mbeanimpl.xml count. The features file is of another type, and the
        // .bak file does not end in the type's suffix, so the count is 2.
        write("A.mbeanimpl.xml", "");
        write("B.mbeanimpl.xml", "");
        write("X.features.xml", "");
        write("B.mbeanimpl.xml.bak", "");
        Set<String> ids = new HashSet<String>();
        for (Object cont : cm.getTypeManager("mbeanimpl").getContainers()) {
            ids.add(((ConfigContainer) cont).getId().getId());
        }
        assertEquals(2, ids.size());
        assertTrue(ids.contains("A") && ids.contains("B"));
    }
}
