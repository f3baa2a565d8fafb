/*
 * Exposes a restart command attribute backed by operations on the device's Redundancy object.
 * Reading always returns command 0, in the simplex list when SystemOperMode is 2 and in the full
 * list otherwise. Writing a non-zero id invokes restartActive or restartStandby on the Redundancy
 * object over XML-RPC. The Redundancy MOID is built on first use and cached.
 */
package no.dravivio.im.vines.device;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;

public class Restart extends DefaultDynamicMBean {
	
	private static final String ENUM_COMMAND = "RESTART_AGG_COMMAND";
	private static final String ENUM_COMMAND_SIMPLEX = "RESTART_AGG_COMMAND_SIMPLEX";
	private static final String CMD_RESTART_ACTIVE = "restartActive";
	private static final String CMD_RESTART_STDBY = "restartStandby";
	private static final int CMD_ID_NO_COMMAND = 0;
	private static final int CMD_ID_RESTART_ACTIVE = 3;
	private static final int CMD_ID_RESTART_STDBY = 4;
	private static final String ATTR_SYS_MODE = "SystemOperMode";
	
	/**
	 * Transient cache, so after deserialization it is null and is rebuilt on the next call.
	 */
	private transient MOID _redMoid = null;
	
	public Restart(MBeanInfo info)
	{
		super(info);
	}

	public AxxEnum getCommand()
	{
		// A null mode falls through to the full command list.
		Integer sys_mode = (Integer)resourceGetAttribute(redundancyMoid(), ATTR_SYS_MODE);
		if (sys_mode != null) {
			switch (sys_mode.intValue()) {
				case 2:
					return new AxxEnum(CMD_ID_NO_COMMAND, ENUM_COMMAND_SIMPLEX, getContainerId());
				default: {}
			}
		}
		return new AxxEnum(CMD_ID_NO_COMMAND, ENUM_COMMAND, getContainerId());
	}

	public void setCommand(AxxEnum val)
	{
		int cmd_id = val.value();
		switch(cmd_id){
			// Id 0 is a no-op, so writing back the value getCommand returned triggers nothing.
			case CMD_ID_NO_COMMAND: break;
			default: executeCommand(val.value());
		}
	}
	
	private void executeCommand(int cmd_id){
		String cmd_name = "ERROR";
		switch(cmd_id){
			// Example: id 3 sends restartActive and id 4 sends restartStandby, both with an empty
			// parameter list.
			case CMD_ID_RESTART_ACTIVE : cmd_name = CMD_RESTART_ACTIVE; break;
			case CMD_ID_RESTART_STDBY : cmd_name = CMD_RESTART_STDBY; break;
		}
		AttributeList prms = new AttributeList();
		((XmlRpcResource)resource).invoke(redundancyMoid(), cmd_name, prms);
	}
	
	private MOID redundancyMoid(){
		if(_redMoid == null){
			// Fixed index "139" on this bean's own resource.
			_redMoid = new MOID ("no.dravivio.im.vines.device.Redundancy", "139", moid.getResourceId());
		}
		return _redMoid;
	}
}
