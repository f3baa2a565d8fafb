/*
 * Configures an XML adapter through properties with an MBean store that cannot be read and with
 * empty relations, opens it, creates one object and checks that the store's write is not called.
 * The resource's container and relation databases are mocks.
 */
package no.dravivio.il.db;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.db.MBeanContainerDB;
import no.dravivio.mgt.relation.RelationServiceDB;

import org.junit.Test;

public class XmlAdapterTest {

    /**
     * The adapter is given only class names, so the count of write calls is kept in a static
     * field.
     */
    static int writes;

    /**
     * Reader and writer of MBeans whose read always throws, as a half-written file would.
     */
    public static class UnreadableStore implements IXmlMBeanReader, IXmlMBeanWriter {
        public UnreadableStore(RID rid, Properties props) {
        }

        public Map read() throws Exception {
            throw new Exception("half-written file");
        }

        public void write(Map map) {
            writes++;
        }
    }

    /**
     * Relations that read as empty and ignore writes, so only the MBean store matters.
     */
    public static class NoRelations implements IXmlRelReader, IXmlRelWriter {
        public NoRelations(RID rid, Properties props) {
        }

        public Collection read() {
            return new ArrayList();
        }

        public void write(Collection mocs) {
        }
    }

    /** MBean data that could not be read at open is not written over by the next change. */
    @Test
    public void storedMBeansThatCouldNotBeReadAreNotOverwritten() throws Exception {
        ManagedResource mr = mock(ManagedResource.class);
        when(mr.getRID()).thenReturn(new RID("NE1"));
        when(mr.getContainerDB()).thenReturn(mock(MBeanContainerDB.class));
        when(mr.getRelationDB()).thenReturn(mock(RelationServiceDB.class));
        Properties props = new Properties();
        String store = UnreadableStore.class.getName();
        // The same class serves as both MBean reader and writer.
        props.setProperty(XmlAdapter.MBEAN_READER_CLASS_PROP, store);
        props.setProperty(XmlAdapter.MBEAN_WRITER_CLASS_PROP, store);
        props.setProperty(XmlAdapter.REL_READER_CLASS_PROP, NoRelations.class.getName());
        props.setProperty(XmlAdapter.REL_WRITER_CLASS_PROP, NoRelations.class.getName());
        XmlAdapter adapter = new XmlAdapter();
        adapter.setManagedResource(mr);
        // Opening reads the store, and that read throws.
        adapter.open(props);
        adapter.create(new MOID("Port", "1.1", new RID("NE1")));
        // Waits so that a write made after create returns, if there is one, is counted before the
        // check.
        Thread.sleep(1500);
        assertEquals(0, writes);
    }
}
