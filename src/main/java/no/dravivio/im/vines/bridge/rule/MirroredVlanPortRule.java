/*
 * Checks whether the MirroredVlanPort value starts with the same character as the MirroredVlan
 * value, and shows a modal error dialog when they differ. A value starting with "0" is treated as
 * not applicable and skips the check. The rule never edits the attribute list and always returns
 * null.
 */
package no.dravivio.im.vines.bridge.rule;

import javax.swing.JOptionPane;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

/**
 * Warns when the mirrored VLAN port does not belong to the mirrored VLAN.
 */
public class MirroredVlanPortRule extends AbstractDefaultRule {

    /*-------------------------------------------------------------------------*\
     * Constructors section
     * \*-------------------------------------------------------------------------*/

    public MirroredVlanPortRule () {
        super(new String[]{"MirroredVlan", "MirroredVlanPort"}, "MirroredVlanPort");
        setReturnSynchronousResult(false);
    }

    /*-------------------------------------------------------------------------*\
     * Methods section
     * \*-------------------------------------------------------------------------*/


    public AttributeList evaluate(Object sourceContext, AttributeList list, IContextProvider contextProvider, Object userData) {
    	
    	// Both attributes must be present with non-null values, and after trimming each must be
    	// non-empty, or substring(0,1) throws.
    	String strVlan 		= list.getAttribute("MirroredVlan").getValue().toString();
    	String strVlanPort 	= list.getAttribute("MirroredVlanPort").getValue().toString();    	
    	    	
    	strVlan = strVlan.trim();
    	strVlanPort = strVlanPort.trim();
    	
    	// Only first characters are compared; for example VLAN "3" and port "1.2" differ, giving
    	// "Vlan: 3 does NOT contain Vlan port: 1.2 .".
    	if(    !strVlan.substring(0,1).equals("0") 		&& // not N/A
    		   !strVlanPort.substring(0,1).equals("0") 	&& // not N/A
    		   !strVlan.substring(0,1).equals(strVlanPort.substring(0,1)) ) {
    		
    		// The port text is cut to at most five characters.
    		JOptionPane.showMessageDialog(null, 
                    "Vlan: " + strVlan.substring(0,1) + " does NOT contain Vlan port: " + strVlanPort.substring(0, Math.min(5, strVlanPort.length())) + " .", "Error",
                    JOptionPane.ERROR_MESSAGE);
    		
    	}
    	    	
        // Returning null leaves the attributes unchanged; the dialog is the rule's only effect.
        return null;
    }
}
