/*
 * Checks SynchLoaderManager's guard conditions. Construction needs a non-null ManagedResource, and
 * both loader lookups answer false for a null or empty QueryPath. An unstubbed Mockito mock of the
 * resource is enough for construction and for these lookups.
 */
package no.dravivio.mgt.query_new;

import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.query.QueryPath;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.mock;

public class SynchLoaderManagerTest {

    @Test(expected = NullPointerException.class)
    public void shouldNotBeAllowedToCreateLoaderWithNullResource() {
        // The constructor rejects a null resource with NullPointerException.
        new SynchLoaderManager(null);
    }


    @Test
    public void shouldNotAllowedToCreateLoaderWithNonNullResource() {
        ManagedResource mocked = mock(ManagedResource.class);
        SynchLoaderManager manager = new SynchLoaderManager(mocked);
        assertNotNull(manager);
    }


    @Test
    public void hasInstanceLoaderShouldReturnFalseForNull() {
        ManagedResource mocked = mock(ManagedResource.class);
        SynchLoaderManager manager = new SynchLoaderManager(mocked);
        assertFalse(manager.hasInstanceLoader(null));
    }


    @Test
    public void hasInstanceLoaderShouldReturnFalseForEmptyQueryPath() {
        ManagedResource mocked = mock(ManagedResource.class);
        SynchLoaderManager manager = new SynchLoaderManager(mocked);
        // A QueryPath from the no-argument constructor gets the same answer as null: no instance
        // loader.
        assertFalse(manager.hasInstanceLoader(new QueryPath()));
    }


    @Test
    public void hasRelationLoaderShouldReturnFalseForNull() {
        ManagedResource mocked = mock(ManagedResource.class);
        SynchLoaderManager manager = new SynchLoaderManager(mocked);
        // Relation lookups follow the same null rule as instance lookups.
        assertFalse(manager.hasRelationLoader(null));
    }


    @Test
    public void hasRelationLoaderShouldReturnFalseForEmptyQueryPath() {
        ManagedResource mocked = mock(ManagedResource.class);
        SynchLoaderManager manager = new SynchLoaderManager(mocked);
        assertFalse(manager.hasRelationLoader(new QueryPath()));
    }


}
