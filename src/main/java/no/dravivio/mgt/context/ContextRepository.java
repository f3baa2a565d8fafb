/*
 * Holds one shared CacheContextInfo for each pair of eqroot and nmContext, keyed by the string
 * "nmContext--eqroot". getContext drops an expired entry before looking it up, then creates a
 * fresh one only when asked to.
 */
package no.dravivio.mgt.context;

import java.util.HashMap;

import no.dravivio.mgt.MOID;

public class ContextRepository {
	private final static long MAX_AGE=15 * 60000;
	private static ContextRepository instance;
	
	private HashMap<String,CacheContextInfo> contexts=new HashMap<String, CacheContextInfo>();
	
	private ContextRepository(){
		
	}
	public static ContextRepository getInstance(){
		if (instance == null){
			instance=new ContextRepository();
		}
		return instance;
	}
	public synchronized CacheContextInfo getContext(MOID eqroot, String nmContext, boolean create){
		String key=createKey(eqroot,nmContext);
		CacheContextInfo c;
		// MAX_AGE is 15 * 60000 = 900000 ms, so an entry born at time t is removed once the clock
		// passes t + 900000.
		if((c=contexts.get(key)) != null && c.getTimeOfBirth().getTime()+MAX_AGE < System.currentTimeMillis() ){
			contexts.remove(key);
		}
		if(create && !contexts.containsKey(key)){
			contexts.put(key, new CacheContextInfo(eqroot,nmContext));			
		}
		return contexts.get(key);
	}
	public synchronized void invalidateContext(MOID eqroot, String nmContext){
		
		contexts.remove(createKey(eqroot,nmContext));
	}
	private String createKey(MOID eqroot, String nmContext) {
		// String concatenation turns a null nmContext into "null".
		return ""+nmContext +"--"+eqroot.toString();
	}
}
