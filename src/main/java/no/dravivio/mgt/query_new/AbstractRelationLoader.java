/*
 * Base for relation loaders. It holds the managed resource and a relation definition, and when the
 * definition arrives it records which attributes are marked tree effecting. Its helpers work on
 * the resource's relation DB using the definition's relation type, from and to roles and to class.
 * getChildren lists the MOIDs a parent references, while createRelation and deleteRelation add or
 * remove one parent-child relation. Both of those build the relation id through createRelationId,
 * so a relation created for a pair is removed by the same pair.
 */
package no.dravivio.mgt.query_new;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.db.DBErrorException;
import no.dravivio.mgt.deploy.RelationDef;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.relation.InvalidRelationIdException;
import no.dravivio.mgt.relation.Relation;
import no.dravivio.mgt.relation.RelationException;
import no.dravivio.mgt.relation.RelationNotFoundException;
import no.dravivio.mgt.relation.RelationResult;
import no.dravivio.mgt.relation.RelationServiceDB;
import no.dravivio.mgt.relation.Role;

import org.apache.log4j.Category;

public abstract class AbstractRelationLoader implements RelationLoader {

	private RelationDef relationDef;

	protected ManagedResource managedResource;

	/**
	 * Null until setRelationDefinitions runs, so isTreeEffectingAttribute fails before then.
	 */
	protected List<String> treeEffectingAttributes;

	static Category cat = Category.getInstance("RelationSynchLoader");

	public AbstractRelationLoader() {
	}

	public abstract MOIDList queryMBeans(QueryPath qp);

	public void setManagedResource(ManagedResource mres) {
		managedResource = mres;
	}

	protected ManagedResource getManagedResource() {
		return managedResource;
	}

	public AttributeList getAttributes() {
		return relationDef.getAttributeList();
	}

	public void setRelationDefinitions(RelationDef relationDef) {
		this.relationDef = relationDef;
		handleAttributesHook();
	}

	protected void handleAttributesHook() {
		// Collects the names of the relation attributes whose value is
		// "treeEffecting".
		AttributeList allAttributes = getAttributes();
		// A new list on each call, so setting a new definition drops the names collected from the
		// previous one.
		treeEffectingAttributes = new ArrayList<String>();

		Iterator<Attribute> iter = allAttributes.iterator();
		while (iter.hasNext()) {
			Attribute element = iter.next();
			// The value must equal "treeEffecting" exactly. The attribute's name, not its value,
			// is what gets recorded.
			if (element.getValue().equals("treeEffecting")) {
				treeEffectingAttributes.add(element.getName());
			}
		}

	}

	// True if the attribute was marked as tree effecting in the relation
	// definition.
	public boolean isTreeEffectingAttribute(String attribute) {
		return treeEffectingAttributes.contains(attribute);
	}

	protected String getFromClass() {
		return relationDef.getFromClass();
	}

	protected String getFromRole() {
		return relationDef.getFromRole();
	}

	protected String getToRole() {
		return relationDef.getToRole();
	}

	protected String getToClass() {
		return relationDef.getToClass();
	}

	protected String getRelationType() {
		return relationDef.getRelationType();
	}

	protected MOIDList getChildren(MOID topMoid) {
		MOIDList retval = new MOIDList();

		try {
			// Looks up the MOIDs held in the to role, of the to class, that are related to topMoid
			// in the from role.
			RelationResult[] results = managedResource.getRelationDB()
					.getReferencedMBeans(getRelationType(), getFromRole(), topMoid, getToRole(), getToClass());
			// A null or empty result leaves the list empty.
			if (results != null && results.length > 0) {
				for (int i = 0; i < results.length; i++) {
					retval.add(results[i].getMOID());
				}
			}
		} catch (RelationNotFoundException rnfEx) {
			// A missing relation is logged rather than thrown, and the caller gets an empty list.
			cat.error("Error when trying to load MOIDs!", rnfEx);
		}

		return retval;
	}

	protected void createRelation(MOID parent, MOID child) throws DBErrorException, InvalidRelationIdException {

		// Role order matters: index 0 is the from role holding the parent, and index 1 is the to
		// role holding the child.
		Role[] roleArray = new Role[2];
		roleArray[0] = new Role(getFromRole(), parent);
		roleArray[1] = new Role(getToRole(), child);

		managedResource.getRelationDB()
				.addRelation(new Relation(createRelationId(parent, child), getRelationType(), roleArray));

	}

	protected void deleteRelation(MOID parent, MOID child) throws MBeanException, RelationException {

		try {
			// Only a missing relation is swallowed here. Other RelationException and
			// MBeanException errors reach the caller.
			getManagedResource().getRelationDB().removeRelation(createRelationId(parent, child));
		} catch (RelationNotFoundException rnfEx) {
			cat.error("Error when trying to delete Relation!", rnfEx);
		}
	}

	/**
	 * Joins the parent object id, the child object id and the parent resource id with no
	 * separator. For example, ids "12", "3" and "R" give "123R".
	 */
	protected String createRelationId(MOID parent, MOID child) {
		StringBuilder relIdBuff = new StringBuilder();
		relIdBuff.setLength(0);
		relIdBuff.append(parent.getObjectId().getId());
		relIdBuff.append(child.getObjectId().getId());
		relIdBuff.append(parent.getResourceId().getId());

		return relIdBuff.toString();
	}

	protected RID getRID() {
		return getManagedResource().getRID();
	}

	protected RelationServiceDB getRelationDB() {
		return getManagedResource().getRelationDB();
	}

}
