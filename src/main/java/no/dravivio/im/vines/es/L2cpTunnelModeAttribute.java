/*
 * Reads the L2cpTunnellingMode attribute of the Switch MO on the same resource as the requesting
 * moid. It returns that value as a CONTROL_PROT_TUNNELING_MODE enum, or an NAEnum value when the
 * attribute is null. An MBeanException becomes an EnvironmentException.
 */
package no.dravivio.im.vines.es;

import no.dravivio.common.config.ContId;
import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

public class L2cpTunnelModeAttribute extends AbstractCustomImplementation implements CustomAttributeGetter
{

	@Override
    public Object getAttribute(MOID moid, String attributeName, AttributeList requiredAttributes, MBeanContext context)
	{
		// Container id of the resource's constraint repository; both returned enums are bound to
		// it.
		ContId contId = new ContId(context.getResource().getConstraintRepository().getId().getId());
		try
		{
			ManagementServer server = context.getManagementServer();
			
			MOID switchQuery = new MOID("no.dravivio.im.vines.bridge.Switch", "176", moid
					.getResourceId());
			MOIDList moidList = server.queryMBeans(switchQuery);
			MOID switchMoid = MOID.NULL;
			// Zero or several matches both lead to creating a Switch from the query MOID; only
			// exactly one match is reused.
			if (moidList.size() != 1)
			{
				switchMoid = server.create(switchQuery, null, null);
			}
			else
			{
				switchMoid = moidList.get(0);
			}
			AxxEnum l2cpTunnelMode = (AxxEnum) server.getAttribute(switchMoid, "L2cpTunnellingMode");
			if (l2cpTunnelMode != null) 
			{
				return new AxxEnum(l2cpTunnelMode.value(), "CONTROL_PROT_TUNNELING_MODE", contId);
			}
			else
			{
				return new AxxEnum("NAEnum", contId);
			}
		} catch (MBeanException e)
		{
			throw new EnvironmentException("Could not fetch L2CP Tunnel mode");
		}
	}

	public String[] getRequiredAttributes() {
		// The value comes from the Switch MO, not from requiredAttributes, so no attributes are
		// requested.
		return null;
	}
}
