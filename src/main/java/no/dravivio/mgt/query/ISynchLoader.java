package no.dravivio.mgt.query;

import no.dravivio.mgt.ManagedResource;

/**
 * An ISynchLoader is responsible for finding MOIDs on a managed resource
 * The loader has to specify set of querypaths ({@link QueryPath}), which
 * it will match.
 * 
 * @see QueryPath#toPath()
 * @see Loader
 */
public interface ISynchLoader
{
    /**
     * Set the resource. This method should be called when the implementation is
     * instantiated
     * @param resource the resource
     */
    public void setResource(ManagedResource resource);

    /**
     * Get the search patterns that should be matched against
     * @return the patterns
     */
    public String[] getPatterns();
}
