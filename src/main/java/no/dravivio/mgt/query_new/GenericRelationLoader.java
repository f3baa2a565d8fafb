package no.dravivio.mgt.query_new;

import java.util.Iterator;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;

/**
 * GenericRelationLoader. For each instance of the from class in the query, the instances of the
 * to class under it (those whose index starts with its index) are read from the network element
 * through a query with a context filter, which the to class's instance loader serves; relations
 * missing for them are created, and the related instances are returned.
 */
public class GenericRelationLoader extends AbstractRelationLoader {

	protected static final String CONTEXT_FILTER = "CONTEXT_FILTER";

	public GenericRelationLoader() {
	}

	public MOIDList queryMBeans(QueryPath qp) {
		MOIDList result = new MOIDList();
		// Only the first element is used. A complete MOID names the single from instance;
		// otherwise all instances of its class under this RID are queried.
		MOID first = qp.getQueryPathElements()[0].getElementMOID();
		MOIDList fromInstances;
		if (first.isComplete()) {
			fromInstances = new MOIDList();
			fromInstances.add(first);
		} else {
			fromInstances = managedResource.queryMBeans(new MOID(first.getClassname(), null, getRID()));
		}
		for (Iterator iter = fromInstances.iterator(); iter.hasNext();) {
			MOID fci = (MOID) iter.next();
			if (!validFromClassState(fci)) {
				continue;
			}
			// Each from instance gets a new element, because createContextFilter sets its
			// attribute list to that instance's index.
			QueryPathElement qpe = new QueryPathElement(null, null, null, new MOID(getToClass(), null, getRID()), null);
			createContextFilter(fci, qpe);
			MOIDList ne_instances = readFromNE(fci, new QueryPathElement[] { qpe });
			// Read after the network element, so this lists the relations as they stood before
			// this pass.
			MOIDList rel_instances = readFromDB(fci);
			createMissingRelations(fci, ne_instances, rel_instances);
			// Children are read again so that new relations are included. Nothing here removes
			// relations to instances the network element no longer reports.
			result.addAll(getChildren(fci));
		}
		return result;
	}

	/**
	 * Whether relations are to be made from this instance; all are by default.
	 */
	protected boolean validFromClassState(MOID fc) {
		return true;
	}

	/**
	 * Sets the CONTEXT_FILTER of the to class query to the index of the from instance.
	 */
	protected void createContextFilter(MOID fci, QueryPathElement qpe) {
		AttributeList filter = new AttributeList();
		filter.add(CONTEXT_FILTER, MOIDUtil.getIndexPart(fci));
		qpe.setAttributeList(filter);
	}

	/**
	 * The to class instances the network element has for the from instance.
	 */
	protected MOIDList readFromNE(MOID fci, QueryPathElement[] qp_elems) {
		return managedResource.queryMBeans(new QueryPath(qp_elems));
	}

	/**
	 * The instances the from instance is related to now.
	 */
	protected MOIDList readFromDB(MOID fci) {
		return getChildren(fci);
	}

	/**
	 * Relates the from instance to each network element instance it is not related to yet.
	 */
	protected void createMissingRelations(MOID fc, MOIDList ne_instances, MOIDList rel_instances) {
		for (Iterator iter = ne_instances.iterator(); iter.hasNext();) {
			MOID to = (MOID) iter.next();
			if (!rel_instances.contains(to)) {
				try {
					// A failed relation is logged, and the remaining instances are still tried.
					createRelation(fc, to);
				} catch (Exception e) {
					cat.error("Error when trying to create relation from " + fc + " to " + to, e);
				}
			}
		}
	}
}
