/*
 * Builds the admin quality choice list for sync from the Sync object's Telecom_Standard. A value
 * of 1 adds four European levels. A value of 2 adds STU and, when feature model_1_4_2 is enabled,
 * six further levels. Any other value leaves only the placeholder 0. The list id comes from
 * getConstraintId.
 */
package no.dravivio.im.vines.device;

import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.constrfac.ResourceConstraintFactory;

/**
 * Factory for SyncAdminQuality
 */
public class SyncAdminQualityByTelecomStdFactory extends ResourceConstraintFactory {


	public AxxValueConstraint createConstraint(ManagedResource oResource, ConstraintRepository oRepository) {
        AxxEnumConstraint oItems = new AxxEnumConstraint(getConstraintId());
        
        oItems.addValue(0, "<select source>", "<select source>");

        // The feature only affects the American branch.
        boolean supported = oResource.getFeatures(false).isEnabled("model_1_4_2");
        Mo        mo         = IMLookup.getMo( "no.dravivio.im.vines.device.Sync" );
        // Read through the Mo id registered for the Sync class; this value must not be null, since
        // intValue is called on it.
        Integer iTeleStd = (Integer) oResource.getAttribute ( mo.getId(), "Telecom_Standard" );

        if ( iTeleStd.intValue() == 1 ) {
        	// European Standard selected:
        	oItems.addValue( 3, "EEC1/SEC", "EEC1/SEC" );
        	oItems.addValue( 6, "PRC", "PRC" );
            oItems.addValue( 5, "SSU_A", "SSU_A" );
            oItems.addValue( 4, "SSU_B", "SSU_B" );
        }
       	else if ( iTeleStd.intValue() == 2 ) {
       		// American Standard selected:
      	    oItems.addValue(11, "STU", "STU");
            if (supported) {
                oItems.addValue( 10, "PRS", "PRS" );
                oItems.addValue( 12, "ST2", "ST2" );
                oItems.addValue( 13, "TNC", "TNC" );
                oItems.addValue( 14, "ST3E", "ST3E" );
                oItems.addValue( 15, "EEC2/ST3", "EEC2/ST3" );
                oItems.addValue( 16, "SMC", "SMC" );
            }
        }
        return oItems;
	}
}
