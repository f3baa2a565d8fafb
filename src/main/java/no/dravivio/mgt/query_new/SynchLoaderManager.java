package no.dravivio.mgt.query_new;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.deploy.InstanceDef;
import no.dravivio.mgt.deploy.RelationDef;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;

import org.apache.log4j.Category;

/**
 * Holds the instance and relation loaders of one managed resource. A one-element query for a
 * class goes to the instance loader of that class; a query from a class to another (or to any
 * class, "*") goes to the relation loaders between them.
 */
public class SynchLoaderManager {

    private static Category cat = Category.getInstance("SynchLoaderManager");

    /**
     * As the second element's class, this selects every relation loader from the first class,
     * whatever its to class. It has no such meaning for the from class.
     */
    private static final String ANY_CLASS = "*";

    private ManagedResource resource;

    /** Instance loaders by MBean class name. */
    private Map<String, InstanceLoader> instanceLoaders = new ConcurrentHashMap<String, InstanceLoader>();

    /** Relation loaders with their definitions, by definition id. */
    private Map<String, RelationLoader> relationLoaders = new ConcurrentHashMap<String, RelationLoader>();
    /**
     * Uses the same keys as relationLoaders. Registering an id again replaces both the definition
     * and the loader.
     */
    private Map<String, RelationDef> relationDefs = new ConcurrentHashMap<String, RelationDef>();

    public SynchLoaderManager(ManagedResource resource) {
        if (resource == null) {
            throw new NullPointerException("A SynchLoaderManager needs a ManagedResource");
        }
        this.resource = resource;
    }

    /**
     * Creates the loader class of the definition and registers it for the definition's class.
     */
    public void registerInstanceLoader(InstanceDef def) {
        try {
            // The named class needs a public no-argument constructor, which newInstance calls.
            InstanceLoader loader = (InstanceLoader) Class.forName(def.getInstanceClass()).newInstance();
            loader.setManagedResource(resource);
            loader.setInstanceDefinitions(def);
            // A later definition for the same class replaces the earlier loader.
            instanceLoaders.put(def.getClassName(), loader);
        } catch (Exception e) {
            cat.error("Could not register instance loader " + def.getXMLRepresentation(), e);
        }
    }

    /**
     * Creates the loader class of the definition and registers it for the definition's classes.
     */
    public void registerRelationLoader(RelationDef def) {
        try {
            RelationLoader loader = (RelationLoader) Class.forName(def.getRelationLoaderClass()).newInstance();
            loader.setManagedResource(resource);
            loader.setRelationDefinitions(def);
            // Nothing is stored until both setters have returned, so a failing setter leaves no
            // trace.
            relationDefs.put(def.getRelationDefId(), def);
            relationLoaders.put(def.getRelationDefId(), loader);
        } catch (Exception e) {
            cat.error("Could not register relation loader " + def.getXMLRepresentation(), e);
        }
    }

    public boolean hasInstanceLoader(QueryPath qp) {
        return getInstanceLoader(qp) != null;
    }

    public boolean hasRelationLoader(QueryPath qp) {
        return getRelationLoaders(qp).size() > 0;
    }

    /**
     * Runs the relation loaders for the query, or else its instance loader; an empty list when
     * there is none.
     */
    public MOIDList queryMBeans(QueryPath qp) {
        MOIDList result = new MOIDList();
        Map<String, RelationLoader> loaders = getRelationLoaders(qp);
        // A one-element query never has relation loaders and a longer one never has an instance
        // loader, so at most one branch finds anything.
        if (loaders.size() > 0) {
            for (RelationLoader loader : loaders.values()) {
                // The results of all matching loaders are appended one after another.
                result.addAll(loader.queryMBeans(qp));
            }
        } else {
            InstanceLoader loader = getInstanceLoader(qp);
            if (loader != null) {
                // The loader's own list is returned as it is.
                result = loader.queryMBeans(qp);
            }
        }
        return result;
    }

    /**
     * True if one of the attributes is tree effecting for a relation loader of the query.
     */
    public boolean isTreeEffectingAttribute(QueryPath qp, AttributeList attributes) {
        if (attributes == null) {
            return false;
        }
        for (RelationLoader loader : getRelationLoaders(qp).values()) {
            for (Iterator<Attribute> iter = attributes.iterator(); iter.hasNext();) {
                if (loader.isTreeEffectingAttribute(iter.next().getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private InstanceLoader getInstanceLoader(QueryPath qp) {
        // Only queries of exactly one element use an instance loader.
        if (qp == null || qp.getLength() != 1) {
            return null;
        }
        MOID moid = qp.getQueryPathElements()[0].getElementMOID();
        if (moid == null || moid.getClassname() == null) {
            return null;
        }
        return instanceLoaders.get(moid.getClassname());
    }

    /**
     * The relation loaders from the class of the first element to the class of the second.
     */
    private Map<String, RelationLoader> getRelationLoaders(QueryPath qp) {
        Map<String, RelationLoader> result = new LinkedHashMap<String, RelationLoader>();
        // Only the first two elements choose loaders; any further elements are ignored.
        if (qp == null || qp.getLength() < 2) {
            return result;
        }
        QueryPathElement[] elems = qp.getQueryPathElements();
        MOID from = elems[0].getElementMOID();
        MOID to = elems[1].getElementMOID();
        if (from == null || to == null) {
            return result;
        }
        // ConcurrentHashMap has no set iteration order, so matching loaders run in no fixed order.
        for (Map.Entry<String, RelationDef> entry : relationDefs.entrySet()) {
            RelationDef def = entry.getValue();
            // equals is called on the definition's side, so a null class name in the query simply
            // fails to match.
            if (def.getFromClass().equals(from.getClassname())
                    && (ANY_CLASS.equals(to.getClassname()) || def.getToClass().equals(to.getClassname()))) {
                result.put(entry.getKey(), relationLoaders.get(entry.getKey()));
            }
        }
        return result;
    }
}
