package no.dravivio.client.gui.configuration;

import java.util.StringTokenizer;

import javax.swing.JComponent;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.feature.Feature;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.MOID;

/**
 * Utility class for configuration tree.
 */
public class ConfigUtils {
    private static Logger log = Logger.getLogger(ConfigUtils.class);

  /**
     * Enables the component if the feature is enabled on the current
     * equipment, otherwise disables it. Without a current equipment the
     * component is disabled.
     *
     * @param component
     */
    public static void processFeature(JComponent component, String featureID) {
        // The current equipment is read from the global Env on every call, so the result follows
        // whatever equipment is selected at that moment.
        MOID equipmentID = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
        boolean featureEnabled = false;
        if(equipmentID != null) {
            featureEnabled = MgtUtil.getInstance().getMgtService().isEnabled(equipmentID, featureID);            
        }
        
        component.setEnabled(featureEnabled);
    }

    /**
     * Apply action disabled based on boolean feature match
     *
     * @param action
     */
    public static void processFeature(AxxAction action) {
        // Enables the action when any feature in the comma-separated list allows it; checking
        // stops at the first one that does.
        boolean isEnabled;
        boolean negate = false;
        String featureID = action.getFeatureDependency();
        // Without a feature dependency the action keeps its current enabled state.
        if(featureID != null) {
            String[] feature = featureID.split(",");
            isEnabled = false;
            for (int i = 0; i < feature.length && !isEnabled; i++) {
                // A leading "!" inverts the test for that feature only.
                negate = false;
                if(feature[i].startsWith("!")){
                    feature[i] = feature[i].substring(1);
                    negate = true;
                }
                MOID equipmentID = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");            
                MgtUtil util = MgtUtil.getInstance();
                if(util != null) {
                    Feature f = util.getMgtService().getFeature(equipmentID, feature[i]);
                    if(f.isAuthorized()) {
                        action.setEnabled(negate ? !f.isEnabled() : f.isEnabled());
                    }else{
                        action.setEnabled(negate);
                    }
                }else{
                    action.setEnabled(false);
                }
                isEnabled = action.isEnabled();
            }
        }
    }

    /**
     * 
     * Checks if the given features are present. A feature whose description is
     * "Not installed" counts as not present.
     * 
     * @param feature comma separated string with features to check
     * @return false if any of the features is not installed
     */
    
    public static boolean isFeaturePresent(String feature){
    	
    	// Entries are not trimmed, so "a, b" looks up " b" with a leading space.
    	String[] featurePrecense = feature.split(",");
    	
    	for (int i = 0; i < featurePrecense.length; i++) {    		
    		MOID equipmentID = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
            MgtUtil util = MgtUtil.getInstance();
            // Without MgtUtil no feature counts as missing, so the result is true.
            if(util != null){
                Feature f = util.getMgtService().getFeature(equipmentID, featurePrecense[i]);

                if(f.getDescription().equals("Not installed")){
                    return false;
                }
            }
		}
        return true;
    }
    
    /**
     * Goes thru a list of Features to see if any of the have any licenses. 
     *
     * @param featureID - comma separated string with features to check licence for
     * @return true if any of the given feature has a license or no feature is set.
     */
    public static boolean hasAnyLicense(String featureID) {
        // Null goes to hasLicense, which returns true, so "no feature" counts as licensed.
        if(featureID != null) {
            String[] features = featureID.split(",");
            for (int i = 0; i < features.length; i++) {
                if(hasLicense(features[i])) {
                    return true;
                }
            }
            return false;
        } else {
            return hasLicense(featureID);
        }
    }
    
    /**
     * Check to see if a feature has a valid license.
     *
     * @param featureId
     * @return true if the feature doesn't have a licence or it has a licence and it is valid.
     *               True is also returned if the feature is not present.
     */
    public static boolean hasLicense(String featureId){
    	boolean negate = false;
    	boolean lic = true;
      
        if(featureId != null){
			MOID equipmentID = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
	        MgtUtil util = MgtUtil.getInstance();
	        if (util != null) {
	        	//Check if we have a condition on this action
	        	if (featureId.startsWith("!")) {
	                featureId = featureId.substring(1);
	                negate = true;
	              }
        	
	            //Lets check if we have the feature installed
	        	if(isFeaturePresent(featureId)){
		            Feature f = util.getMgtService().getFeature(equipmentID, featureId);
		            lic = f.isAuthorized();
		            if (lic) {
		                if (f.isLicensed() && !f.isLicenseInstalled()) {
		                    lic = false;            
		                }          
		            }
	        	}
	        }
        }
      return negate ? !lic : lic;
    }
    

    /**
     * Check if the system is one in the list
     * 
     * @param systemList comma (,) separated string list of systems
     * @return true if the system is craft and "craft" is in systemList
     */
    static public boolean checkSystem(String systemList) {
        StringTokenizer st = new StringTokenizer(systemList, ",");
        while (st.hasMoreTokens()) {
            String sys = st.nextToken().toLowerCase().trim();
        	if ( "craft".equals(sys) && MgtUtil.isCraft() ) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Expected form "MOID[...].attr==value" or "!=". A null condition is true; a malformed one or
     * any error gives false.
     */
    public static boolean checkCondition(String condition, IContextProvider context) {
        if (condition != null) {
            condition = CommandManager.resolveContext(condition, context);
            try {
                if (!condition.startsWith("MOID[")) {
                    return false;
                }
                // "==" is searched first, so when both appear the first "==" wins.
                final int EQUAL = 1;
                final int NOT_EQUAL = 2;

                int pos = 0;
                int operator = 0;                
                
                // Assumes MOID Syntax starts with MOID[ strRep ] 
                int end = condition.indexOf("].");
                // pos is always 0. Without "]." end is -1 and substring(0, 0) is empty; that error
                // is caught and gives false.
                String moidStr = condition.substring(pos, end + 1);
                MOID moid = MOID.createMOID(moidStr);
                
                
                int op = condition.indexOf("==",end);
                if (op == -1) {
                    op = condition.indexOf("!=",end);
                    if (op != -1) {
                        operator = NOT_EQUAL;
                    }
                } else {
                    operator = EQUAL;
                }
                if (operator > 0) {
                    // The attribute name lies between "]." and the operator, e.g. "MOID[x].state
                    // == up" gives "state" and "up".
                    String att = condition.substring(end + 2, op);
                    att = att.trim();
                    String val = condition.substring((op + 2));
                    val = val.trim();
                    Object res  = MgtUtil.getInstance().getAttribute(moid, att);
                    if(res == null){
                        return false;
                    }
                    boolean eq;
                    // Enum values are compared by label, all others by toString.
                    if (!(res instanceof AxxEnum)) {
                        eq = val.equals(res.toString());
                        return (operator == EQUAL) ? eq : !eq;
                    }
                    AxxEnum e = (AxxEnum) res;
                    eq = (val.equals(e.getLabel()));
                    return (operator == EQUAL) ? eq : !eq;
                } else {
                    return false;
                }
            } catch (Exception ex) {
                log.error("Unable to resolve condition: " + condition, ex);
                return false;
            }
        }
        return true;
    }
    
}
