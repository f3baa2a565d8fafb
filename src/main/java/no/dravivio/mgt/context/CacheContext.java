package no.dravivio.mgt.context;

import no.dravivio.common.Logger;

/**
 * Store context information in a {@link ThreadLocal} container. 
 * Later to remember values within the same processing context 
 * without passing it through every call on the stack.
 */
public final class CacheContext {
	/**
	 * The instance of the cache container
	 */
	public static InheritableThreadLocal<CacheContextInfo> holder;
	/**
	 * Logging utility
	 */
	private static Logger log=Logger.getLogger();
	/**
	 * Set the container reference. Nothing stops the
	 * container reference to be set more then once.
	 * @param info container reference
	 */
	public static void setContext(CacheContextInfo info) {
		// The holder is created lazily and the check is unsynchronized, so two first calls on
		// different threads may each create a holder.
		if(holder==null){
			// Inheritable, so child threads started after set see the parent's context.
			holder=new InheritableThreadLocal<CacheContextInfo>();
		}
		holder.set(info);
	}
	/**
	 * Get the reference to the currently active container.
	 * @return container (or null if {@link #setContext} has not been invoked yet.
	 */
	public static CacheContextInfo getContext() {
		// Returns null before the first setContext and on threads that neither set nor inherited a
		// value.
		return holder == null ? null : holder.get();
	}
}
