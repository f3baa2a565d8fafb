/*
 * Before the default batch preparation runs, the Cir and Eir values in each row's attribute list
 * are replaced with the plain Integer held by their InformationRate. Entries that are not
 * AttributeList instances pass through unchanged.
 */
package no.dravivio.im.vines.es;

import java.util.ArrayList;
import java.util.Iterator;

import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.xmlrpc.AxxRpcMapper;
import no.dravivio.il.xmlrpc.strategy.DefaultAddRowStrategy;
import no.dravivio.im.tech.es.InformationRate;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

public class BandwidthProfileAddRowStrategy extends DefaultAddRowStrategy {

	@Override
	protected void prepareBatchOperation(ArrayList holder, XmlBatch xmlBatch,
			MOID tableMoid, ArrayList attLists, String rowClassname,
			AxxRpcMapper rpcMapper) {
		Iterator iter = attLists.iterator();
		while (iter.hasNext()) {
			Object nextPrm = iter.next();
			if (nextPrm instanceof AttributeList) {
				AttributeList next = (AttributeList) nextPrm;
				// The lists are changed in place, so the superclass call below sees the converted
				// values.
				transformInforamtionRate(next,"Cir");
				transformInforamtionRate(next,"Eir");
			}
		}
		super.prepareBatchOperation(holder, xmlBatch, tableMoid, attLists,
				rowClassname, rpcMapper);
	}

	/**
	 * The attribute is removed and then added again, so it is always present afterwards. A missing
	 * or non-InformationRate value becomes 0; for example, a list without Eir is sent with Eir 0.
	 */
	private void transformInforamtionRate(AttributeList next, String att) {
		Attribute ir_att = next.removeAttribute(att);
		Integer new_val = new Integer(0);
		if (ir_att != null 
				&& ir_att.getValue() instanceof InformationRate) {
			new_val = ((InformationRate)ir_att.getValue()).getValue();
		}
		next.add(att,new_val);
	}
	
}
