/*
 * Column function that shows only the index part of a MOID cell value, using
 * MOIDUtil.getIndexPart.
 */
package no.dravivio.im.mgttable.func;

import no.dravivio.im.mgttable.ColumnFunction;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagementServer;

public class OidIndex implements ColumnFunction {

	public Object execute(ManagementServer server, MOID moid, Object value, String []params, int row) throws Exception {
		String s = null;
		// Any value that is not a MOID, null included, yields an empty string.
		if(value != null && value instanceof MOID){
			MOID id = (MOID)value;
			s = MOIDUtil.getIndexPart(id);
		}
		else
			s = "";
		
		return s;
	}

	public String getValueType() {
		return String.class.getName();
	}

}
