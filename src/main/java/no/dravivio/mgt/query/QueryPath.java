package no.dravivio.mgt.query;

import java.io.Serializable;

import no.dravivio.mgt.MOID;

/**
 * QueryPath is a collection of {@link no.dravivio.mgt.query.QueryPathElement}
 * objects, that form a tree
 */
public class QueryPath implements Serializable,Cloneable {
	
    /**
     * Generated UID
     */
    static final long serialVersionUID = 1583742114424943996L;
    
    /**
     * The default path is one empty element, so getQueryPathElements()[0] never fails on a
     * QueryPath built with no arguments.
     */
    private static final QueryPathElement[] emptyElts = 
        { new QueryPathElement() };

    /**
     * Path of query elements
     */
    private QueryPathElement[] queryPathElements = emptyElts;


    public QueryPath() {
        queryPathElements = new QueryPathElement[] { new QueryPathElement() };
    }
    
    /**
     * Creates a single element path for the MOID
     * @param moid the MOID of the element, must not be null
     * @param includeSubClasses whether subclasses are included
     */
    public QueryPath(MOID moid, boolean includeSubClasses) {
        // A null MOID or one reporting isNull is rejected.
        if( moid == null || moid.isNull() ) {
            throw new IllegalArgumentException("MOID can not be null");
        }
        QueryPathElement[] paths = new QueryPathElement[1];
        paths[0] = new QueryPathElement(null, null, null, moid, null);
        paths[0].setIncludeSubclasses(includeSubClasses);
        setQueryPathElements(paths);
    }
    
    /**
     * Constructor
     * @param query An array of elements forming the path representing the query.
     */
    public QueryPath(QueryPathElement[] query) {
        // The array is stored as given, not copied; later changes to it show in this path.
        this.queryPathElements = query;
    }
    
    /**
     * Convenience constructor to make a two entry path
     * @param elt1 MOID of first entry
     * @param elt2 MOID of second entry
     */
    public QueryPath(MOID elt1, MOID elt2) {
        this(new QueryPathElement[] {
                new QueryPathElement(null, null, null, elt1, null),
                new QueryPathElement(null, null, null, elt2, null)
            });
    }
    
    /**
     * Gets the size of the QueryPathElement array
     * @return The size of the array.
     */
    public int getLength() {
        return queryPathElements.length;
    }
    
    /**
     * Set the query path element array
     * @param queryElements The new query path
     */
    public void setQueryPathElements(QueryPathElement[] queryElements) {
        queryPathElements = queryElements;
    }
    
    /**
     * Get the query path element array
     * @return The query path
     */
    public QueryPathElement[] getQueryPathElements() {
        return queryPathElements;
    }

    /**
     * Return this query path as a single string. This is used for matching
     * queries with loaders. A query path consisting of two MOIDs:
     * MOID1, MOID2 is a string MOID1/MOID2.
     * @return The path as MOID/MOID/...
     */
    public String toPath() {
        // Assumes at least one element; "A" and "B" give "A/B". This string is the key loaders are
        // registered and found under.
        String path = queryPathElements[0].getPathElement();
        for (int i=1; i < queryPathElements.length; i++) {
            path = path.concat("/" + queryPathElements[i].getPathElement());
        }
        return path;
    }
    
    /**
     * Clone this instance
     * @return A clone
     */
    public Object clone() {
        try {
            QueryPath copy = (QueryPath)super.clone();

            if (queryPathElements != null) {
                QueryPathElement[] qpe_copy
                    = new QueryPathElement[queryPathElements.length];
                for (int i=0; i < queryPathElements.length; i++) {
                    // Elements are cloned one by one so the copy can be changed without touching
                    // this path.
                    qpe_copy[i] = (QueryPathElement)queryPathElements[i].clone();
                }
                copy.setQueryPathElements(qpe_copy);
            }

            return copy;
        } catch (CloneNotSupportedException cnse) {
            throw new RuntimeException( "QueryPath:Cloning failed unexpectedly" );
        }
    }
    
    /**
     * Create a String representation of the QueryPath by joining
     * the string forms of the QueryPathElements with "/".
     * @return The path in the form A/B/C
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for( int i = 0; i < queryPathElements.length; i++ ) {
            if( i > 0 ) {
                sb.append("/");
            }
            QueryPathElement elt = queryPathElements[i];
            sb.append( elt );
        }
        return sb.toString();
    }
}
