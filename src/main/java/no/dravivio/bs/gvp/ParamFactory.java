package no.dravivio.bs.gvp;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.Logger;
import no.dravivio.common.StringUtil;
import no.dravivio.mgt.MOID;

import org.w3c.dom.Attr;

/**
 * <code>ParamFactory</code> substitutes symbols in nodes for their actual parts.
 */
public class ParamFactory {

	private static final Logger log = Logger.getLogger();

	public static final char ESCAPE = '%';
	/**
	 * Static registry keyed by variable name; a later transformer with the same name replaces the
	 * earlier one.
	 */
	private static final Map transMap = new HashMap();

	static {
		addTransformer(new Slot());
		addTransformer(new Rid());
		addTransformer(new Port());
		addTransformer(new Classname());
	}

	private static ParamTransformer getTransformer(String paramName) {
    return (ParamTransformer) transMap.get(paramName);
	}

	/**
	 * This method resolves all loaded variable for attribute attr
	 * @param attr Attribute to be subsituted
	 * @param moid moid needed for getting variable values
	 * @return true if all variable are resolved, otherwise false
	 */
	public static boolean resolveVariables(Attr attr, MOID moid) {

		boolean result = true; // Set default to all variables are resolved
		int startIndex = -1;
		int endIndex = -1;

		String attrValue = attr.getValue();
		StringBuffer sb = new StringBuffer(attrValue);

		// Text between two '%' signs is taken as a variable name; "a%SLOT%b" with slot 3 becomes
		// "a3b".
		for (int index = 0; index < sb.length(); index++) {

			// Start or stop mode, does not support escapes
			if (sb.charAt(index) == ESCAPE ) {
				if (startIndex == -1) {
					startIndex = index;
				} else {
					endIndex = index;
					String varName = sb.substring(startIndex+1, endIndex);
					ParamTransformer varResolver = getTransformer(varName);

					// Veriable found and registered
					if (varResolver != null) {
						try {
							// A null result throws NullPointerException here, which is caught
							// below and leaves the variable in place.
							String varValue = varResolver.transform(moid).toString();

							if (log.isDebugEnabled())
                log.debug("VarName:"+varName+" VarValue:"+varValue);

							sb.replace(startIndex, endIndex+1, varValue);
							// Puts the loop on the last replaced character so the increment
							// resumes just after it; a '%' inside the value is therefore never
							// scanned.
							index = startIndex + (varValue.length() - 1); // Begin the new search at the end of the replacement
						} catch (Exception e) {
							// Just put a warning to the logger file!
              log.warn("Exception while resolving "+ESCAPE + varName + ESCAPE + ".Not resolved."+moid.toString());
						}
						startIndex = -1;
						endIndex = -1;
					} else {
						// An unknown name leaves startIndex set, so the closing '%' becomes an
						// opener and later pairs shift by one.
						result = false;
					}
				}
			}
		}
		attr.setValue(sb.toString());
		return result;
	}

	private static void addTransformer(ParamTransformer trans) {
		transMap.put(trans.getVariableName(), trans);
	}

  /**
   * Used to read out the class name.
   */
  private static class Classname implements ParamTransformer {
	/**
	 * Get the variable name
	 * @return variablename
	 */
	public String getVariableName() {
		return "CLASS";
	}

	/**
	 * Performs the transformation
	 * @param target the target object. Expects a MOID
	 * @return the class name
	 */
	public Object transform(Object target) {
		MOID moid = (MOID) target;
		return moid.getClassname();
	}
  }

	/**
   * Used to read out the port from a duplex OID.
   */
  private static class Port implements ParamTransformer {
	/**
	 * Get the variable name
	 * @return variablename
	 */
	public String getVariableName() {
		return "PORT";
	}

	/**
	 * Performs the transformation
	 * @param target the target object. Expects a MOID
	 * @return the port id for duplex fpclient or hwclient objects
	 */
	public Object transform(Object target) {
		MOID moid = (MOID) target;
		String oid = moid.getObjectId().getId();
		// Finds the first ':' and takes the segment after the next '.', so "40004:1000.7.0" gives
		// "7"; without ':' or '.' it returns null.
		int idx = StringUtil.indexOf(oid, ':', 1);
		if (idx == -1) return null;
		int start = oid.indexOf('.', idx);
		if (start == -1)  return null;
		start++;
		int end = oid.indexOf('.', start);
		String port = null;
		if (end == -1) {
			port = oid.substring(start);
		} else {
			port = oid.substring(start,end);
		}
		return port;
	}
  }

    /**
     * Used to read out the resource id.
     */
    private static class Rid implements ParamTransformer {
    	/**
    	 * Get the variable name
    	 * @return variablename
    	 */
    	public String getVariableName() {
    		return "RID";
    	}
    
    	/**
    	 * Performs the transformation
    	 * @param target the target object. Expects a MOID
    	 * @return the resource id
    	 */
    	public Object transform(Object target) {
    		MOID moid = (MOID) target;
    		return moid.getResourceId().getId();
    	}
    }

    /**
     * Used to read out the slot from a serial OID.
     */
    private static class Slot implements ParamTransformer {
    	/**
    	 * Get the variable name
    	 * @return variablename
    	 */
    	public String getVariableName() {
    		return "SLOT";
    	}
    
    	/**
    	 * Performs the transformation
    	 * @param target the target object. Expects a MOID
    	 * @return the slot id for serial fpclient or hwclient objects
    	 */
    	public Object transform(Object target) {
    		MOID moid = (MOID) target;
    		String oid = moid.getObjectId().getId();
    	//40004:1000.0 og 1200.4.0
    		int start = StringUtil.indexOf(oid, ':', 1);
    		if (start == -1) return null;
    		start++;
    		int end = oid.indexOf('.', start);
    		String slot = null;
    		if (end == -1) {
    			slot = oid.substring(start);
    		} else {
    			slot = oid.substring(start,end);
    		}
    		return slot;
    	}
    }
}
