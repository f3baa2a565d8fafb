package no.dravivio.mgt.constrfac;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintFactoryContext;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.ManagedResource;

/**
 * Context with which a {@link ConstraintFactory} may decide to initialize a new constraint based
 * on.
 */
public class ResourceConstraintFactoryContext implements ConstraintFactoryContext {
	/** The repository used to create constraints | */
	private ConstraintRepository repository;
	/** The resource requesting constraint | */
	private ManagedResource resource;
	/** Cached constraints */
	private Map<String, ConstraintCacheEntry> cache = new HashMap<String, ConstraintCacheEntry>();

    /**
     * Constructor.
     *
     * @param repository the repository used for constraint creation.
     * @param resource   the managed resource asking for a constraint.
     */
    public ResourceConstraintFactoryContext(ConstraintRepository repository, ManagedResource resource) {
    	this.repository = repository;
    	this.resource = resource;
    }    

    /**
     * Returns null both when nothing is cached and when the entry has expired; an expired entry is
     * removed here.
     */
    public synchronized AxxValueConstraint getCachedConstraint(String constraintId, int ttl) {

    	AxxValueConstraint constraint = null;

        ConstraintCacheEntry entry = cache.get(constraintId);
        
        if (entry != null) {
        	// The ttl is supplied by the caller on each lookup, not stored with the entry, so the
        	// same entry may be valid for one caller and stale for another.
        	if (entry.isValid(System.currentTimeMillis(), ttl)) {
        		constraint = entry.getConstraint();
        	} else {
        		// entry too old
        		cache.remove(constraintId);
        	}
        }

        return constraint;
    }
    
    public synchronized void putCachedConstraint(AxxValueConstraint con, String id) {
    	// The timestamp is taken at store time, so age counts from when the constraint was built
    	// and cached.
    	ConstraintCacheEntry entry = new ConstraintCacheEntry(con, System.currentTimeMillis());
    	cache.put(id, entry);
    }

    @Override
    public ConstraintRepository getRepository() {
		return this.repository;
	}
	
	public ManagedResource getResource() {
		return this.resource;
	}


	
	private static class ConstraintCacheEntry {
		private final AxxValueConstraint constraint;
		private final long timestamp;
		
		public ConstraintCacheEntry(AxxValueConstraint constraint, long timestamp) {
			this.constraint = constraint;
			this.timestamp = timestamp;
		}
		
		public boolean isValid(long currentTime, long ttl) {
			// Strictly less than: an entry stored at 1000 with ttl 500 is valid at 1499 and
			// expired at 1500.
			return currentTime < (timestamp + ttl);
		}
		
		public AxxValueConstraint getConstraint() {
			return constraint;
		}	
	}
}
