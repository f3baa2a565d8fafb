/*
 * Holds what one loader configuration defines: managed object definitions, stored in the base
 * container keyed by oid; relations between oids; relation loaders; instance loaders; old synch
 * loader class names; and a root oid and root class. Values missing here are taken from the
 * containers returned by getIncluded. The root oid and root class come from the first included
 * container that has one. Loader collections merge in the included entries whose key is not yet
 * present, so local definitions win. Each merge runs on first read and is redone only after clear
 * resets its flag, while relations come only from this container.
 */
package no.dravivio.mgt.deploy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigContainerImpl;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

public class EqConfigContainer extends ConfigContainerImpl {

    private String rootOid;
    private String rootClass;
    /**
     * RelDef entries in the order they were added.
     */
    private List rels = new ArrayList();
    private List loaders = new ArrayList();
    /**
     * RelationDef values keyed by relation def id, and InstanceDef values keyed by class name; a
     * put with an existing key replaces the old value.
     */
    private Hashtable relationLoaders = new Hashtable();
    private Hashtable instanceLoaders = new Hashtable();

    /**
     * Set once the loaders of the included containers have been merged in; reset by clear.
     */
    private boolean relationLoadersInited = false;
    private boolean instanceLoadersInited = false;

    private boolean loadersInited = false;

    // Root oid and root class fall back to the values of the included containers

    public String getRootOid() {
        ensureInitialized();
        if (rootOid == null) {
            Collection parents = getIncluded();
            Iterator iter = parents.iterator();
            while (iter.hasNext() && rootOid == null) {
                EqConfigContainer parent = (EqConfigContainer) iter.next();
                // The first non-null value is kept in the field, so later calls skip the search;
                // an included container may in turn fall back to its own includes.
                rootOid = parent.getRootOid();
            }
        }
        return rootOid;
    }

    public void setRootOid(String oid) {
        rootOid = oid;
    }

    public String getRootClass() {
        ensureInitialized();
        if (rootClass == null) {
            Collection parents = getIncluded();
            Iterator iter = parents.iterator();
            while (iter.hasNext() && rootClass == null) {
                EqConfigContainer parent = (EqConfigContainer) iter.next();
                rootClass = parent.getRootClass();
            }
        }
        return rootClass;
    }

    public void setRootClass(String cls) {
        rootClass = cls;
    }

    public void addMoid(String oid, String classname, List<Param> params, Collection<String> features) {
        MoidDef def = new MoidDef(oid, classname, params, features);
        super.add(oid, def);
    }

    public void addRelation(String reltype, String parentOid, String childOid) {
        RelDef def = new RelDef(reltype, parentOid, childOid);
        rels.add(def);
    }

	public void addRelationLoader(RelationDef relationLoader) {
		// Replaces any loader already stored under the same id, without checking.
		relationLoaders.put(relationLoader.getRelationDefId(), relationLoader);
	}

	// Used to detect duplicate relation loaders
	public boolean relationLoaderExsists(RelationDef relationLoader) {
		ensureInitialized();
		this.ensureRelationLoadersInited();
		// Because the merge runs first, a loader defined only in an included container also counts
		// as existing.
		return relationLoaders.containsKey(relationLoader.getRelationDefId());
	}

	public Iterator<RelationDef> getRelationLoaders() {
		ensureInitialized();
		this.ensureRelationLoadersInited();
		// Iteration follows Hashtable order, not the order of definition.
		return relationLoaders.values().iterator();
	}

	// Adds the relation loaders of the included containers not already defined here
	private void ensureRelationLoadersInited() {
		if (!relationLoadersInited) {
			boolean doneInit = ensureInitialized();
			// The flag is set only when ensureInitialized returns true; otherwise the merge is
			// attempted again on the next read.
			if (doneInit) {
				Collection parents = getIncluded();
				Iterator iter = parents.iterator();
				while (iter.hasNext()) {
					EqConfigContainer parent = (EqConfigContainer) iter.next();
					// Reading through the parent's getter runs the parent's own merge first, so
					// loaders from deeper includes come along. Example: this container defines A,
					// an included one defines A and B, so the result is A from here plus B.
					Iterator parent_loaders = parent.getRelationLoaders();
					while (parent_loaders.hasNext()) {
						RelationDef def = (RelationDef) parent_loaders.next();
						if (!relationLoaders.containsKey(def.getRelationDefId())) {
							relationLoaders.put(def.getRelationDefId(), def);
						}
					}
				}
				relationLoadersInited = true;
			}
		}
	}

	public void addInstanceLoader(InstanceDef instanceLoader) {
		instanceLoaders.put(instanceLoader.getClassName(), instanceLoader);
	}

	// Used to detect duplicate instance loaders
	public boolean instanceLoaderExsists(InstanceDef instanceLoader) {
		ensureInitialized();
		this.ensureInstanceLoadersInited();
		return instanceLoaders.containsKey(instanceLoader.getClassName());
	}

	public Iterator<InstanceDef> getInstanceLoaders() {
		ensureInitialized();
		this.ensureInstanceLoadersInited();
		return instanceLoaders.values().iterator();
	}

	// Adds the instance loaders of the included containers not already defined here
	private void ensureInstanceLoadersInited() {
		if (!instanceLoadersInited) {
			boolean doneInit = ensureInitialized();
			if (doneInit) {
				Collection parents = getIncluded();
				Iterator iter = parents.iterator();
				while (iter.hasNext()) {
					EqConfigContainer parent = (EqConfigContainer) iter.next();
					Iterator parent_loaders = parent.getInstanceLoaders();
					while (parent_loaders.hasNext()) {
						InstanceDef def = (InstanceDef) parent_loaders.next();
						if (!instanceLoaders.containsKey(def.getClassName())) {
							instanceLoaders.put(def.getClassName(), def);
						}
					}
				}
				instanceLoadersInited = true;
			}
		}
	}

    public Iterator<RelDef> relations() {
        ensureInitialized();
        // Only relations added to this container; included containers are not consulted.
        return rels.iterator();
    }

    public static class MoidDef {
        String oid;
        String classname;
        List params;
        Collection features;

        public MoidDef(String oid, String classname, List<Param> params, Collection<String> features) {
            this.oid = oid;
            this.classname = classname;
            this.params = params;
            this.features = features;
        }

        /**
         * Only the class name and oid go into the MOID; params and features are not used here.
         */
        public MOID createMOID(RID rid) {
            return new MOID(classname, oid, rid);
        }
    }

    public static class Param {
        String type;
        String value;

        public Param(String type, String value) {
            this.type = type;
            this.value = value;
        }
    }

    public static class RelDef {
        String reltype;
        String parentOid;
        String childOid;

        public RelDef(String reltype, String parentOid, String childOid) {
            this.reltype = reltype;
            this.parentOid = parentOid;
            this.childOid = childOid;
        }
    }

    @Deprecated
    public void addOldSynchLoader(String mainClass) {
        loaders.add(mainClass);
    }

    @Deprecated
    public Iterator<String> getOldSynchLoaders() {
        ensureInitialized();
        this.ensureOldSynchLoadersInited();
        return loaders.iterator();
    }

    // Adds the old synch loaders of the included containers not already listed here
    private void ensureOldSynchLoadersInited() {
        if (!loadersInited) {
            boolean doneInit = ensureInitialized();
            if (doneInit) {
                Collection parents = getIncluded();
                Iterator iter = parents.iterator();
                while (iter.hasNext()) {
                    EqConfigContainer parent = (EqConfigContainer) iter.next();
                    Iterator parent_loaders = parent.getOldSynchLoaders();
                    while (parent_loaders.hasNext()) {
                        String def = (String) parent_loaders.next();
                        // contains compares with equals, so a name from an included container is
                        // appended only if no equal name is already listed; local names stay
                        // first.
                        if (!loaders.contains(def)) {
                            loaders.add(def);
                        }
                    }
                }
                loadersInited = true;
            }
        }
    }

    @Override
    public void clear() {
        // Resets all local data and the three merge flags, so the next read merges the included
        // containers again.
        super.clear();
        rootOid = null;
        rootClass = null;
        rels.clear();
        loaders.clear();
		relationLoaders.clear();
		instanceLoaders.clear();
		relationLoadersInited = false;
		instanceLoadersInited = false;
		loadersInited = false;
	}
}
