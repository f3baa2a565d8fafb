package no.dravivio.mgt.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.OID;

import org.apache.commons.collections.CollectionUtils;

/**
 * This class can be used as a simple loader that takes two object classes and uses relations between instances
 * of the two classes to load objects.
 * For every instance of the parentClass there must be a relation to an instance of the childClass.
 * The childClass instances can either be instantiated from the loader class or loaded from the resource.
 * The loading of the childClass is decided by the strategy, which can be either
 * STRATEGY_STATIC (for the first strategy) or STRATEGY_INDEX (for the second strategy).
 *
 */
public class GenericSimpleLoader extends Loader implements Cloneable
{
	private String childrenClass = null;
	private static final int STRATEGY_STATIC = 1;
	private static final int STRATEGY_INDEX = 2;
	private int strategy = STRATEGY_STATIC;
	
	private static Logger log = Logger.getLogger();

    public GenericSimpleLoader() {
    }
	public GenericSimpleLoader(final String mainClass, final String childrenClass, final String strategy)
	{
	    setMainClass(mainClass);
	    setChildrenClass(childrenClass);
		// A null strategy keeps the default STRATEGY_STATIC; any text other than "static" or
		// "index" (any case) throws.
		if (strategy != null) {
		    int iStrategy;
			if (strategy.equalsIgnoreCase("static")) {
			    iStrategy = STRATEGY_STATIC;
			}
			else if (strategy.equalsIgnoreCase("index")) {
			    iStrategy = STRATEGY_INDEX;
			}
			else {
				throw new EnvironmentException("Unknown generic loader strategy");
			}
			setStrategy(iStrategy);
		}
		// Registers the single-class pattern always; the two-element patterns only when a children
		// class is given.
		registerPattern(mainClass);
		if (childrenClass != null) {
			// this should handle queries like this: "from p in parentClass traverse p.isParentOf() select c"
			registerPattern(mainClass, childrenClass);
			// this should handle queries like this: "from c in childrenClass traverse c.isChildOf() select p"
			registerPattern(childrenClass, mainClass);
			// this should handle queries like this: "from p in parentClass traverse * select p"
			registerPattern(mainClass, null);
		}
	}
	public MOIDList queryMBeans(final QueryPath query) {
		MOIDList moidList = null;

		// check query path
		QueryPathElement[] path = query.getQueryPathElements();
		// Only one- and two-element paths are handled, matching the patterns the constructor
		// registers; longer paths throw.
		switch(path.length) {
		case 1:
			// this should be from and to the same class on the form "from p in parentClass traverse * select p"
			moidList = queryMBeanInstances(query);
			break;
		case 2:
			// if strategy is STRATEGY_STATIC we should not have stored the MBeans previous
			// if strategy is STRATEGY_INDEX we should avoid finding objects from the database every time we query MBeans?
			// how should we think????????
			moidList = queryMBeanRelations(query);
			break;
		default:
			throw new IllegalArgumentException();
		}
		return moidList;
	}

	private MOIDList queryMBeanRelations(final QueryPath query) {
		QueryPathElement[] path = query.getQueryPathElements();
		QueryPathElement from = path[0];
		MOIDList result = new MOIDList();
		MOID fromMoid = from.getElementMOID();
		// construct query
		AttributeList where = new AttributeList();
		switch (strategy) {
		case STRATEGY_STATIC:
			// Builds one child MOID from the children class name: the text after the last '.'
			// lowercased, e.g. "a.b.Port" gives instance id "port". A name with no '.' is used
			// whole, lowercased.
			MOID moid = new MOID(childrenClass, childrenClass.substring(childrenClass.lastIndexOf('.') + 1).toLowerCase(), resource.getRID());
			result.add(moid);
			break;
		case STRATEGY_INDEX:
			// The parent's index part is passed as the "filter" only when non-empty; otherwise
			// every instance of the children class on the resource is listed.
			String parentIndex = MOIDUtil.getIndexPart(fromMoid);
			if ((parentIndex != null) && (parentIndex.length() > 0)) {
				where.add("filter", parentIndex);
			}
			queryResource(childrenClass, result, where);
			break;
		}
		// load or create the MBeans
		Collection created = updateDB(query, result);
		// create relations for any created child
		Iterator iter = created.iterator();
		MOID moid;
		while (iter.hasNext()) {
			moid = (MOID)iter.next();
			try {
				// A failed relation is logged and skipped so the rest of the created children
				// still get theirs.
				addRelation(fromMoid, moid);
			}
			catch (Exception e) {
				log.error("Failed creating relation between " + fromMoid + " to " + moid, e);
			}
		}
		return result;
	}

	private Collection updateDB(QueryPath query, MOIDList result) {
		MOIDList existing = defaultDBQuery(query);
		// create the difference between the respons and the existing objects in the DB
		Collection toCreate = CollectionUtils.subtract(result, existing);
		Collection toDelete = CollectionUtils.subtract(existing, result);
		// delete all objects that do not exist anymore
		Iterator iter = toDelete.iterator();
		MOID moid;
		while (iter.hasNext()) {
			moid = (MOID) iter.next();
			deleteFromDB(moid);
		}
		// store all new objects
		Collection created = new ArrayList();
		Iterator iter2 = toCreate.iterator();
		while (iter2.hasNext()) {
			moid = (MOID) iter2.next();
			try {
				// A null return means the MOID already existed, so it is not reported as created;
				// a create failure is logged and the loop goes on.
				MOID createdMoid = createInDBIfNotExists(moid);
				if (createdMoid != null) {
					created.add(createdMoid);
				}
			} 
			catch (MBeanException me) {
				log.error("Failed creating " + moid, me);
			}
		}
		return created;
	}
	/**
	 * Collects the MOIDs of the instances of a class on the resource
	 * @param classname the resource class to find instance of
	 * @param result the list to add the MOIDs to, or null to use a new list
	 * @param where the filter passed to the resource
	 * @return the list containing the found MOIDs
	 */
	private MOIDList queryResource(final String classname, MOIDList result, final AttributeList where) {
		if (result == null) {
			result = new MOIDList();
		}
		// Instances are read from the resource in batches of ten; each entry must be an
		// AttributeList with the MOID under "Id". A null iterator gives an empty result.
		AxxIterator iterator = resource.getIterator(classname, null, where, null);
		// do we have an iterator?
		if (iterator != null) {
			// loop over the content to get the Ids
			while (iterator.hasNext()) {
				// get a batch of 10
				Object[] array = iterator.next_n(10);
				// add all MOIDs from the batch
				for (int i = 0; i < array.length; i++) {
					AttributeList list = (AttributeList)array[i];
					MOID moid = (MOID)list.getValue("Id");
					result.add(moid);
				}
			}
		}
		return result;
	}
	private MOIDList queryMBeanInstances(final QueryPath query) {
		// get the queried MOID
		QueryPathElement pattern = query.getQueryPathElements()[0];
		MOID moidPattern = pattern.getElementMOID();
		String classname = moidPattern.getClassname();
		// class MUST be provided
		if (classname == null) {
			throw new IllegalArgumentException("Cannot handle queries with no classname in synch loaders: " + pattern);
		}
		OID oid = moidPattern.getObjectId();
		AttributeList where = null;
		MOIDList result = new MOIDList();
		// check if we have an index
		if ((oid != null) && (oid.getId() != null) && (oid.getId().length() > 0)) {
			// make sure the MOID is represent
			if (resource.exists(moidPattern)) {
				result.add(moidPattern);
			}
		}
		else {
			// we don't have an index so go find a list of instances
			result = queryResource(classname, null, where);
		}
		// this method must be called as loaded Mos will not be unloaded
		updateDB(query, result);
		return result;
	}
	/**
	 * Set the children class
	 * @param childrenClass
	 */
	public void setChildrenClass(final String childrenClass) {
		this.childrenClass = childrenClass;
	}
	/**
	 * No implementation in GenericSimpleLoader
	 * @param mainClass
	 */
	public void setMainClass(final String mainClass) {
	}
	/**
	 * Set the loader strategy
	 * @param strategy
	 */
	public void setStrategy(final int strategy) {
		this.strategy = strategy;
	}
}
