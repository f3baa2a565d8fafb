package no.dravivio.mgt.lock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;

/**
 * Service for handling locking of objects. A <code>Pessimistic</code> lock
 * will aquire a lock for an object that can only be released by the current
 * holder. An <code>Optimistic </code>lock will lock an object or it's children,
 * but other threads may aquire the same lock at the same time.
 * 
 */
public class LockingService extends DefaultBaseService implements ICleanUp {

	private static Logger log = Logger.getLogger();
	/**
	 * Lock was OK.
	 */
	public static final int LOCK_OK = 0;
	/**
	 * Lock failed due to the moid already being locked.
	 */
	public static final int LOCK_ALREADY_LOCKED = 1;
	/**
	 * Lock failed due to an exclusive lock on the moid's tree being taken by someone else.
	 */
	public static final int LOCK_SUBTREE_LOCKED = 2;
	/**
	 * Lock failed due to some of the objects being locked.
	 * 
	 */
	public static final int LOCK_SUBSET_LOCKED = 3;
	
	/**
	 * Maps each Thread to its own HashMap of MOID to LockInfo. Per-thread maps are guarded by
	 * their own monitor, this map by its own.
	 */
	private static Map theMap = new HashMap();
	
	/**
	 * Creates and registers an empty table on first use, so every call leaves an entry for the
	 * thread in theMap.
	 */
	private static Map getLockMap(Thread owner) {
		Map rc = null;
		synchronized(theMap) {
			rc = (Map) theMap.get(owner);
			if(null == rc) {
				rc = new HashMap();
				theMap.put(owner, rc);
			}
		}
		return rc;
	}
	/**
	 * Lock a MOID for the current thread. Does not lock the moid's children.
	 * Mostly here for completeness.
	 * 
	 * @param moid
	 *            The moid
	 * @return LOCK_OK, or LOCK_ALREADY_LOCKED if the current thread already
	 *         holds the lock.
	 * @throws LockException
	 */
	public static int lock(MOID moid) throws LockException {
		int rc = -1;
		final boolean dbg = log.isDebugEnabled();
		if (dbg) {
			log.debug("Locking: " + moid);
		}
		// Only the current thread's table is checked here; locks held by other threads are not
		// seen, which is why callers run checkUnlocked first.
		Map lockMap = getLockMap(Thread.currentThread());
		synchronized (lockMap) {
			if (lockMap.containsKey(moid)) {
				if (dbg) {
					LockInfo li = (LockInfo) lockMap.get(moid);
					log.debug("Already locked: " + moid + " - " + li);
				}
				rc = LOCK_ALREADY_LOCKED;
			} else {
				// Stored as Optimistic whatever strategy the caller asked for.
				LockInfo li = new LockInfo(moid, LockingStrategy.Optimistic);
				lockMap.put(moid, li);
				rc = LOCK_OK;
			}
		}
		return rc;
	}
	
	/**
	 * Locks all the objects in the MOIDList. Or, does our best anyway.
	 * If some of the locks can't be taken, other locks are 
	 * released and a LockException is thrown.
	 * 
	 * @param l MOIDList containing all the MOIDs to lock
	 * @return Always -1
	 * @throws LockException
	 */
	public static int lockAll(MOIDList l) throws LockException {
		// rc is never changed, so the method always returns -1 on success.
		int rc = -1;
		Iterator it = l.iterator();
		MOIDList locked = new MOIDList();
		while(it.hasNext()) {
			MOID m = (MOID)it.next();
			try {
				// prepare checks other threads and, being pessimistic, already calls lock(m); the
				// second lock(m) then returns LOCK_ALREADY_LOCKED, which is ignored.
				prepare(m, LockingStrategy.Pessimistic);
				lock(m);
				locked.add(m);
			} catch (LockException e) {
				// Only MOIDs fully processed by earlier iterations are released; the failing one
				// was not added to locked.
				unlockAll(locked);
				throw e;
			}
		}
		return rc;
	}
	/**
	 * Unlock everything locked in the given MOIDList
	 * @param locked Locked MOIDs
	 */
	public static void unlockAll(MOIDList locked) {
		Iterator iter = locked.iterator();
		while (iter.hasNext()) {
			MOID m = (MOID) iter.next();
			unlock(m);
		}
	}
	
	/**
	 * Release a locked MOID
	 * 
	 * @param moid
	 *            The moid to unlock. Must be locked by the current thread.
	 */
	public static void unlock(MOID moid) {
		final boolean dbg = log.isDebugEnabled();
		Map lockMap = getLockMap(Thread.currentThread());
		if (dbg) {
			log.debug("Unlocking " + moid);
		}
		synchronized (lockMap) {
			LockInfo li = (LockInfo) lockMap.remove(moid);
			if (dbg) {
				if (null != li) {
					log.debug("COMPLETE: Unlocked " + li);
				}
			}
		}
	}
	
	/**
	 * Checks to see if a MOID is unlocked or not. A lock held by another
	 * live thread causes an exception. All locks held by threads that
	 * are no longer alive are released.<br/>
	 * Note: No locks are acquired using this method. It is up to the caller 
	 * to do this if it needs to.
	 * 
	 * @param moid
	 *            The moid to check for locks
	 * @throws LockException
	 *             If the object is locked by some other entity
	 */
	protected static void checkUnlocked(MOID moid) throws LockException {
		// Held for the whole scan so no thread table can be added or dropped while iterating the
		// key set.
		synchronized (theMap) {
			// Dead threads are collected and removed after the loop, because removing from theMap
			// during keySet iteration would throw ConcurrentModificationException.
			Stack dead = new Stack();
			Iterator i = theMap.keySet().iterator();
			while (i.hasNext()) {
				Thread thrd = (Thread) i.next();
				// Each key is already present, so this only fetches the table and never inserts
				// during the iteration.
				Map lockMap = getLockMap(thrd);
				boolean held;
				synchronized (lockMap) {
					held = lockMap.containsKey(moid);
				}
				// A lock held by a dead thread does not block the caller; its locks are cleared
				// below.
				if (held &&
					!thrd.equals(Thread.currentThread())) {
					/* If the thread is still alive, throw exception. */
					if (thrd.isAlive()) {
						if (log.isDebugEnabled()) {
							log.debug("Already locked: " + moid);
						}
						throw new LockException(moid, "Locked by thread: " + 
								thrd.getName());
					}
				}
				// Checked for every thread, not only those holding this moid, so each call purges
				// all dead threads.
				if (!thrd.isAlive()) {
					dead.push(thrd);
				}
			}
			while(!dead.isEmpty()) {
				Thread thrd = (Thread)dead.pop();
				log.debug("Unlocking all objects held by dead thread: " + 
						thrd.getName());
				release(thrd);
				// Removes the emptied table so theMap does not grow with finished threads.
				theMap.remove(thrd);
			}
		}
	}
	/**
	 * Checks to see if the given moids are unlocked
	 * 
	 * @param moids
	 *            A list of moids to interrogate
	 * @param strategy
	 *            The locking strategy, as defined in this class.
	 * @return -1, or <code>LOCK_SUBSET_LOCKED</code> if some of the objects
	 *         are locked.
	 * @throws LockException
	 *             If some of the objects cannot be locked with a pessimistic
	 *             strategy. The LockException details which locks failed.
	 *
	 */
	public static int prepare(MOIDList moids,
			LockingStrategy strategy) throws LockException {
		int rc = -1;
		// Uses LockingStrategy.equals, which compares label and both flags.
		boolean isPessimist = strategy.equals(LockingStrategy.Pessimistic);
		Iterator it = moids.iterator();
		LockException toThrow = null;
		while (it.hasNext()) {
			MOID m = (MOID) it.next();
			try {
				synchronized (theMap) {
					checkUnlocked(m);
					if (isPessimist) {
						lockPessimist(m, strategy);
					}
				}
			} catch (LockException le) {
				// Optimistic callers get LOCK_SUBSET_LOCKED back instead of an exception.
				rc = LOCK_SUBSET_LOCKED;
				if (isPessimist) {
					if (null == toThrow) {
						toThrow = new LockException();
					}
					toThrow.chain(le);
				} else {
					if (log.isDebugEnabled()) {
						log.debug("prepare: locked object, but we're " +
								"optimistic.", le);
					}
				}
			}
		}
		if (null != toThrow) {
			throw toThrow;
		}
		return (rc);
	}
	/**
	 * Prepare a single object.
	 * 
	 * @param m
	 *            The MOID to lock
	 * @param strategy
	 *            How it's locked
	 * @return -1, or LOCK_SUBSET_LOCKED if the object is locked.
	 * @throws LockException
	 *             If the lock cannot be acquired
	 */
	public static int prepare(MOID m, LockingStrategy strategy) throws LockException {
		int rc = -1;
		// Wraps the single MOID so both overloads share the same checking and chaining rules.
		MOIDList list = new MOIDList();
		list.add(m);
		rc = prepare( list, strategy );
		return( rc );
	}
	private static void lockPessimist(MOID m, LockingStrategy strategy)
			throws LockException {
		// Pessimistic has reserveLock true, so a pessimistic prepare takes the lock for the
		// current thread.
		if (strategy.getReserveLock()) {
			lock(m);
		}
		if (strategy.getLockChildren()) {
		}
	}
	/**
	 * Release a set of locks (release: unlock).
	 * 
	 * @param moids
	 *            The list to release
	 * @throws LockException
	 */
	public static void releaseObjects(MOIDList moids) throws LockException {
		Iterator it = moids.iterator();
		while (it.hasNext()) {
			MOID m = (MOID) it.next();
			unlock(m);
		}
	}
	/**
	 * Release all locks held by the current thread.
	 */
	public static void release() {
		release(Thread.currentThread());
	}
	private static void release(Thread thread) {
		// Called on a thread with no table, this creates an empty one and registers it.
		Map lockMap = getLockMap(thread);
		if(log.isDebugEnabled()) {
			log.debug("Freeing all locks (" +lockMap.size()+") for thread " + 
					thread.getName());
		}
		synchronized(lockMap) {
			// Only empties the table; the thread's entry in theMap stays unless the caller removes
			// it.
			lockMap.clear();
		}
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see no.dravivio.common.ICleanUp#cleanUp()
	 */
	public void cleanUp() {
		if (log.isDebugEnabled()) {
			log.debug("Cleanup!");
		}
		if (null != theMap) {
			synchronized (theMap) {
				Iterator it = theMap.keySet().iterator();
				while (it.hasNext()) {
					Thread thrd = (Thread) it.next();
					release(thrd);
				}
				theMap.clear();
			}
			// After this, the static methods that synchronize on theMap throw NullPointerException
			// until clear() recreates it.
			theMap = null;
		}
	}
	/**
	 * Lists all locks in the table
	 * 
	 * @return List of locks
	 */
	public static String list() {
		StringBuffer rc = new StringBuffer();
		synchronized(theMap) {
			Iterator it = theMap.keySet().iterator();
			while(it.hasNext()) {
				Thread thrd = (Thread)it.next();
				rc.append("Thread: " + thrd.getName());
				// The key already exists, so the lookup adds nothing while iterating.
				Map lockMap = getLockMap(thrd);
				synchronized (lockMap) {
					if(!lockMap.isEmpty()) {
						Iterator entries = lockMap.entrySet().iterator();
						while(entries.hasNext()) {
							LockInfo element = (LockInfo)((Map.Entry)entries.next()).getValue();
							rc.append("\n  ");
							rc.append(element.toString());
						}			
					} else {
						rc.append("\n  None");
					}
				}
				if (it.hasNext()) { 
					rc.append("\n");
				}
			}
		}
		return (rc.toString());
	}
	/**
	 * Empties the Lock table
	 */
	public static void clear() {
		if(null != theMap) {
			synchronized (theMap) {
				Iterator it = theMap.keySet().iterator();
				while (it.hasNext()) {
					Thread thrd = (Thread) it.next();
					release(thrd);
				}
				theMap.clear();
			}
		} else {
			// Recreates the table after cleanUp() set it to null.
			theMap = new HashMap();
		}
	}
	
}
