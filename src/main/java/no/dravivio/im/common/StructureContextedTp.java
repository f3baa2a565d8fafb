package no.dravivio.im.common;

public class StructureContextedTp extends SPDCBKLM {
    
    private static final long serialVersionUID = -1707138403026165145L;
    
    private final Object structureContext;
    
    /**
     * @param aTp
     * @param structureContext - should be an Object implementing Comparable.  
     */
    public StructureContextedTp(SPDCBKLM aTp, Object structureContext) {
	super(aTp);
	this.structureContext = structureContext;
    }
    
    /**
     * @return Returns the context.
     */
    public Object getStructureContext() {
        return structureContext;
    }
    
}
