package no.dravivio.mgt.relation;

import java.io.Serializable;

    /**
     * Defines the properties of a reference if set 
     * else loose dependency is assumed 
     */

public final class RoleProp implements Serializable{
    static final long serialVersionUID = -7377777870055297305L;

     /**
     * Standard properties infomation about the reference
     * loose dependency : 0
     * strict dependency within referencing instances : 1  
     */
    public final static RoleProp LOOSE_REL_DEPENDENCY    = new RoleProp(0);
    
    public final static RoleProp STRICT_REL_DEPENDENCY   = new RoleProp(1);    
    
    /** 
     * value of the Property type 
     */    
    private int v = 0;
    
       
    //--------------------------------------------------------------------------
    /**
     * Creates a RoleProp with the specified value.
     */ 
    private RoleProp(int v) {
        this.v = v;
    }

    /**
     * Returns the canonical instance for the deserialized value.
     */
    private Object readResolve() {
        switch (v) {
        case 0:
            return LOOSE_REL_DEPENDENCY;
        case 1:
            return STRICT_REL_DEPENDENCY;
        default:
            return this;
        }
    }
    

    //--------------------------------------------------------------------------
    /**
     * Returns the actual value as specified by this RoleProp.
     */
    public int getValue()
    {
	return v;
    }
    
    //--------------------------------------------------------------------------
    /**
     * Returns a readable string representation.
     */
    @Override
    public String toString()
    {
	String s = "";

	switch (v)
	{
	// Any other value yields an empty string.
	case 0:
	    {
                s = "Lose relation dependency (" + v + ")";
		break;
	    }
        case 1:
	    {
		s = "Strict relation dependency (" + v + ")";
		break;
	    }
        default:
	    {
		 	break;
	    }
	}
	return s;

    }

}
