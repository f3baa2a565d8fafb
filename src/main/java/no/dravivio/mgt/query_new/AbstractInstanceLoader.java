/*
 * Base for instance loaders. It holds the managed resource and the instance definition, which
 * callers inject through the two setters, and gives subclasses the definition's class name,
 * instance class and attribute list. Setting the definition runs handleAttributesHook, so
 * subclasses read their configuration there. The definition getters, and the resource-based
 * helpers, fail with a NullPointerException if called before the matching setter.
 */
package no.dravivio.mgt.query_new;

import java.util.Iterator;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.db.MBeanContainerDB;
import no.dravivio.mgt.deploy.InstanceDef;
import no.dravivio.mgt.query.QueryPath;

import org.apache.log4j.Category;

/**
 * AbstractInstanceLoader.
 */
public abstract class AbstractInstanceLoader implements InstanceLoader {
	private InstanceDef instanceDef;

	private ManagedResource managedResource;

	/**
	 * Static, so every loader built on this class logs under this one category.
	 */
	static Category cat = Category.getInstance("InstanceSynchLoader");

	public AbstractInstanceLoader() {
	}

	public abstract MOIDList queryMBeans(QueryPath qp);

	public void setManagedResource(ManagedResource mres) {
		managedResource = mres;
	}

	protected ManagedResource getManagedResource() {
		return managedResource;
	}

	public void setInstanceDefinitions(InstanceDef instanceDef) {
		this.instanceDef = instanceDef;
		// The hook runs after the field is assigned, so overrides can already call getAttributes.
		handleAttributesHook();
	}

	protected void handleAttributesHook() {
	}

	protected String getClassName() {
		return instanceDef.getClassName();
	}

	protected String getInstanceClass() {
		return instanceDef.getInstanceClass();
	}

	protected AttributeList getAttributes() {
		return instanceDef.getAttributeList();
	}

	protected void deleteInstances(MOIDList instancesToDelete) {

	}

	/**
	 * Tries every MOID in the list, so one failure does not stop the rest.
	 */
	protected void createInstances(MOIDList instancesToCreate) {
		Iterator iter = instancesToCreate.iterator();
		while (iter.hasNext()) {
			MOID next = (MOID) iter.next();
			try {
				// The id returned by create is not used. An instance that already exists is
				// skipped silently, and other MBean errors are logged before the loop continues.
				managedResource.getContainerDB().create(next).getId();
			} catch (InstanceAlreadyExistsException ex) {
			} catch (MBeanException mbe) {
				cat.error("Error when trying to create MOIDs!", mbe);
			}
		}
	}

	protected RID getRID() {
		return getManagedResource().getRID();
	}

	protected MBeanContainerDB getMBeanContainerDB() {
		return getManagedResource().getContainerDB();
	}

}
