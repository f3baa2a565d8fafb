package no.dravivio.mgt.server.rmi;

import java.beans.PropertyChangeListener;
import java.lang.reflect.Array;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;

import javax.security.auth.Subject;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.Logger;
import no.dravivio.common.as.CleanableCallback;
import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigTypeManager;
import no.dravivio.common.db.IDataview;
import no.dravivio.common.db.IHierarchicalDataview;
import no.dravivio.common.db.IResourceModificationListener;
import no.dravivio.common.db.IResourceModificationProvider;
import no.dravivio.common.swdl.FileTransferService;
import no.dravivio.common.user.CallbackObject;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.deploy.Component;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.server.CommStatusListener;

import org.apache.commons.collections.CollectionUtils;

/**
 * An object converter converts sets of classes into serializable objects by
 * replacing objects implementing a predefined set of interfaces.
 */
public class ObjectConverter implements ICleanUp {

	/**
	 * Shared by all converters; only static state and logging use it.
	 */
	private static Logger log = Logger.getLogger();

    /** This will hold the sessionId that the converter is used by */
    private String sessionId;

    /** This ones a thread local, in cases where no objectconverter is available */
    private static ThreadLocal threadSessionId = new ThreadLocal();
    
    /**
     * Get sessionid
     * @return id of this object converter's session
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Get the session id associated with current thread.
     * This is used when no object converter is associated
     * with the thread, for instance when calling back from
     * servlets.
     * @return id of this thread's session
     */
    public static String getThreadSessionId() {
        // Null until something on this thread sets it; each thread sees its own value.
        return (String) threadSessionId.get();
    }

    /**
     * Tests if this object converter has an associated ID. 
     * @return true if associated with an ID
     */
    public boolean hasSessionId() {
        return sessionId != null;
    }
    
	/** Map from classes to arrays of interfaces. */
	private Map classesToConvert = new HashMap();

	/** Array of seen classes, sorted after assignability. */
	private Set sortedIntf = new TreeSet(assignableComparator);

	private Set autoCleanableInterfaces = new HashSet();

	private Set noStoreInterfaces = new HashSet();

	private CommStatusListener commListener;

	/**
	 * Map between RemoteServerImpl and it's target. This map is required to keep
	 * track of all sent objects in order to reuse them instead of creating new
	 * remote endpoints for each request.
	 */
	private Map remoteObjects = new WeakHashMap();

	/**
	 * Map between RemoteObjectWrappers and null. This map is
	 * required to keep track of all sent objects in order to call RemoteImpl.cleanup
	 * on each remote endpoint.
	 */
	private Map wrappersSent = new WeakHashMap();


	/**
	 * Map between proxies (Remote objects) to RemoteObjectWrappers. This map is
	 * required to release client-side remote objects to activate a
	 * RemoteServerImpl.cleanup.
	 */
	private Map wrappersReceived = new WeakHashMap();

	/**
	 * Assignable comparator
	 */
	static final Comparator assignableComparator = new Comparator() {
		// Classes with more supertypes sort first, so a subtype always precedes its registered
		// supertypes and getInterfaces picks the most specific match. Example: an interface
		// extending one other interface counts 2 and sorts before that other, which counts 1.
		public int compare(Object o1, Object o2) {
			if (o1.equals(o2))
				return 0;
			Class c1 = (Class) o1;
			Class c2 = (Class) o2;
			int result = countSupertypes(c2) - countSupertypes(c1);
			if (result == 0)
				result = c1.getName().compareTo(c2.getName());
			if (result == 0)
				result = System.identityHashCode(c1) < System.identityHashCode(c2) ? -1 : 1;
			return result;
		}
	};

	/**
	 * Counts the class itself plus every distinct superclass and interface reachable from it.
	 */
	private static int countSupertypes(Class cl) {
		Set seen = new HashSet();
		collectSupertypes(cl, seen);
		return seen.size();
	}

	private static void collectSupertypes(Class cl, Set seen) {
		// The seen set stops a shared superinterface from being counted twice and ends the walk at
		// a null superclass.
		if (cl == null || !seen.add(cl))
			return;
		collectSupertypes(cl.getSuperclass(), seen);
		Class[] intf = cl.getInterfaces();
		for (int i = 0; i < intf.length; i++)
			collectSupertypes(intf[i], seen);
	}

	/**
	 * Constructor. Register a listener used to regularly check the status of the
	 * registered remote objects.
	 */
	public ObjectConverter(CommStatusListener commListener) {
		this.commListener = commListener;

		String dynamicDataListener = "no.dravivio.bs.dyndata.DynamicDataListener";
		String multiFeedback = "no.dravivio.im.common.feedback.IMultiStatusFeedback";

		// Iterators are never stored, so every conversion of one creates a new endpoint instead of
		// reusing one.
		addClass(AxxIterator.class, false, true);
		addClass(Iterator.class);

		addClass(NotificationListener.class);

		// Registered by name, so a missing class only logs a warning. Its interfaces are reported
		// as auto cleanable.
		addClass(dynamicDataListener, true, false);

	    addClass(ConfigManager.class);

	    addClass(ConfigContainer.class);

	    addClass(ConfigTypeManager.class);

	    addClass(ConstraintRepository.class);

	    addClass(CallbackObject.class);
	    
	    addClass(IStatusFeedback.class);

	    addClass(multiFeedback);

	    addClass("no.dravivio.im.common.feedback.IFeedbackListener");

	    addClass("no.dravivio.il.snmp.SnmpTrapMapperDataInterface");

	    addClass("no.dravivio.im.common.wfm.WorkflowListener");

	    addClass("no.dravivio.im.common.wfm.WFEngine");

		addClass(PropertyChangeListener.class);
		addClass(IResourceModificationListener.class);
		addClass(IResourceModificationProvider.class);

		addClass(IHierarchicalDataview.class);
		addClass(IDataview.class);

		addClass(Component.class);

		addClass(FileTransferService.class);

	}

	public void addClass(String classname) {
		addClass(classname, false, false);
	}

	public void addClass(Class cl) {
		addClass(cl, false, false);
	}

	public void addClass(String classname, boolean addCleanup, boolean skipStoring) {
		addClass(classname, addCleanup, skipStoring, false);
	}

	private void addClass(String classname, boolean addCleanup, boolean skipStoring,
			boolean ignoreError) {
		try {
			Class cl = Class.forName(classname);
			addClass(cl, addCleanup, skipStoring);
		} catch (ClassNotFoundException e) {
			if (!ignoreError) {
				log.warn("Class " + classname + " not found", e);
			}
		}
	}

	/**
	 * Flags apply to every interface of cl, so other registered classes sharing one of them are
	 * affected too. Re-adding a class replaces its interface array, and the sorted set keeps a
	 * single entry.
	 */
	public void addClass(Class cl, boolean addCleanup, boolean skipStroing) {
		Class[] intf = RemoteServerImpl.getAllInterfaces(new Class[] { cl });
		classesToConvert.put(cl, intf);
		sortedIntf.add(cl);
		if (addCleanup || skipStroing) {
			for (int i = 0; i < intf.length; i++) {
				if (addCleanup)
					autoCleanableInterfaces.add(intf[i]);
				if (skipStroing)
					noStoreInterfaces.add(intf[i]);
			}
		}
	}

	/**
	 * Convert an object to a serializable object if applicable.
	 * 
	 * @param obj
	 *            the object to maybe convert
	 * @return the resulting object, either converted ot equal to the input
	 *         object
	 * @throws RemoteException
	 *             if the object mathced to be a Remote interface, but was not
	 *             of assignable type
	 */
	public Object convert(Object obj, Subject subject) throws RemoteException {
		// Null and primitive arrays are returned unchanged. A converted array is a new array of
		// the same component type, and the input array is never written.
		Object result = obj;

		Class clazz;

		// first check if the object is array
		if ((obj != null) && (clazz = obj.getClass()).isArray()) {

			Class compType = clazz.getComponentType();

			// ...then iterate over objects, if the array is not
			// made primitives only.
			if (!compType.isPrimitive()) {

				Object[] array = (Object[]) obj;

				boolean copied = false;
				// iterate over objects in array, and convert them.
				for (int i = 0; i < array.length; i++) {

					Object object = array[i];

					Object conv = convert(object, subject);

					if (conv != object) {

						// if the object converted differs from the original,
						// duplicate the array before replacing it's contents.
						if (!copied) {
							// create a new array of the same component type as
							// the original array elements, and copy the
							// contents
							Object[] newArray = (Object[]) Array.newInstance(
									compType, array.length);
							System.arraycopy(array, 0, newArray, 0,
									array.length);
							array = newArray;

							// set the result to the new array before
							// modifying it. For a single-dimension
							// array, this could actually be done
							// outside of this if-sentence.
							result = newArray;
						}
						array[i] = conv;
					}
				}
			}

		} else { // it was not an array

			// Keyed weakly by the target with equals/hashCode, so equal objects share one endpoint
			// and the entry goes away once the target is unreachable.
			RemoteServerImpl remote = (RemoteServerImpl) remoteObjects.get(obj);
			Class[] intf = getInterfaces(obj);

			if (remote == null && intf != null) {
				assertSessionId();
				// Binds the session id to this thread before any endpoint is created.
				remote = new RemoteServerImpl(result, intf, this, subject);
				boolean skipStore = false;
				// One no-store interface is enough to skip caching, and such objects get a fresh
				// endpoint on every call.
				for (int i = 0; i < intf.length && !skipStore; i++) {
					skipStore = noStoreInterfaces.contains(intf[i]);
				}
				if (!skipStore) {
					remoteObjects.put(result, remote);
				}
			}

			if (remote != null) {
				// A new wrapper is made even when the endpoint is reused. Each one is tracked
				// weakly so cleanUp can reach it.
				result = new RemoteObjectWrapper(remote, intf, this);
				wrappersSent.put(result, null);
			}
		} // if
		return result;
	} // convert

    /**
     * The first converter used on a thread binds its id. A different id already bound is logged,
     * not replaced, and a converter without an id binds nothing.
     */
    public void assertSessionId() {
        if (hasSessionId()) {
            Object existingId = threadSessionId.get();
            if (existingId == null) {
                threadSessionId.set(getSessionId());
            } else {
                if (!existingId.equals(getSessionId())) {
                    log.error("Mismatch between thread session id (" + existingId + 
                              ") and ObjectConverter session id (" + getSessionId() + ")");
                }
            }
        } else {
            if (log.isDebugEnabled()) {
                log.infoWhere("ObjectConverter without session id!!");
            }
        }
    }

	/**
	 * Convert an object that just has been unmarshalled. If the object is a
	 * RemoteObjectWrapper, the method returns the corresponding remote
	 * endpoint.
	 * 
	 * @param obj
	 *            the object to maybe convert
	 * @return the resulting object, either converted ot equal to the input
	 *         object
	 */
	public Object convertUnmarshal(Object obj) {
		// Mirror of convert. The proxy is the weak key, so the wrapper stays reachable as long as
		// its proxy does.
		if (obj instanceof RemoteObjectWrapper) {
			RemoteObjectWrapper wrapper = (RemoteObjectWrapper) obj;
			wrapper.setObjectConverter(this);
			obj = ((RemoteObjectWrapper) obj).createProxy();
			wrappersReceived.put(obj, wrapper);
		} else if (obj != null && obj.getClass().isArray()) {

			Class clazz = obj.getClass();
			Class compType = clazz.getComponentType();

			// ...then iterate over objects, if the array is not
			// made primitives only.
			if (!compType.isPrimitive()) {

				Object[] array = (Object[]) obj;

				boolean copied = false;
				// iterate over objects in array, and try to convert them.
				for (int i = 0; i < array.length; i++) {

					Object object = array[i];

					Object conv = convertUnmarshal(object);

					if (conv != object) {

						// if the object converted differs from the original,
						// duplicate the array before replacing it's contents.
						if (!copied) {
							// create a new array of the same component type as
							// the original array elements, and copy the
							// contents
							Object[] newArray = (Object[]) Array.newInstance(
									compType, array.length);
							System.arraycopy(array, 0, newArray, 0,
									array.length);
							array = newArray;

							// set the result to the new array before
							// modifying it. For a single-dimension
							// array, this could actually be done
							// outside of this if-sentence.
							obj = newArray;
						}
						array[i] = conv;
					}
				}
			}

		}
		return obj;
	}

	public boolean isDistributed(Object obj) {
		// False for null and for objects of no registered class.
		return getInterfaces(obj) != null;
	}

	/**
	 * Enquires whether or not the client side will perform auto cleanup of the
	 * passed object.
	 * 
	 * @param intfs
	 *            the interfaces of the object
	 * @return true if any of the interfaces is auto cleanable
	 */
	public boolean isAutoCleanable(Class[] intfs) {
		// intfs must not be null. Returns true when any of them was registered with addCleanup.
		Collection toCheck = Arrays.asList(intfs);
		Collection intersection = CollectionUtils.intersection(toCheck,
				autoCleanableInterfaces);
		return !intersection.isEmpty();
	}

	private Class[] getInterfaces(Object obj) {
		Class[] result = null;
		if (obj != null) {
			Class obj_cl = obj.getClass();

			// now check if it's of a known class
			Class cl = null;
			// Iterates in assignableComparator order, so the first assignable class is the most
			// specific registered one. The returned array is the stored one.
			for (Iterator intfs = sortedIntf.iterator(); intfs.hasNext();) {
				cl = (Class) intfs.next();

				if (cl.isAssignableFrom(obj_cl)) {
					result = (Class[]) classesToConvert.get(cl);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Cleanup all distribution data, i.e. free all remote objects, and send
	 * cleanup notification to remote object wrappers.
	 */
	public void cleanUp() {
		// Order is sent wrappers, then local endpoints, then received callback proxies. The maps
		// are not cleared.
		log.debug("Running cleanup");

		for (Iterator iter = wrappersSent.keySet().iterator(); iter.hasNext();) {
			RemoteObjectWrapper wrapper = (RemoteObjectWrapper) iter.next();
			wrapper.cleanUp();
		}

		for (Iterator iter = remoteObjects.values().iterator(); iter.hasNext();) {
			RemoteServerImpl impl = (RemoteServerImpl) iter.next();
			impl.cleanUp();
		}
		for (Iterator iter = wrappersReceived.keySet().iterator(); iter.hasNext();) {
			Object proxy = iter.next();
			if (proxy instanceof CleanableCallback) {
				((CleanableCallback) proxy).doCleanup();
			}
		}
		commListener = null;
	}

	/**
	 * @return the object wrappers that have been sent
	 */
	public Collection getObjectWrappers() {
		// These are live views of weak maps, so entries can vanish whenever the collector clears
		// them.
		return wrappersSent.keySet();
	}

	public Collection getRemoteObjects() {
		return remoteObjects.values();
	}

	public CommStatusListener getCommStatusListener() {
		return commListener;
	}

	public void setSessionId(String id) {
		sessionId = id;
	}

    public static void setThreadSessionId(String sessionId) {
        threadSessionId.set(sessionId);      
    }
}
