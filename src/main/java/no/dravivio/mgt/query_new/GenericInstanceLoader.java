/*
 * Synchronises the instances of one class between the managed resource and the container DB.
 * queryMBeans reads the instances from the resource, then reads the stored ones from the DB under
 * the same index filter. It deletes stored entries the comparison marks obsolete, creates the new
 * ones, and returns the resource's list. The index filter comes from the first query element's
 * CONTEXT_FILTER attribute or, failing that, from the index part of its element MOID. An optional
 * Features attribute names a feature whose state gates the resource read.
 */
package no.dravivio.mgt.query_new;

import java.util.Iterator;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.feature.Feature;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.TableUtil;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;

/**
 * GenericInstanceLoader.
 */
public class GenericInstanceLoader extends AbstractInstanceLoader {
	/**
	 * Name of the definition attribute that holds the feature key.
	 */
	protected static final String ATT_FEATURES = "Features";

	private String featureKey = null;

	/**
	 * isFeaturesOk compares the feature's enabled flag to this value. Since it is true, the
	 * feature must be enabled.
	 */
	private boolean featureState = true;

	public GenericInstanceLoader() {
	}

	public MOIDList queryMBeans(QueryPath qp) {
		// qp must be non-null, with a first element that carries an element MOID, or this line
		// throws.
		String cn = qp.getQueryPathElements()[0].getElementMOID().getClassname();
		MOIDList fromNE = readFromNE(cn, qp);
		MOIDList fromDB = readFromDB(cn, qp);
		removeObsoleteEntries(fromNE, fromDB);
		createNewEntries(fromNE, fromDB);
		return fromNE;
	}

	/**
	 * CONTEXT_FILTER wins over the element MOID. The method returns null when qp is null or
	 * neither source is present.
	 */
	protected IWhere createWhereStatement(QueryPath qp) {
		if (qp != null) {
			QueryPathElement qp0 = qp.getQueryPathElements()[0];

			if (qp0 != null) {
				AttributeList fltr = qp0.getAttributeList();
				if (fltr != null) {
					String cntx_filter = (String) fltr.getValue("CONTEXT_FILTER");
					if (cntx_filter != null) {
						ManagedResourceWhere where = new ManagedResourceWhere();
						where.setIndexFilter(cntx_filter);
						return where;
					}
				}
				if (qp0.getElementMOID() != null && qp0.getElementMOID().getObjectId() != null) {
					String cntx_filter = MOIDUtil.getIndexPart(qp0.getElementMOID());
					ManagedResourceWhere where = new ManagedResourceWhere();
					where.setIndexFilter(cntx_filter);
					return where;
				}
			}
		}

		return null;
	}

	protected boolean isFeaturesOk() {
		if (featureKey == null) {
			return true;
		}

		// A feature the resource does not know counts as not ok.
		Feature f = getManagedResource().getFeatures(false).getFeature(featureKey);
		if (f != null) {
			return (f.isEnabled() == featureState);
		}
		return false;
	}

	protected MOIDList readFromNE(String cn, QueryPath qp) {
		MOIDList rc = new MOIDList();
		if (isFeaturesOk()) {
			
			IWhere where = createWhereStatement(qp);
			
			QueryPathElement qp0 = qp.getQueryPathElements()[0];
			// A single, fully identified element is answered directly when it exists.
			
			  if (qp.getQueryPathElements().length == 1
		               && qp0.getElementMOID() != null 
			           && qp0.getElementMOID().getObjectId() != null) 
			  {
				MOID moid = qp0.getElementMOID();
				// If the single MOID does not exist, the method falls through to the general
				// iterator query.
				if (getManagedResource().exists(moid)) {
					rc.add(moid);
					return rc;
				}
			  }
			 
			// The context is null unless a subclass overrides getNeQueryContext.
			AxxIterator iter = getManagedResource().getIterator(cn, getNeQueryContext(), where, new String[] {});
			// A resource that has nothing for the query may give no iterator.
			if (iter != null) {
				while (iter.hasNext()) {
					// Reads in batches of up to 25, with each item expected to be a
					// MoAttributeList.
					Object[] next_n = iter.next_n(25);
					for (int i = 0; i < next_n.length; i++) {
						rc.add(((MoAttributeList) next_n[i]).getMOID());
					}
				}
				iter.close();
			}
		}
		return rc;
	}

	protected String getNeQueryContext() {
		return null;
	}

	protected MOIDList readFromDB(String cn, QueryPath qp) {
		MOIDList rc = new MOIDList();

		String moid_filter = null;
		if (qp != null) {
			ManagedResourceWhere where = (ManagedResourceWhere) createWhereStatement(qp);
			if (where != null) {
				moid_filter = where.getIndexFilter();
			}
		}

		// The search key carries the class and this resource's RID but no object id.
		MOID search = new MOID(cn, null, getRID());
		MOIDList result = getMBeanContainerDB().find(search, qp);
		if (moid_filter != null) {
			Iterator iter = result.iterator();
			while (iter.hasNext()) {
				MOID next = (MOID) iter.next();
				String idx = MOIDUtil.getIndexPart(next);
				// Matches the filter itself or entries below it, so filter "1.2" keeps "1.2.x" but
				// not "1.20"; entries without an index part are dropped.
				if (idx != null && (idx.equals(moid_filter) || idx.startsWith(moid_filter + "."))) {
					rc.add(next);
				}
			}
		} else {
			rc.addAll(result);
		}
		return rc;
	}

	protected void removeObsoleteEntries(MOIDList fromNE, MOIDList fromDB) {
		// Removal runs before creation, and both compare the DB array against the resource array.
		MOID[] to_remove = TableUtil.getObsoleteEntries(fromDB.toMOIDArray(), fromNE.toMOIDArray());
		for (int i = 0; i < to_remove.length; i++) {
			getMBeanContainerDB().delete(to_remove[i]);
		}
	}

	protected void createNewEntries(MOIDList fromNE, MOIDList fromDB) {
		MOID[] to_create = TableUtil.getNewEntries(fromDB.toMOIDArray(), fromNE.toMOIDArray());
		for (int i = 0; i < to_create.length; i++) {
			try {
				// Creation failures are ignored, and the returned list is still the resource's
				// list.
				getMBeanContainerDB().create(to_create[i]);
			} catch (InstanceAlreadyExistsException ex) {
			} catch (MBeanException mbe) {
			}
		}
	}

	protected void handleAttributesHook() {
		super.handleAttributesHook();

		try {
			// If the attribute is missing or the lookup throws, featureKey keeps its prior value.
			// That value is null at first, which turns the feature check off.
			featureKey = (String) getAttributes().getValue(ATT_FEATURES);
		} catch (Exception ex) {
			// no feature
		}
	}

}
