package no.dravivio.mgt.query;

/**
 * AnyElement represents the generic query path, matching any MBeans.
 * I.e. the default query path "*"
 * 
 * @see no.dravivio.mgt.query.QueryPathElement
 * @see no.dravivio.mgt.query.AnyPath
 */
public class AnyElement extends QueryPathElement {

    /**
     * Generated serialVersionUID
     */
    static final long serialVersionUID = 6313103918718737449L;

    /**
     * Return "*"
     */
    public String getPathElement() {
        // The "*" string is the path key this element contributes to QueryPath.toPath, so it must
        // match the keys loaders register under.
        return "*";
    }
}
