package no.dravivio.mgt.query;

/**
 * AnyPath represents the generic query path, matching any MBeans
 * I.e. the default query path "**"
 * 
 * @see no.dravivio.mgt.query.AnyElement
 */
public class AnyPath extends QueryPathElement
{
    static final long serialVersionUID = -7062889213978501531L;

    /**
     * Return the string "**"
     */    
    public String getPathElement()
    {
        // The "**" string is this element's part of the toPath key; a new String each call, so
        // compare with equals, not ==.
        return new String("**");
    }
}
