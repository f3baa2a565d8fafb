/*
 * Rewrites each new UNI row before the default add-row batch is built. It removes the three
 * colour/priority mapping attributes, sets the ingress, egress and CoS profiles to the null MOID,
 * and replaces the chosen LANXPort with integer Slot and Port attributes.
 */
package no.dravivio.im.vines.es;

import java.util.ArrayList;
import java.util.Iterator;

import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.xmlrpc.AxxRpcMapper;
import no.dravivio.il.xmlrpc.strategy.DefaultAddRowStrategy;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;

public class UNIAddRowStrategy extends DefaultAddRowStrategy {

	protected void prepareBatchOperation(ArrayList holder, XmlBatch xmlBatch, MOID tableMoid, ArrayList attLists, String rowClassname, AxxRpcMapper rpcMapper) {
		// Drop the mapping attributes, reset the profiles to the NULL MOID
		// and replace the selected port by its slot and port index
		Iterator iter = attLists.iterator();
		while (iter.hasNext()) {
		    // Entries that are not AttributeList instances are left unchanged and still passed to
		    // the parent.
		    Object nextPrm = iter.next();
		    if (nextPrm instanceof AttributeList) {
			    AttributeList next = (AttributeList) nextPrm;
			    next.removeAttribute("IngressColourToPriorityMapping");
			    next.removeAttribute("EgressColourToPriorityMapping");
				next.removeAttribute("PriorityToColourMapping");
				next.set("IngressUniBandwidthProfile", MOID.NULL);
				next.set("EgressUniBandwidthProfile", MOID.NULL);
				next.set("UniCosProfile", MOID.NULL);
			    //Get the MOID of the selected "LANXPort"
			    AxxMOIDEnum selected_port = (AxxMOIDEnum)next.removeAttribute("LANXPort").getValue();
			    MOID port = (MOID)selected_port.getLabel();
				next.add("Slot", new Integer(MOIDUtil.parseIntIndexAt(port, 1)));
				next.add("Port", new Integer(MOIDUtil.parseIntIndexAt(port, 2)));
	        }
		}

		// Called after the loop so the parent builds the batch from the rewritten lists.
		super.prepareBatchOperation(holder, xmlBatch, tableMoid, attLists, rowClassname, rpcMapper);
	}

}
