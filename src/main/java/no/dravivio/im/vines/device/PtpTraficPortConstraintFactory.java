/*
 * Builds the PTP_TRAFIC_PORT choice list, the default one PtpTrafficAttribute uses: a "0"
 * placeholder, then every object the resource returns for "77", each keyed by its object id and
 * tagged "IpInterface".
 */
package no.dravivio.im.vines.device;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.constrfac.ResourceConstraintFactory;

public class PtpTraficPortConstraintFactory extends ResourceConstraintFactory {

	public AxxValueConstraint createConstraint(ManagedResource oResource, ConstraintRepository oRepository) {
        AxxMOIDEnumConstraint oItems = new AxxMOIDEnumConstraint("PTP_TRAFIC_PORT");
        oItems.addValue("0", "<select traffic port>", "<select traffic port>");
        
        // No where filter and no id check, so unlike the multicast list every returned object is
        // offered.
        AxxIterator oLanxIter = oResource.getIterator("77",null, null, null);
        ChainedAxxIterator oIter = new ChainedAxxIterator();
        oIter.add(oLanxIter);
        
        while(oIter.hasNext()){
        	// Reads up to 25 objects per batch until the iterator is exhausted.
        	Object[] aoNext = oIter.next_n(25);
        	for (int i = 0; i < aoNext.length; i++) {
        		MoAttributeList oNext = (MoAttributeList) aoNext[i];
        		MOID oNextMoid = oNext.getMOID();
        		String next_idx = oNextMoid.getObjectId().getId();
        		oItems.addValue(next_idx, oNextMoid, "IpInterface");
        	} 
        }
        return oItems;
	}

}
