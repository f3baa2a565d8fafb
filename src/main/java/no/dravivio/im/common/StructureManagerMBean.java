package no.dravivio.im.common;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.im.common.struct.Structure;
import no.dravivio.im.common.struct.StructureTargetMismatchException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.OperationException;

/**
 * The interface to the structure/associations manager in the IMServer.
 * 
 * 
 */
public interface StructureManagerMBean extends Mo{
    
    /**
     * Name of the attribute that controls unstructuring on cross-connect deletion.
     */
    final String ATT_AUTOUNSTRUCTURE = "AutoUnstructureOnXcDelete";


    /**
     * Returns a Structure MOID represented as in Structure object. 
     * @param moid
     * @return - never null.
     * @throws IllegalArgumentException - if moid is not an STMRate
     */
    Structure getStructure(MOID moid)throws IllegalArgumentException;
    
    /**
     * Applies the passed Structure to the moid and returns
     * a Structure represented as a Structure-object.
     * @param moid
     * @param struct - if null unstructure, else structure.
     * @return - never null, the new Structure.
     * @throws StructureTargetMismatchException - not checked.
     */
    Structure applyStructure(final MOID moid, final Structure struct,final IStatusFeedback errorLogger )throws StructureTargetMismatchException,OperationException;
  
    /**
     * The MOIDs of the affected XCs.In case of UnStructure the same XCs.
     * @param structureMoid - the MOID of the STM rate. 
     * @param struct - the structure.
     * @return - never null.
     */
    AxxIterator getAffectedXCs(final MOID structureMoid,final Structure struct);
    
    /**
     * 
     * @param structureMoid
     * @return - MOID - never null.
     */
    MOID[] getAffectedMSPs(final MOID structureMoid);
    
    /**
     * Return Boolean rather than boolean, so the value can travel as an MBean attribute object.
     */
    Boolean getHasMspProtection(final MOID structureMoid);
    Boolean getHasSTMRateUnprovisioned(final MOID structureMoid);
    /**
     * For mesh-protected Structure calculate and return the 
     * set of affected NIMs.
     * @return - MOID of the affected NIMs - never null.
     */
    AxxIterator getAffectedNIMs(final MOID structureMoid,final Structure struct);

}
