/*
 * Builds an enum constraint that lists every VlanPort instance reachable from the given resource.
 * Each port is keyed by its MOID index part, and a fixed "<select source>" entry under key "0.0.0"
 * comes before them. The constraint id comes from the inherited getConstraintId, and the
 * repository argument is not read.
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.constrfac.ResourceConstraintFactory;

public class VlanPortConstraintFactory extends ResourceConstraintFactory
{
    /*-------------------------------------------------------------------------*\
    
        Methods section
    
    \*-------------------------------------------------------------------------*/

    /**
     * Creates a value constraint
     */
    public AxxValueConstraint createConstraint(ManagedResource oResource, ConstraintRepository oRepository)
    {
        AxxMOIDEnumConstraint	oItems = new AxxMOIDEnumConstraint(getConstraintId());
        AxxIterator				oVlanxIter;
        ChainedAxxIterator		oIter;
        MOID					oNextMoid;
        MoAttributeList			oNext;
        Object[]				aoNext;
        
        // The placeholder goes in first, so it precedes every port entry and stays even when no
        // VlanPort instances exist.
        oItems.addValue("0.0.0", "<select source>", "<select source>");

        oVlanxIter = oResource.getIterator("no.dravivio.im.vines.bridge.VlanPort", null, null, null);
        // The chained iterator wraps a single member, so the loop walks only the VlanPort
        // instances.
        oIter = new ChainedAxxIterator();
        oIter.add(oVlanxIter);
        
        while (oIter.hasNext())
        {
            // Instances are requested 25 at a time, and the inner loop handles whatever length the
            // returned array has.
            aoNext = oIter.next_n(25);
            for (int i = 0; i < aoNext.length; i++)
            {
                oNext = (MoAttributeList) aoNext[i];
                
                oNextMoid    = oNext.getMOID();
                String next_idx = MOIDUtil.getIndexPart(oNextMoid);
                
                
                // The index part is the key, the MOID itself is the second argument, and the
                // description is empty.
                oItems.addValue(next_idx, oNextMoid, "" );
                
            }				
        }

        return oItems;
        
    }
}
