package no.dravivio.mgt.context;

import java.util.Date;
import java.util.HashMap;

import no.dravivio.mgt.MOID;

/**
 * Per context store of arbitrary objects, tagged with its creation time so ContextRepository can
 * expire it.
 */
public final class CacheContextInfo {
	/** time of birth*/
	private Date timeOfBirth;
	/** eqg root moid*/
	private MOID eqroot;
	/** nm context moid */
	private String nmContext;
	/** Object store */
	private HashMap<String,Object> objects=new HashMap<String, Object>();
	
	/**
	 * Constructor
	 * @param eqroot eq root moid
	 * @param nmContext the nm context moid
	 */
	public CacheContextInfo(MOID eqroot, String nmContext) {
		this.eqroot=eqroot;
		this.nmContext=nmContext;
		// Creation time drives expiry in ContextRepository; it is never updated, so use does not
		// extend the lifetime.
		this.timeOfBirth=new Date();
	}

	/**
	 * Get the moment this instance was created
	 * @return time of birth
	 */
	public Date getTimeOfBirth() {
		return timeOfBirth;
	}

	/**
	 * @return the eqroot
	 */
	public MOID getEqroot() {
		return eqroot;
	}

	/**
	 * @return the nmContext
	 */
	public String getNmContext() {
		return nmContext;
	}
	@Override
	public String toString() {
		return "CacheInfo ("+timeOfBirth.getTime()+"-"+eqroot+"-"+nmContext+")";
	}
	/**
	 * Store an object
	 * @param key name
	 * @param o object
	 */
	public void set(String key, Object o){
		// Overwrites any earlier object under the same key; the map is not synchronized.
		objects.put(key,o);
	}

	/**
	 * Fetch an object
	 * @param key name
	 * @return object
	 */
	public Object get(String key){
		return objects.get(key);
	}
}
