/*
 * Static per-resource cache of DCCs that can serve as Dcc_b targets, keyed by RID and split into
 * two lists by index suffix. refresh rebuilds both lists for one resource from its ManagementDCC
 * objects. Transparency.buildEnumItems and the transparency row provider call it before the lists
 * are read through the two getters.
 */
package no.dravivio.im.vines.dcn;

import java.util.ArrayList;
import java.util.HashMap;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.RID;

public class TransparencyCache {

	private static HashMap DCC_R_MAP = new HashMap(); //holding ArrayLists of Object[] of {index:String, DCC:MOID}
	/**
	 * Same layout as DCC_R_MAP, holding the entries whose index does not end in ".1".
	 */
	private static HashMap DCC_M_MAP = new HashMap();

	public static ArrayList getDccREntries(RID rid) {
		// Returns null for a RID that has never been refreshed.
		return (ArrayList) DCC_R_MAP.get(rid);
	}

	public static ArrayList getDccMEntries(RID rid) {
		return (ArrayList) DCC_M_MAP.get(rid);
	}

	public static synchronized void refresh(ManagedResource resource) {
		DCC_R_MAP.remove(resource.getRID());
		DCC_M_MAP.remove(resource.getRID());
		ArrayList dcc_r_holder = new ArrayList();
		ArrayList dcc_m_holder = new ArrayList();

		AxxIterator iter =
			resource.getIterator(
				"no.dravivio.im.vines.dcn.ManagementDCC",
				null,
				null,
				new String[] { "DccMode" });
		while (iter.hasNext()) {
			Object[] batch = iter.next_n(25);
			for (int i = 0; i < batch.length; i++) {
				MoAttributeList next = (MoAttributeList) batch[i];
				boolean include = false;
				Attribute mode = next.getAttribute("DccMode");
				if (mode != null) {
					int modeVal = ((Integer) mode.getValue()).intValue();
					// Only DccMode 1 qualifies; a DCC with no DccMode attribute is left out.
					include = modeVal == 1;
				}
				if (include) {
					MOID next_moid = next.getMOID();
					String next_idx = MOIDUtil.getIndexPart(next_moid);
					Object[] next_entry = new Object[2];
					next_entry[0] = next_idx;
					next_entry[1] =
						new MOID(
							"no.dravivio.im.vines.sdh.DCC",
							"40:" + next_idx,
							next_moid.getResourceId());
					// E.g. index "3.1" goes to the R list as {"3.1", DCC "40:3.1"}, while "3.2"
					// goes to the M list.
					if (next_idx.endsWith(".1")) {
						dcc_r_holder.add(next_entry);
					} else {
						dcc_m_holder.add(next_entry);
					}
				}
			}
		}

		// A list is stored even when no DCC qualifies, so a refreshed RID returns an empty list
		// rather than null.
		DCC_R_MAP.put(resource.getRID(), dcc_r_holder);
		DCC_M_MAP.put(resource.getRID(), dcc_m_holder);
	}
}
