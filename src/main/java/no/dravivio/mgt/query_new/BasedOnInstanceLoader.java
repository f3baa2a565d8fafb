/*
 * Builds instances from the instances of another class. It queries the base class with a shortened
 * query through GenericInstanceLoader.readFromNE, then has the subclass expand each base MOID into
 * generated MOIDs. The combined list is filtered by the original query's index filter. Shortening
 * cuts both the context filter and the element MOID index to at most getMaximumIndexCount parts,
 * so the base query works on base-length indexes.
 */
package no.dravivio.mgt.query_new;

import java.util.Iterator;

import no.dravivio.common.expr.IWhere;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;

/**
 * BasedOnInstanceLoader extends GenericInstanceLoader
 */
public abstract class BasedOnInstanceLoader extends GenericInstanceLoader {

	public BasedOnInstanceLoader() {
	}

	protected MOIDList readFromNE(String cn, QueryPath qp) {
		MOIDList generated = new MOIDList();

		QueryPath based_on = createBasedOnQuery(qp);
		// The base class name replaces cn. The original qp, not the edited one, drives the final
		// filter.
		MOIDList based_on_list = super.readFromNE(getBasedOnClass(), based_on);

		Iterator iter = based_on_list.iterator();
		while (iter.hasNext()) {
			MOID next = (MOID) iter.next();
			MOIDList next_set = generateInstances(next);
			// A base instance for which the subclass returns null adds nothing.
			if (next_set != null) {
				generated.add(next_set);
			}
		}

		// limit the list on context filter
		return applyFilter(generated, qp);
	}

	protected abstract String getBasedOnClass();

	protected abstract int getMaximumIndexCount();

	protected abstract MOIDList generateInstances(MOID base);

	private QueryPath createBasedOnQuery(QueryPath orig) {
		// Stays null when orig is null, and the base query then runs without a query.
		QueryPath edited = null;
		if (orig != null) {
			edited = (QueryPath) orig.clone();
			QueryPathElement qp0 = edited.getQueryPathElements()[0];
			if (qp0 != null) {
				AttributeList fltr = qp0.getAttributeList();
				if (fltr != null) {
					String cntx_filter = (String) fltr.getValue("CONTEXT_FILTER");
					if (cntx_filter != null) {
						String[] split = cntx_filter.split("\\.");
						// Only filters longer than the maximum are cut. With a maximum of 2,
						// "1.4.7" becomes "1.4", while "1.4" is left unchanged.
						if (split.length > getMaximumIndexCount()) {
							String edited_cntx_filter = assembleIndexString(split);
							fltr.set("CONTEXT_FILTER", edited_cntx_filter);
						}
					}
				}
				if (qp0.getElementMOID() != null && qp0.getElementMOID().getObjectId() != null) {
					MOID qmoid = qp0.getElementMOID();
					String qmoid_idx = MOIDUtil.getIndexPart(qmoid);
					String[] split = qmoid_idx.split("\\.");
					if (split.length > getMaximumIndexCount()) {
						String edited_qmoid_idx = assembleIndexString(split);
						// Rebuilds the MOID as base oid + ":" + shortened index, keeping the class
						// name and resource id.
						String edited_qmoid_oid = MOIDUtil.getBaseOid(qmoid) + ":" + edited_qmoid_idx;
						MOID edited_qmoid = new MOID(qmoid.getClassname(), edited_qmoid_oid, qmoid.getResourceId());
						qp0.setElementMOID(edited_qmoid);
					}
				}
			}
		}
		return edited;
	}

	/**
	 * Joins the first getMaximumIndexCount parts with dots. For example, ["1","4","7"] with a
	 * maximum of 2 gives "1.4". The callers pass only arrays longer than that count.
	 */
	private String assembleIndexString(String[] idxs) {
		String idx_str = "";
		for (int i = 0; i < getMaximumIndexCount(); i++) {
			idx_str += idxs[i];
			if (i < getMaximumIndexCount() - 1) {
				idx_str += ".";
			}
		}
		return idx_str;
	}

	/**
	 * Keeps the instances whose index equals the query's index filter or lies
	 * below it; without a filter the list is returned unchanged.
	 */
	private MOIDList applyFilter(MOIDList in, QueryPath qp) {
		// this MOIDList is a return value
		MOIDList rc = new MOIDList();

		IWhere where = createWhereStatement(qp);
		if (where == null) {
			return in;
		}

		String filter = ((ManagedResourceWhere) where).getIndexFilter();
		if (filter == null) {
			return in;
		}

		Iterator iter = in.iterator();
		while (iter.hasNext()) {
			MOID next = (MOID) iter.next();
			String idx = MOIDUtil.getIndexPart(next);
			// The two inner tests cannot both hold, so each MOID is added at most once. With
			// filter "1.2", "1.2" and "1.2.5" are kept, but "1.20" is not.
			if (idx.startsWith(filter)) {
				if (idx.equals(filter)) {
					rc.add(next);
				}
				if (idx.startsWith(filter + ".")) {
					rc.add(next);
				}
			}
		}
		return rc;
	}
}
