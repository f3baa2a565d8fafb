/*
 * Reads the software version for the SwType named by params[0] from the rows of the table MBean at
 * moid. The result is either the running version or the version in the other bank.
 */
package no.dravivio.im.mgttable.func;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.mgttable.ColumnFunction;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;

/**
 * This class provides a quicker way of collecting information from the 
 * SWPackage table.
 */
public class SWVersion implements ColumnFunction {

	public Object execute(ManagementServer server, MOID moid, Object value, String[] params, int row) throws Exception {
		
		Object version ="NA";
		AxxMBTableMBean table = (AxxMBTableMBean) MBeanProxy.createInstance(moid, server);
		MOID[] rows = table.getRows();
		
		for(int i = 0; i<rows.length; i++){
			MOID rowMoid = rows[i];
			// select proper SwType
			AxxEnum swType = (AxxEnum) server.getAttribute(rowMoid, "SwType");
			// No match stops the loop, so the last matching row wins. If no row matches, the
			// result stays "NA".
			if(swType.getLabel().equals(params[0])){
				// Any params[1] other than "active" counts as standby. If the operating bank is
				// bank1 it reads Bank2ics, if bank2 it reads Bank1ics, and any other bank leaves
				// the version unchanged.
				if(params[1].equals("active"))
					version = server.getAttribute(rowMoid, "SwVersion");
				else { // == standby
					AxxEnum bank = (AxxEnum) server.getAttribute(rowMoid, "OperBank");
					String bankLabel = bank.getLabel();
					if(bankLabel.equals("bank1"))
						version = server.getAttribute(rowMoid, "Bank2ics");
					else if(bankLabel.equals("bank2"))
						version = server.getAttribute(rowMoid, "Bank1ics");
				}	
			}
		}
		return version.toString();
	}

	public String getValueType() {
		return "java.lang.String";
	}

}
