/*
 * Builds the selectable list of RMON sources, headed by a "0.0" placeholder entry. Each LANXPort
 * object on the resource becomes an entry unless its index also belongs to an object of the class
 * named by the ReduceByClass parameter. The excluded indexes are collected first, so that the
 * LANXPort pass can filter against them. Both passes read their iterators in batches of 25.
 */
package no.dravivio.im.vines.ethernet;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.constrfac.ResourceConstraintFactory;

public class RMONSourceConstraintFactory extends ResourceConstraintFactory {

	// Parameter providing list of entries to withdraw
	//
	private static final String PARAM_REDUCEBY = "ReduceByClass";

	/*
	 * (non-Javadoc)
	 * 
	 * @see no.dravivio.mgt.constrfac.ConstraintFactory#createConstraint(no.dravivio.mgt.ManagedResource,
	 * no.dravivio.common.val.ConstraintRepository)
	 */
	public AxxValueConstraint createConstraint(ManagedResource resource,
			ConstraintRepository repository) {

		// Instantiate the returned value up here so we can pou directly into it.
		//
		AxxMOIDEnumConstraint items = new AxxMOIDEnumConstraint(getConstraintId());

		// Empty
		//
		items.addValue("0.0", "<select source>", "<select source>");

		// When the parameter is unset, reduceByHolder stays empty and every LANXPort is listed.
		String reduceByClass = getParameterValue(PARAM_REDUCEBY);
		List<String> reduceByHolder = new ArrayList<String>();
		if (reduceByClass != null) {
			AxxIterator reduceby_iter = resource.getIterator(reduceByClass, null,
					null, new String[0]);
			while (reduceby_iter.hasNext()) {
				Object[] next_n = reduceby_iter.next_n(25);
				for (int i = 0; i < next_n.length; i++) {
					MoAttributeList next = (MoAttributeList) next_n[i];
					MOID next_moid = next.getMOID();
					// Only the index string from MOIDUtil.getIndexPart is kept, so exclusion
					// matches by index alone and not by class; a reduce object with index "3.1"
					// hides the LANXPort whose index is also "3.1".
					String next_idx = MOIDUtil.getIndexPart(next_moid);
					reduceByHolder.add(next_idx);
				}
			}
		}

		AxxIterator lanx_iter = resource.getIterator(
				"no.dravivio.im.vines.ethernet.LANXPort", null, null, new String[0]);
		// The chain holds a single LANXPort iterator; any source added to it would pass through
		// the same exclusion check.
		ChainedAxxIterator iter = new ChainedAxxIterator();
		iter.add(lanx_iter);
		// TODO: Maybe add support for more types
		// but try to keep it simply, link CES?
		while (iter.hasNext()) {
			Object[] next_n = iter.next_n(25);
			for (int i = 0; i < next_n.length; i++) {
				MoAttributeList next = (MoAttributeList) next_n[i];
				MOID next_moid = next.getMOID();
				String next_idx = MOIDUtil.getIndexPart(next_moid);

				// List.contains scans linearly, so the cost grows with the number of ports times
				// the number of excluded indexes.
				if (!reduceByHolder.contains(next_idx)) {
					items.addValue(next_idx, next_moid, "");
				}

			}
		}

		// Even when there are no ports, the result holds the placeholder entry.
		return items;
	}

}
