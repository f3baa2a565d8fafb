package no.dravivio.im.vines.device;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 * Custom attribute getter for SyncPort
 */

public class TxSyncPortAttribute  extends AbstractCustomImplementation implements CustomAttributeGetter {
    
	private static final String ATT_SYNC_PORT = "SyncPort";
	private static final String ATT_SRC_TYPE = "SyncSourceType";    
    
	private static final String IDX_INTT0 = "0.1";   // the internal t0 idx  
    
	/**
     * This method returns the SyncPort value, prefixed according to the sync source type
     *
     * @param moid moid
     * @param attributeName name of attribute
     * @param inputList the required attributes
     * @param mbeanContext mbeanContext
     * @return the AxxMOIDEnum attribute
     */
    public Object getAttribute(MOID moid,String attributeName,AttributeList inputList,
            MBeanContext mbeanContext) {
    	
        AxxMOIDEnum syncPort = (AxxMOIDEnum)inputList.getValue(ATT_SYNC_PORT);
        
        String idx = (String)syncPort.getValue();
        
        AxxEnum syncSourceType = (AxxEnum)inputList.getValue(ATT_SRC_TYPE);
        
        // Only T0 sources get a numeric prefix chosen by SyncSourceType; unlisted types keep the
        // plain index.
        if(moid.getClassname().equals("no.dravivio.im.vines.device.T0SyncSource") ) {
        	
			switch (syncSourceType.value()) {
			case 1:
				// Each prefix is paired with one SyncSourceType; the added text is "<prefix>:"
				// followed by the port index.
				idx = "155:" + idx;	
				break;
			case 2:
				idx = "47:" + idx;	
				break;				
			case 3:		
				idx = "183:" + idx;
				break;				
			case 4:					
				idx = "650:" + idx;	
				break;					
			case 5:					
				idx = "633:" + idx;	
				break;									
			case 6:					
				idx = "86:" + idx;	
				break;												
			case 7:					
				idx = "657:" + idx;	
			}			
        	
        } else if (moid.getClassname().equals("no.dravivio.im.vines.device.T4SyncSource")) {
        	
			// For T4 sources, type 2 always maps to the internal T0 entry "0.1" offered by
			// T4SyncSourceConstraintFactory.
			switch (syncSourceType.value()) {
				case 2:
					idx = IDX_INTT0;
					break;
			}									
        }
     
        // The value is changed on the instance taken from inputList, and that same instance is
        // returned.
        syncPort.setValue(idx);
        
        return syncPort;
    }

    public String[] getRequiredAttributes() {
        return new String[] { ATT_SYNC_PORT, ATT_SRC_TYPE } ;
    }
}
