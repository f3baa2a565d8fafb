package no.dravivio.im.vines.sdh;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 * Based on the MSPGroup attribute of the MSPHolder, this implementation tells whether an MSP
 * can be deleted ("delete"), added ("add") or neither ("none"). When there is no MSP yet, an
 * equipment protection group matching the port's index part rules out adding one.
 */
public class SDHPortMSPOperationStatus extends AbstractCustomImplementation implements CustomAttributeGetter {
	private static final String ATTR_MSPGROUP = "MsProtectionGroup";
	
	@Override
	public Object getAttribute(MOID moid, String attName, AttributeList reqAtts,
			MBeanContext context) {
		MOID mspgr = (MOID)reqAtts.getValue(ATTR_MSPGROUP);
		if(mspgr.isNull()){
			ManagedResourceWhere where = new ManagedResourceWhere();
			where.setIndexFilter(MOIDUtil.getIndexPart(moid,1,1));

			AxxIterator iter = context.getResource().getIterator("no.dravivio.im.vines.shelf.EquipmentProtectionGroup",null,where,new String[0]);
			// An equipment protection group already covering this index part blocks adding MSP.
			if(iter.hasNext()){
				return "none";
			}
			return "add";
		}
		else {
			return "delete";
		}

	}

	@Override
	public String[] getRequiredAttributes() {
		return new String[]{ATTR_MSPGROUP};
	}

}
