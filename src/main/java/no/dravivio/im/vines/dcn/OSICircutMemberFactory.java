/*
 * Builds a MOID-keyed choice list of OSI circuit numbers for one managed resource. It reads
 * BroadcastCircuit objects in batches of five and takes one circuit number from each batch,
 * pairing it with a ManagementPortInterface MOID. It then reads PtPCircuit objects in batches of
 * 25 and pairs each circuit number with a DCC MOID derived from that circuit's interface name.
 * Both MOIDs use the resource's RID, and the filled constraint is what the method returns.
 */
package no.dravivio.im.vines.dcn;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.constrfac.ResourceConstraintFactory;

public class OSICircutMemberFactory extends ResourceConstraintFactory {
	private static final Logger log = Logger.getLogger();
	private static final String ATT_OSICIRCUITNUMBER = "OsiCircuitNumber";
	private static final String ATT_INTERFACENAME = "InterfaceName";
	

	public AxxValueConstraint createConstraint(
		ManagedResource resource,
		ConstraintRepository repository) {

		//Return BroadcastCircuit.OsiCircuitNumber
		AxxMOIDEnumConstraint items =
			new AxxMOIDEnumConstraint("OSI_CIRCUT_MEMBER_FACTORY");

		//add the first BroadcastCircuit of each batch
		AxxIterator iterBroadcast =
			resource.getIterator("no.dravivio.im.vines.dcn.BroadcastCircuit",
				null,
				null,
				new String[] { ATT_OSICIRCUITNUMBER });
		while (iterBroadcast.hasNext()) {
			// Only element 0 of each batch is used, so if next_n returns batches of 5, 5 and 2,
			// three broadcast values are added.
			Object[] batch = iterBroadcast.next_n(5);
			if (batch.length > 0) {
				MoAttributeList next = (MoAttributeList) batch[0];
				// Every broadcast value maps to a MOID with the same fixed object id on this
				// resource; only the circuit number key differs.
				MOID mgtPortMoid =
					new MOID(
						"no.dravivio.im.vines.dcn.ManagementPortInterface",
						"dummy_oid",
						resource.getRID());
				items.addValue(
					next.getValue(ATT_OSICIRCUITNUMBER).toString(),
					mgtPortMoid,
					"");
			}
		}

		//add the PtP circuits, each pointing at its DCC
		AxxIterator iterPtp =
			resource.getIterator("no.dravivio.im.vines.dcn.PtPCircuit",
				null,
				null,
				new String[] { ATT_OSICIRCUITNUMBER, ATT_INTERFACENAME });
		while (iterPtp.hasNext()) {
			Object[] batch = iterPtp.next_n(25);
			// An empty batch adds an entry whose key and label are both "Not Applicable".
			if (batch.length == 0) {
				items.addValue("Not Applicable", "Not Applicable", "");
			}

			for (int i = 0; i < batch.length; i++) {
				MoAttributeList next = (MoAttributeList) batch[i];
				Integer osiCirc = (Integer) next.getValue(ATT_OSICIRCUITNUMBER);
				String ifName = (String) next.getValue(ATT_INTERFACENAME);

				// A circuit without an interface name is logged and left out of the list.
				if (ifName == null) {
					log.error("No ifname found for circuit:'"
						+ osiCirc
						+ "'");
				} else {
					// The index keeps the interface name from its first colon onward and prefixes
					// it with "40", e.g. "if:3.1" gives "40:3.1".
					String idx =
						"40" + ifName.substring(ifName.indexOf(':'));
					MOID dcc =
						new MOID(
							"no.dravivio.im.vines.sdh.DCC",
							idx,
							resource.getRID());
					items.addValue(osiCirc.toString(), dcc, "");
				}

			}
		}

		return items;
	}

}
