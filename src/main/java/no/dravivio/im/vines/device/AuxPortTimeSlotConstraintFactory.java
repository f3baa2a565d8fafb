/*
 * Builds a MOID enum constraint whose choices come from SDHPort instances, with a default entry
 * 0.0 labelled "not used". getQueryFilter narrows which ports are queried.
 */
package no.dravivio.im.vines.device;

import no.dravivio.common.expr.IWhere;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.vines.constrfac.AxxMOIDEnumConstraintFactory;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.query.avlf.AVLFExpression;

public class AuxPortTimeSlotConstraintFactory
extends AxxMOIDEnumConstraintFactory
{

	public AuxPortTimeSlotConstraintFactory()
	{
		addParameterValue("QueryClass", "no.dravivio.im.vines.sdh.SDHPort");
		addParameterValue("DefaultValue", "0.0");
		addParameterValue("DefaultLabel", "not used");
	}
	
	/**
	 * Returns a filter to use while querying.
	 * @return filter excluding ports with SdhRate 6
	 */
	protected IWhere getQueryFilter()
	{
		AVLFExpression not_unprov = new AVLFExpression(1);
		// Ports whose SdhRate equals enum value 6 are left out of the choices; every other port
		// stays.
		not_unprov.addNotEquals("SdhRate", new AxxEnum(6));

		ManagedResourceWhere where = new ManagedResourceWhere();
		where.addAVLFExpression(not_unprov);
		
		return where;
	}

}
