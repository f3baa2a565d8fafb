/*
 * Tests GenericInstanceLoader. setInstanceDefinitions takes the bean class, loader class and
 * attribute list from an InstanceDef, and queryMBeans is run against a mocked ManagedResource
 * whose container database is also mocked. The query tests stub the database lookup. They then
 * check either that the call completes or that a stored instance outside the queried path is left
 * in place.
 */
package no.dravivio.mgt.query_new;

import no.dravivio.common.EmptyIterator;
import no.dravivio.common.expr.IWhere;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.db.MBeanContainerDB;
import no.dravivio.mgt.deploy.InstanceDef;
import no.dravivio.mgt.query.QueryPath;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class GenericInstanceLoaderTest {

    @Test
    public void basicConstructor() {
        GenericInstanceLoader g = new GenericInstanceLoader();
        assertNotNull(g);
    }


    @Test
    public void verifyDefinitionInsertion() {
        AttributeList params = new AttributeList();
        InstanceDef def = new InstanceDef("beanclass", "loaderclass", params);
        GenericInstanceLoader g = new GenericInstanceLoader();

        g.setInstanceDefinitions(def);

        assertEquals("beanclass", g.getClassName());
        assertEquals("loaderclass", g.getInstanceClass());
        assertEquals(Integer.valueOf(0), Integer.valueOf(g.getAttributes().size()));
        // The loader keeps the very AttributeList object it was given rather than a copy.
        assertSame(params, g.getAttributes());
    }


    @Test
    public void queryAllClassesOfAType() {
        ManagedResource managedResource = mock(ManagedResource.class);
        MBeanContainerDB containerDB = mock(MBeanContainerDB.class);

        // The resource yields an empty iterator, so the loader finds no live instances for the
        // type.
        when(managedResource.getIterator(anyString(), anyString(), any(IWhere.class), any(String[].class))).thenReturn(EmptyIterator.getInstance());
        when(managedResource.getContainerDB()).thenReturn(containerDB);

        // The container database likewise reports nothing stored, leaving nothing to compare or
        // delete.
        when(containerDB.find(any(MOID.class), any(QueryPath.class))).thenReturn(new MOIDList());

        InstanceDef def = new InstanceDef("beanclass", "loaderclass", new AttributeList());
        GenericInstanceLoader g = new GenericInstanceLoader();

        g.setInstanceDefinitions(def);
        g.setManagedResource(managedResource);

        // Empty class name and instance part; the test passes if queryMBeans returns without
        // throwing, as nothing is asserted afterwards.
        QueryPath qp = new QueryPath(new MOID("", "", new RID("JUNIT")),false );

        g.queryMBeans(qp);

    }

    /**
     * A query for index 1.2 of which the network element has nothing must not delete the stored
     * sibling 1.20, which only shares its text prefix.
     */
    @Test
    public void queryKeepsSiblingWithSamePrefix() throws Exception {
        ManagedResource managedResource = mock(ManagedResource.class);
        MBeanContainerDB containerDB = mock(MBeanContainerDB.class);
        RID rid = new RID("JUNIT");
        // Instance part 161:1.20 begins with the queried 161:1.2 as plain text but is a different
        // index.
        MOID sibling = new MOID("beanclass", "161:1.20", rid);
        MOIDList stored = new MOIDList();
        stored.add(sibling);

        when(managedResource.getContainerDB()).thenReturn(containerDB);
        when(managedResource.getRID()).thenReturn(rid);
        // find returns the sibling for any MOID and path, so the loader itself must decide that it
        // lies outside the query.
        when(containerDB.find(any(MOID.class), any(QueryPath.class))).thenReturn(stored);

        GenericInstanceLoader g = new GenericInstanceLoader();
        g.setInstanceDefinitions(new InstanceDef("beanclass", "loaderclass", new AttributeList()));
        g.setManagedResource(managedResource);

        g.queryMBeans(new QueryPath(new MOID("beanclass", "161:1.2", rid), false));

        // A delete of the sibling would mean the loader matched stored instances by text prefix
        // alone.
        verify(containerDB, never()).delete(sibling);
    }
}
