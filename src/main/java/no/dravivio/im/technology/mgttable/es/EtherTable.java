package no.dravivio.im.technology.mgttable.es;

import no.dravivio.common.AxxIterator;
import no.dravivio.im.IMLookup;
import no.dravivio.im.mgttable.BatchTable;
import no.dravivio.im.tech.es.IMConstants;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;

/**
 * Extension of BatchTable that includes the loading of MOIDs and ClusterHandlers.
 */
public abstract class EtherTable 
	extends BatchTable implements IMConstants 
{

	public EtherTable(String name) 
	{
		super(name);
	}

	/**
	 * Returns null when no handler exists for the resource, after logging an error; callers
	 * receive that null.
	 */
	protected MOID getEthernetServicesHandler(RID rid) 
	{
		MOID lookup = new MOID(
				"no.dravivio.im.tech.es.EthernetServicesHandler", null, rid);
		MOID rc = IMLookup.queryOne(lookup);
		if (rc == null)
			log.error("Unable to find Ethernet Services Handler instance...");
		return rc;
	}

	/**
	 * Collects the MOID each row of the handler's UNIView table refers to through its Details
	 * column.
	 */
	protected MOIDList getUNIs(RID rid) throws OperationException,
    MBeanException, ClassNotFoundException
    {
		//First get an instance of the EthernetServicesHandler
		MOID etherHandler = getEthernetServicesHandler(rid);
		//Get the TableServer for easy access
		AxxMBTableMBean uniTable = getTable(etherHandler, "UNIView");
		//Store in a MOIDList
		MOIDList moidList = new MOIDList(); 
		
		AxxIterator it = uniTable.getRowIterator(new String[] {"Details"},true);
		while (it.hasNext()) 
		{
			//Fetch the rows in batches of 25
			Object[] o = it.next_n(25);
			for (int i = 0; i < o.length; i++) 
			{
				AttributeList atts = (AttributeList) o[i];
				//Get the MOID refered to by the 'Details' field
				MOID uni = ((AttRef)atts.getValue("Details")).getMoid();
				moidList.add(uni);
			}
		}
		return moidList;
	}

}
