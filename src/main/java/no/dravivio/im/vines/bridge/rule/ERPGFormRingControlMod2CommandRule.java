package no.dravivio.im.vines.bridge.rule;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

/**
 * ERPGFormRingControlMod2CommandRule: 
 *  Adds/removes the ‘forced switch’ and ‘manual switch’ to / from 'Command' depending on
 *  the RingMode is ‘RPL owner role’.
 *  
 *  	 Name: Manual switch
 *    	 Description: If there are no signalled failures on the ring,G.8032 provides the capability to initiate a switch
 *     		by management command. The manual switch command forces a block on the ring port where the command
 *     		was issued.
 *       DeviceCode: 4
 *-----------------------------------------------------------------------------------------------------------------
 *       Name: Forced switch
 *       Description: Forced switch is a command that is initiated by management command. The forced switch command
 *     		forces a ringport to be blocked.
 *       DeviceCode: 6
 *-----------------------------------------------------------------------------------------------------------------
 */
public class ERPGFormRingControlMod2CommandRule extends AbstractDefaultRule {
    /**
     * The rule reads RingControlMode and rewrites the choices offered for Command.
     */
    private static final String SOURCE = "RingControlMode";
    private static final String DESTINATION = "Command";
    // Default values for this rule
    private static final String MANUAL_SWITCH_PORT_1_DESC = "manual switch port 2";
    private static final String FORCED_SWITCH_PORT_1_DESC = "forced switch port 2";

    @Override
    public AttributeList evaluate(Object sourceContext,AttributeList list,IContextProvider context,Object userData){
        // The original enum is never edited; changes go to a clone with a cloned dynamic
        // constraint.
        boolean isChanged = false;
        AxxEnum modeSrc = (AxxEnum)list.getValue(SOURCE);
        AxxEnum orgModeDest = (AxxEnum)list.getValue(DESTINATION);
        // Without both attributes there is nothing to adjust, so the list is returned as given.
        if(modeSrc == null || orgModeDest == null){
            return list;
        }
        // Copy the destination constraint
        AxxEnumConstraint constraint = (AxxEnumConstraint)orgModeDest.getConstraint().clone();        
        // Get a new destination (with the original constraint)
        AxxEnum modeDest = (AxxEnum)orgModeDest.clone();
        // Make a dynamic constraint
        modeDest.setDynamicConstraint(constraint);
        // Evaluate the changes (Get the rule code and compare)
        // RPL Owner Role;
        final Integer ownerRPLRole = 3;
        // Owner role (value 3) loses codes 6 and 4; any other mode gets them back with the labels
        // above.
        if(modeSrc.getValue().equals(ownerRPLRole)){
            // Only the second result in each pair is kept, so isChanged reflects just the last add
            // or remove.
            isChanged = removeValue(false,modeDest,6);
            // Because only this result counts, removing 6 without 4 leaves the list unchanged and
            // propagation is skipped.
            isChanged = removeValue(false,modeDest,4);    
        } else{
            isChanged = addValue(false,modeDest,4, MANUAL_SWITCH_PORT_1_DESC,MANUAL_SWITCH_PORT_1_DESC,"MANUAL_SWITCH_PORT_1");
            // As above, only adding 6 decides isChanged; an add of 4 alone is not reported.
            isChanged = addValue(false,modeDest,6, FORCED_SWITCH_PORT_1_DESC,FORCED_SWITCH_PORT_1_DESC,"FORCED_SWITCH_PORT_1");
        }
        // Update the attributes
        if (isChanged == true) {      
            // Set the new dest enum
            list.set(DESTINATION,modeDest);  
            // Check the new enum contains the old enum value. 
            if(!isContained(modeDest,orgModeDest)){
                // If not set the default value.
                modeDest.setValue(1);
            }     
            // Inform gui and return 
            super.propertyValueChange(sourceContext,modeDest,orgModeDest,userData);
        }
        // The same list object is returned, modified in place when the choices changed.
        return(list);            
    }
    /**
     * Remove a value from the modified enum.
     * @param ignoreNewChange If true, this value is always returned
     * @param enumVal The source enum to change.
     * @param intVal  The value to remove.
     * @return True if it changed.
     */
    private boolean removeValue(boolean ignoreNewChange, AxxEnum enumVal, int intVal){
        // Edits the dynamic constraint of the clone, not the original constraint.
        boolean isChanged = false;
        AxxEnumConstraint enumConstr = (AxxEnumConstraint)enumVal.getDynamicConstraint();
        // Look if the enum contains the value.
        if(enumConstr.containsValue(intVal)){
            // Remove the value
            enumConstr.removeValue(intVal);
            isChanged = true;
        }
        // With ignoreNewChange true the result is true whether or not a value was removed.
        if(ignoreNewChange){
            return(ignoreNewChange);
        } else{
            return(isChanged);            
        }
    }
    /**
     * Add a value to the modified enum. If the value already exist, it will not be inserted.
     *
     * @param ignoreNewChange If true, this value is always returned
     * @param enumVal The source enum to change.
     * @param value The value to add.
     * @param label The label to add.
     * @param description 	The description for the value .
     * @param id The id of the value (not label).
     * @return True if it changed.
     */
    private boolean addValue(boolean ignoreNewChange, AxxEnum enumVal, int value, String label,String description,String id){
        // Existing values are left alone, so repeated calls never add duplicates.
        boolean isChanged = false;
        AxxEnumConstraint enumConstr =(AxxEnumConstraint) enumVal.getDynamicConstraint();
        // Check if the enum contains the value.
        if (enumConstr.containsValue(value) == false ){
            // Create a new label and add the value
            enumConstr.addValue(value, label, description, id);
            isChanged = true;
        }
        // With ignoreNewChange true the result is true whether or not a value was added.
        if(ignoreNewChange){
            return(ignoreNewChange);
        }else{
            return(isChanged);
        }
    }
    /**
     * Check if the source enum is contained in the the dest enum.
     * @param newEnum The dest enum to evaluate.
     * @param oldEnum The source enum.
     * @return True if it is contained.
     */
    private boolean isContained(AxxEnum newEnum,AxxEnum oldEnum){
        // Tests the old value against the new choices; when false, the caller falls back to value
        // 1.
        return(((AxxEnumConstraint)newEnum.getDynamicConstraint()).containsValue(oldEnum.value()));
    }
}
