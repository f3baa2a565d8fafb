package no.dravivio.client.gui.action;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxValue;

/**
 * Superclass for Action parameters.
 *
 */
public class AxxParam {
	
	private static Logger log = Logger.getLogger(AxxParam.class);
	
	private Env _env;

	private Map map;
	
	/**
	 * Default constructor.
	 */
	public AxxParam() {
	}
	
	/** 
	 * Sets the parameters from Env.
	 * @param env The Env to get parameters from.
	 */  
	public void setParams(Env env) {
		// A null env leaves the parameters and the stored env unchanged.
		if (env != null) {		
			_env = env;		
			Class c = getClass();
			// First we set all values
			ArrayList l = getVariables();
			if (l != null) {
				for (int i = 0; i < l.size(); i++) {
					String name = (String) l.get(i);
					String val = env.getString(name);
					if (val != null) {					
						try {
							Field f = c.getField(name);
							// Each listed field must already hold an AxxValue instance; a null
							// field fails here and is only printed.
							AxxValue data = (AxxValue) f.get(this);
							data.setValue(val);							
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
			
			String[] order = getOrder();
			if (order != null) {
				for (int i = 0; i < order.length; i++) {
					String name = order[i];
					// Position i fills the field named by the i-th key of getOrder, which is empty
					// unless a map was set.
					String val = env.getString("" + i);
					if (val != null) {					
						try {
							Field f = c.getField(name);
							AxxValue data = (AxxValue) f.get(this);
							data.setValue(val);							
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the parameters from a map.
	 * @param map
	 */
	public void setParams(Map map) {
		// The map is kept as well, because getOrder reads its keys for positional binding.
		this.map = map;
		if (map != null) {
			_env = new Env();
			Iterator it = map.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				_env.set(key, map.get(key));
			}
			Class c = getClass();
			// First we set all values
			ArrayList l = getVariables();
			if (l != null) {
				for (int i = 0; i < l.size(); i++) {
					String name = (String) l.get(i);
					// Map values must be strings, or the cast fails outside the try block.
					String val = (String) map.get(name);
					if (val != null) {					
						try {
							Field f = c.getField(name);
							AxxValue data = (AxxValue) f.get(this);
							data.setValue(val);							
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
			
			String[] order = getOrder();
			if (order != null) {
				for (int i = 0; i < order.length; i++) {
					String name = order[i];
					String val = (String) map.get("" + i);
					if (val != null) {					
						try {
							Field f = c.getField(name);
							AxxValue data = (AxxValue) f.get(this);
							data.setValue(val);							
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the names of the public AxxValue fields.
	 * @return
	 */
	public ArrayList getVariables() {
		ArrayList list = new ArrayList();
		Class c = getClass();
		Field[] fList = c.getFields();
		if (fList != null) {
			for (int i = 0; i < fList.length; i++) {
				Class fc = fList[i].getType();
				if (AxxValue.class.isAssignableFrom(fc)) {
					String name = fList[i].getName();
					if (log.isDebugEnabled()) {
						log.debug(" - " + name + " " + fc.getName());
					}
					list.add(name);
				}
			}
		}
		return list;
	}
	
	/**
	 * 
	 * @param variableName
	 * @return
	 */
	public Class getVariableClass(String variableName) {
		try {
			Field f = getClass().getField(variableName);
			return f.getType();
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Returns the public AxxValue fields mapped by name.
	 * @return
	 */
	public Map getVariableMap() {
		HashMap map = new HashMap();
		Class c = getClass();
		Field[] fList = c.getFields();
		if (fList != null) {
			for (int i = 0; i < fList.length; i++) {
				Class fc = fList[i].getType();
				if (AxxValue.class.isAssignableFrom(fc)) {
					String name = fList[i].getName();
					map.put(name, fList[i]);
				}
			}
		}
		return map;
	}
	
	/**
	 * Returns the Env object.
	 * @return The Env object
	 */
	public Env getEnv() {		
		if (_env == null) {
			_env = new Env();
		}
		return _env;
	}
	
	/**
	 * 
	 * @param cmd
	 * @param params
	 * @return
	 */
	public static AxxParam create(ICommand cmd, Map params) {
		AxxParam p = cmd.getParamData();
		if (p != null) {
			p.setParams(params);
		}		
		return p;
	}
	
	/**
	 * Returns the keys of the parameter map, or null if no map is set.
	 * @return
	 */
	public String[] getOrder() {
		// The order follows the map's key iteration, which is only stable for ordered maps.
		String[] order = null;
		if (map != null) {
			int i = 0;
			order = new String[map.size()];
			Iterator iter = map.keySet().iterator();
			while (iter.hasNext()) {
				order[i] = (String) iter.next();
				i++;
			}
		}
		return order;
	}

}
