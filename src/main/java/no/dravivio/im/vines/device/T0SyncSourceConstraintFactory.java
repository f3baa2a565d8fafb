/*
 * Builds the SYNC_T0_PORT_LIST choice of T0 sync sources, keyed by object id and headed by a "0.0"
 * placeholder. Entries follow in chain order: sync in/out ports, PTP sync ports, CES PDH ports,
 * TOD 1PPS ports, then LAN ports whose SyncEthernetSupport is true. Object "183:1.2" is skipped
 * whatever its class.
 */
package no.dravivio.im.vines.device;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.constrfac.ResourceConstraintFactory;
import no.dravivio.mgt.query.avlf.AVLFExpression;

public class T0SyncSourceConstraintFactory extends ResourceConstraintFactory
{
	private static final String ENUM_SYNCT0_PORT_LIST = "SYNC_T0_PORT_LIST";
	private static final String ATT_SYNCETHSUPP = "SyncEthernetSupport"; 
	private static final String ATT_SYNIODIRECTION = "SyncEthernetSupport"; 

	public AxxValueConstraint createConstraint( ManagedResource      resource, 
	                                            ConstraintRepository repository )
	{
		        
		AxxMOIDEnumConstraint  itemsT0       = new AxxMOIDEnumConstraint( ENUM_SYNCT0_PORT_LIST );

		itemsT0.addValue( "0.0", "<select source>", "<select source>" );

		// Sync in/out capable ports come first in the list
		AxxIterator iterSync = resource.getIterator( "no.dravivio.im.vines.device.SyncInOutPort", null, null, new String[0] );

// Ethernet Layer 1 as sync source
			ManagedResourceWhere lanWhere = new ManagedResourceWhere();
			AVLFExpression lanx_exp = new AVLFExpression( 1 );
			// Only LAN ports whose SyncEthernetSupport equals Boolean true pass, and that
			// attribute is also requested in the iterator below.
			lanx_exp.addEquals( ATT_SYNCETHSUPP, new Boolean("True") );
			lanWhere.addAVLFExpression( lanx_exp );
		
		// The LAN ports are queried here but chained last, so they follow every other port type in
		// the list.
		AxxIterator iterLan	= resource.getIterator( "no.dravivio.im.vines.ethernet.LANXPort", null, lanWhere , new String[] {ATT_SYNCETHSUPP}); 
		
		// These three classes have no where filter, so every object of each is listed.
		AxxIterator iterPtp = resource.getIterator( "no.dravivio.im.vines.device.PTPSyncPort", null, null, new String[0] );
		AxxIterator iterCes = resource.getIterator( "no.dravivio.im.vines.ces.CesPdhPort", null, null, new String[0] );
    	AxxIterator iterTod = resource.getIterator( "no.dravivio.im.vines.device.TOD1PpsPort", null, null, new String[0] );

		ChainedAxxIterator iter = new ChainedAxxIterator();
		iter.add( iterSync );
		iter.add( iterPtp );
		iter.add( iterCes );
		iter.add( iterTod );
		iter.add( iterLan );
		
		while ( iter.hasNext() )
		{
			// Reads up to 25 objects per batch until the chain is exhausted.
			Object[] next_n = iter.next_n( 25 );
			
			for ( int i=0; i<next_n.length; i++ )
			{
    			MoAttributeList next      = (MoAttributeList)next_n[ i ];
    			MOID            next_moid = next.getMOID();
				String          next_idx  = next_moid.getObjectId().getId();
				// Port 183:1.2 is never offered as a source
				if ( !next_idx.equals("183:1.2") ) {
					// Keys are object ids, so the placeholder "0.0" must not collide with a real
					// port id.
					itemsT0.addValue( next_idx, next_moid, "" );
				}
			}
		}
		return itemsT0;
	}
}
