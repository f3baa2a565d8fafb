package no.dravivio.mgt.lock;

import no.dravivio.mgt.MOID;

/**
 * Maintains locking information.
 *
 */
public class LockInfo {

	private MOID moid;
	private LockingStrategy strategy;
	/**
	 * The thread recorded here is the one the lock belongs to; LockingService keys its per-thread
	 * tables by this same thread.
	 */
	private Thread owner;
	
	/**
	 * Construct a new LockInfo object.
	 * 
	 * @param owner The thread that's locking this object
	 * @param object What are we locking?
	 * @param strategy Which strategy was used to lock this object?
	 */
	public LockInfo(Thread owner, MOID object, LockingStrategy strategy) {
		this.owner = owner;
		moid = object;
		this.strategy = strategy;
	}
	/**
	 * Construct a new LockInfo object owned by the current thread
	 * 
	 * @param object What are we locking?
	 * @param strategy How was the lock taken?
	 */
	public LockInfo(MOID object, LockingStrategy strategy) {
		// Captured at construction time, so a LockInfo built on one thread and handed to another
		// still names the builder.
		owner = Thread.currentThread();
		moid = object;
		this.strategy = strategy;
	}
	public MOID getMoid() {
		return moid;
	}

	public LockingStrategy getStrategy() {
		return strategy;
	}
	public Thread getOwner() {
		return owner;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Throws NullPointerException if moid or strategy is null; owner is concatenated and may be
		// null.
		return moid.toString() + "[strategy:" + strategy.toString() + 
			",owner:" + owner + "]";
	}
	
}
