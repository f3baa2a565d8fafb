package no.dravivio.mgt.funcfac;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.dravivio.common.Logger;
import no.dravivio.common.config.ConfigContainerImpl;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigTypeManager;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.mgt.DefaultMo;

/**
 * This is the implementation of the FunctionFactoryMBean interface. It
 * extends the DefaultMo class, and lazily loads the configured functions
 * the first time they are needed.
 *
 */
public class FunctionFactory extends DefaultMo implements FunctionFactoryMBean {

  /** The serialVersionUID */
  private static final long serialVersionUID = 2238243060321988707L;
  
  /** The logger */
  public static final Logger log = Logger.getLogger();

  /** The map holding the functions created. */
  private Map<String, Function> functionMap = Collections.synchronizedMap(new HashMap<String, Function>());

  /** The List holding all loaded functions */
  private List<String> allFunctionNames = null;

  /** the map of all loaded function groups */
  private Map<String, List<String>> functionGroups = Collections.synchronizedMap(new HashMap<String, List<String>>());

  /** The included containers already loaded */
  private Set<ConfigContainerImpl> loadedContainers = new HashSet<ConfigContainerImpl>();

  
  /**
   * Flag used for a safe lazy initialization of this mbean.
   * volatile makes the written value visible to all threads.
   *
   */
  private volatile boolean isInitialized = false;
  
  /**
   * Returns the transformed value given an input object.
   * @param functionName the function name.
   * @param inValue the input value to map.
   * @return the mapped value.
   * @throws FunctionException thrown if user has sent in bad data.
   */
  public Object getValue(String functionName, Object inValue) throws FunctionException {

      if (functionName == null) {
          throw new FunctionException("Function name can't be null");
      }

      // Configuration is loaded only on the first call from any public method.
      ensureInitialized();
      
      // initialize the return variable
      Object outValue = null;

      Function f = functionMap.get(functionName);
      if (f == null) {
          throw new FunctionException("Could not find function:" + functionName);
      }

      // A null result is treated as illegal input, so a function can never map a value to null
      // through getValue.
      outValue = f.transform(inValue);
      if (outValue == null) {
    	  throw new FunctionException("Illegal in value for in value " + (inValue == null ? "null" : inValue.toString()));
      }
      return outValue;
  }

  /**
   * Gets a Function by its name.
   * @param functionName the function name.
   * @return the function.
   * @throws FunctionException for invalid configuration when function name is not found.
   *
   */
  public Function getFunction(String functionName) throws FunctionException {

      ensureInitialized();

      // Initialize the Function
      Function f = functionMap.get(functionName);

      if (f == null) {
          throw new FunctionException("Could not find function:" + functionName);
      }

      return f;
  }

  /**
   * Get a list of all function names.
   *
   * @return the List containing the names of the functions.
   */
  public synchronized List getFunctionNames() {

      // The name list is built once and cached; functions added later would not appear in it.
      ensureInitialized();
      
      if (allFunctionNames == null) {

          allFunctionNames = Collections.synchronizedList(new ArrayList<String>());

          Iterator<Function> iter = functionMap.values().iterator();
          while (iter.hasNext()) {
              Function func = iter.next();
              allFunctionNames.add(func.getFunctionName());
          }

          Collections.sort(allFunctionNames);
          // The sorted list is wrapped read-only before being cached, so callers cannot change it.
          allFunctionNames = Collections.unmodifiableList(allFunctionNames);

      }

      return allFunctionNames;
  }

  /**
   * Returns a group of functions.
   * @param groupName The name of the group.
   *
   * @return the list of functions(Strings) in a group.
   * @throws FunctionException thrown if user has sent in bad data.
   */
  public List<String> getFunctionGroup(String groupName) throws FunctionException {

      if (groupName == null) {
          throw new FunctionException("GroupName name can't be null");
      }

      ensureInitialized();

      // Lookup the function group.
      List<String> groupList = functionGroups.get(groupName);

      // Groups are computed on first request and cached; an unknown group caches an empty list.
      if (groupList == null) {

          groupList = Collections.synchronizedList(new ArrayList<String>());

          Iterator<Function> iter = functionMap.values().iterator();
          while (iter.hasNext()) {
              Function func = iter.next();
              // A function whose group name is null belongs to no group.
              if (groupName.equals(func.getFunctionGroupName())) {
                  groupList.add(func.getFunctionName());
              }
          }
          Collections.sort(groupList);
          groupList = Collections.unmodifiableList(groupList);
          functionGroups.put(groupName, groupList);
      }

      return groupList;
  }

  /**
   * Gets the Map used by the mapper function.
   * @param functionName the function name.
   * @return the map, or null if the function is not a mapper function.
   * @throws FunctionException thrown if user has sent in bad data.
   */
  public Map<Object, Object> getFunctionMap(String functionName) throws FunctionException {

      ensureInitialized();

      // initialize the return variable
      Map<Object, Object> resMap = null;

      Function f = functionMap.get(functionName);
      if (f == null) {
          throw new FunctionException("Could not find function:" + functionName);
      }

      if (f instanceof AbstractMapperFunction) {
          AbstractMapperFunction mf = (AbstractMapperFunction) f;
          Map<Object, Object> mfm = mf.getFunctionMap();
          // Create unmodifiable map
          resMap = Collections.unmodifiableMap(mfm);
      }

      return resMap;
  }
  
  /**
   * Called after bean creation.
   */
  @Override
public void onCreate() {
      super.onCreate();
  }
  
  /*
   * Loads the function configuration once, using double-checked locking.
   */
  private void ensureInitialized() {
      // The volatile flag lets callers skip locking once loading is done; the second check stops
      // two threads from both loading.
      if (!isInitialized) {
          synchronized(this) {
	      if (!isInitialized) {
	          Set ccSet = getConfigContainers();
	          handleConfig(ccSet);
	          // The flag is set only after handleConfig returns, so if loading throws, the next
	          // call tries again.
	          isInitialized = true;
	      }
          }
      }
  }

  /**
   *  gets the list of ConfigContainerImpl.
   *  @return a set of ConfigContainers,
   */
  private Set getConfigContainers() {

      ConfigManager cm = ConfigManager.Default.lookup();
      ConfigTypeManager typeManager = cm.getTypeManager("function");
      Set s = typeManager.getContainers();
      for (Iterator iter = s.iterator(); iter.hasNext();) {
              ConfigContainerImpl cc = (ConfigContainerImpl)iter.next();        
              // Every container is initialised before any is read, so the include lists used by
              // handleConfig are filled in.
              cc.init();               
      }        
      return s;

  }

  private void handleConfig(Collection s) {
        
      for (Iterator iter = s.iterator(); iter.hasNext();) {
              
          ConfigContainerImpl cc = (ConfigContainerImpl)iter.next();
          Collection included = cc.getIncluded();
          Collection including = cc.getIncluding();
          // Standalone containers are loaded directly; containers that include another are
          // skipped here and reached through the container they include.
          if( (included.size() == 0) && (including.size() == 0) ) {
              handleConfigContainer(cc);
              continue;
          }
                
          if (included.isEmpty() && ! including.isEmpty()) {
              handleConfigContainer(cc);
              handleIncluding(including);               
          }
      }
  }
    
  private void handleIncluding(Collection c) {

      for (Iterator iter = c.iterator(); iter.hasNext();) {
              
          ConfigContainerImpl cc = (ConfigContainerImpl)iter.next();
          if (!loadedContainers.add(cc)) {
              continue;
          }
          handleConfigContainer(cc);
          // Recursion follows nested includes depth-first; a container already loaded is skipped.
          handleIncluding(cc.getIncluding());
      }      
  }
    
  private void handleConfigContainer(ConfigContainerImpl cc) {
	Map<String, Function> funcs = (Map)cc.get(FunctionLoader.FUNCTIONMAP);
	if (funcs != null) {
		for (Iterator<Map.Entry<String, Function>> it = funcs.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Function> funcEnt = it.next();
			String funcName = funcEnt.getKey();
			Function func = funcEnt.getValue();
			Function extFunc = functionMap.get(funcName);
			// A repeated mapper name merges into the first definition; later entries overwrite
			// keys that already exist.
			if ((extFunc != null) && (extFunc instanceof AbstractMapperFunction)) {
				AbstractMapperFunction extMapFunc = (AbstractMapperFunction)extFunc;
				// The cast fails if a non-mapper function shares a name with an earlier mapper.
				extMapFunc.merge((AbstractMapperFunction)func);
			} else if (extFunc != null) {
				// Duplicate non-mapper functions abort the whole load.
				throw new ApplicationException("Duplicate function defined. Merge not supported since it is not a mapper function " + funcName);
			} else {
				functionMap.put(funcName, func);
			}
		}
	}

  }
}
