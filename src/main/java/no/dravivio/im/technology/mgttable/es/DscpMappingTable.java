/*
 * Points IMTable's generic loading at the DscpMapping table: getTableRef finds the Ethernet
 * services handler for the source's resource id and returns its DscpMapping attribute.
 */
package no.dravivio.im.technology.mgttable.es;

import no.dravivio.common.msg.ApplicationException;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.TableRef;

public class DscpMappingTable extends IMTable {

	public DscpMappingTable(String name) {
		super(name);
	}

	public TableRef getTableRef(MOID source) 
	{
		TableRef ref = null;

		try 
		{
			//Get the clusterhandler
			MOID etherHdl = getEthernetServicesHandler(source.getResourceId());
			//Get the TableRef
			ManagementServer server = IMLookup.getMS();
			ref = (TableRef) server.getAttribute(etherHdl, "DscpMapping");
		} 
		catch(MBeanException e) {
			// The MBeanException is rethrown unchecked with the table name, which IMTable.loadData
			// then wraps again.
			throw new ApplicationException("Could not load table " + getTableName(), e);
		} 
		return ref;
	}
}
