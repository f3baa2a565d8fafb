/*
 * Produces instances from fixed configuration instead of a resource read. Using the Singleton,
 * Index1 to Index5 and BaseOid attributes, it yields either one MOID with the base oid or one MOID
 * per index combination within the configured ranges. It then keeps the ones matching the query's
 * index filter. When the feature check fails, readFromNE returns an empty list. The queryMBeans
 * synchronisation inherited from GenericInstanceLoader still applies to the result.
 */
package no.dravivio.mgt.query_new;

import java.util.ArrayList;
import java.util.Iterator;

import no.dravivio.common.Logger;
import no.dravivio.common.expr.IWhere;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.query.QueryPath;

/**
 * ConstantInstanceLoader extends GenericInstanceLoader
 */
public class ConstantInstanceLoader extends GenericInstanceLoader {
	private static Logger log = Logger.getLogger();
	private boolean isSingleton = false;
	/**
	 * A start of -1 with an end of -2 makes that level's loop run zero times, so an unset level
	 * adds no index part.
	 */
	private int[] startIdx = { -1, -1, -1, -1, -1 };
	private int[] endIdx = { -2, -2, -2, -2, -2 };
	private String baseOid = "dummy";

	public ConstantInstanceLoader() {
	}

	protected void handleAttributesHook() {
		super.handleAttributesHook();
		String sngl = null;

		String idx1 = null;
		String idx2 = null;
		String idx3 = null;
		String idx4 = null;
		String idx5 = null;
		try {
			// Any exception below resets only the ranges. isSingleton, and baseOid if already
			// read, keep the values set before the failure.
			sngl = (String) getAttributes().getValue("Singleton");
			if (sngl != null && sngl.equals("true")) {
				isSingleton = true;
			}
			idx1 = (String) getAttributes().getValue("Index1");
			idx2 = (String) getAttributes().getValue("Index2");
			idx3 = (String) getAttributes().getValue("Index3");
			idx4 = (String) getAttributes().getValue("Index4");
			idx5 = (String) getAttributes().getValue("Index5");
			initRange(0, idx1);
			initRange(1, idx2);
			initRange(2, idx3);
			initRange(3, idx4);
			initRange(4, idx5);
			baseOid = (String) getAttributes().getValue("BaseOid");

		} catch (Exception ex) {
			log.warn("Error initing ConstantInstanceLoader", ex);
			startIdx = new int[] { -1, -1, -1, -1, -1 };
			endIdx = new int[] { -2, -2, -2, -2, -2 };
		}

	}

	private void initRange(int pos, String val) {
		if (val != null) {
			// Takes the number before the first dot as start and the number after the last dot as
			// end, so "1..8" gives 1 to 8. A value without a dot throws, which the hook catches.
			int start = Integer.parseInt(val.substring(0, val.indexOf(".")));
			int end = Integer.parseInt(val.substring(val.lastIndexOf(".") + 1));
			startIdx[pos] = start;
			endIdx[pos] = end;
		}
	}

	protected MOIDList readFromNE(String cn, QueryPath qp) {
		MOIDList rc = null;
		// A failed feature check leaves rc null, which becomes an empty list below.
		if (isFeaturesOk()) {
			rc = getAllInstances();

			IWhere where = createWhereStatement(qp);
			if (where != null) {
				rc = applyFilter(rc, where);
			}
		}
		if (rc == null) {
			rc = new MOIDList();
		}
		return rc;
	}

	private MOIDList applyFilter(MOIDList in, IWhere where) {
		MOIDList rc = new MOIDList();

		// The filter keeps exact index matches and indexes lying below it, as in the base-class
		// variant.
		String filter = ((ManagedResourceWhere) where).getIndexFilter();
		if (filter == null) {
			return in;
		}

		Iterator iter = in.iterator();
		while (iter.hasNext()) {
			MOID next = (MOID) iter.next();
			String idx = MOIDUtil.getIndexPart(next);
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

	protected MOIDList getAllInstances() {
		// A singleton ignores the index ranges and uses only the base oid.
		if (isSingleton) {
			MOIDList rc = new MOIDList();
			rc.add(new MOID(this.getClassName(), getBaseOid(), getRID()));
			return rc;
		}

		ArrayList oidIdxHolder = new ArrayList();
		StringBuffer bf = new StringBuffer();

		// bf holds the current index prefix. Each level notes its length before appending and
		// truncates back afterwards. An index is added only at the deepest level whose loop ran,
		// because each level's apply flag is cleared once the next level iterates. With Index1
		// "1..2" and Index2 "0..1", the output is "1.0", "1.1", "2.0" and "2.1". If Index1 is
		// unset, the result is empty whatever the other levels say.
		for (int i = startIdx[0]; i <= endIdx[0]; i++) {
			int posI = bf.length();
			bf.append(i);
			boolean applyI = true;

			for (int j = startIdx[1]; j <= endIdx[1]; j++) {
				applyI = false; // since there are more levels
				boolean applyJ = true;
				int posJ = bf.length();
				bf.append(".").append(j);

				for (int k = startIdx[2]; k <= endIdx[2]; k++) {
					applyJ = false;
					boolean applyK = true;
					int posK = bf.length();
					bf.append(".").append(k);

					for (int l = startIdx[3]; l <= endIdx[3]; l++) {
						applyK = false;
						boolean applyL = true;
						int posL = bf.length();
						bf.append(".").append(l);
						for (int m = startIdx[4]; m <= endIdx[4]; m++) {
							applyL = false;
							boolean applyM = true;
							int posM = bf.length();
							bf.append(".").append(m);

							if (applyM) {
								oidIdxHolder.add(bf.toString());
							}

							bf.setLength(posM);
						}
						if (applyL) {
							oidIdxHolder.add(bf.toString());
						}

						bf.setLength(posL);
					}
					if (applyK) {
						oidIdxHolder.add(bf.toString());
					}
					bf.setLength(posK);
				}
				if (applyJ) {
					oidIdxHolder.add(bf.toString());
				}
				bf.setLength(posJ);

			}

			if (applyI) {
				oidIdxHolder.add(bf.toString());
			}
			bf.setLength(posI);
		}

		MOIDList rc = new MOIDList();
		Iterator iter = oidIdxHolder.iterator();
		while (iter.hasNext()) {
			String next_idx = (String) iter.next();
			// The object id is the base oid, ":", and the generated index, for example base oid +
			// ":1.0".
			MOID m = new MOID(this.getClassName(), getBaseOid() + ":" + next_idx, getRID());
			rc.add(m);
		}
		return rc;
	}

	protected String getBaseOid() {
		return baseOid;
	}
}
