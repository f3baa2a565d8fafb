/*
 * Turns T0 and T4 switch commands, written as string enums, into a switch operation on this bean.
 * The command id is split into a source index and a status. Then t0SwitchCmd or t4SwitchCmd is
 * invoked with the status and the MOID of the chosen T0SyncSource or T4SyncSource.
 */
package no.dravivio.im.vines.device;

import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;

public class Sync extends DefaultDynamicMBean {

	private static final int T0_CONST = 1;
	private static final int T4_CONST = 2;
	
	public Sync(MBeanInfo oInfo) {
		super(oInfo);
	}

	public void setT0SwitchCommand(AxxStringEnum value ) {
		invokeSwitch(value,T0_CONST);
	}
	
	public void setT4SwitchCommand(AxxStringEnum value ) {
		invokeSwitch(value,T4_CONST);
   	}	

	
   	private void invokeSwitch(AxxStringEnum value, int type) {
   		// Any type other than T0_CONST selects the T4 class and prefix.
   		String className = (type == T0_CONST) ? "no.dravivio.im.vines.device.T0SyncSource" : "no.dravivio.im.vines.device.T4SyncSource";
   		String attrPrefix = (type == T0_CONST) ? "t0" : "t4"; 
	    
		// Command id: first char is the source index, third char the status
		String cmdId = value.value();
		AttributeList params = new AttributeList();
		// "noc" sends nothing.
		if(!cmdId.equals("noc")){
		   	String sourceId = cmdId.substring(0,1);
		   	String statusId = cmdId.substring(2,3);
		   	   
		   	// Example: an id whose first character is 3 and third is 0 targets index:3 with status
		   	// 1. Ids shorter than three characters or with a non-digit status throw.
		   	int statusValue = (Integer.parseInt(statusId)+1);
		   	// The source MOID is built with a null resource id.
		   	MOID source = new MOID(className, "index:" + sourceId, null);
		   	params.add(new Attribute(attrPrefix+"SwitchStatus", new Integer(statusValue)));
		   	params.add(new Attribute(attrPrefix+"SwitchSource", source));
	   		resource.invoke(moid, attrPrefix+"SwitchCmd", params);
	    }	
	}

}
