package no.dravivio.im.vines.es;

import java.util.HashSet;
import java.util.Set;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.TableRef;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 * Custom attr-getter which will determine whether the port identified by the
 * Id attribute is a UNI or not. If the port is a UNI this method will return
 * true otherwise false      
 */
public class IsPortUniAttribute extends AbstractCustomImplementation implements
      CustomAttributeGetter
{
	/** Name of attribute Port */
	private static final String PORT = "Port";
	/** Name of attribute Slot */
	private static final String SLOT = "Slot";
	/** Name of class UNI */
	private static final String UNI = "UNI";
	/** Name of modeled attribute Id */
	private static final String ID = "Id";


	/*
	 * Overwritten method
	 * @see no.dravivio.mgt.customatt.CustomAttributeGetter#getAttribute(no.dravivio.mgt.MOID,
	 *      java.lang.String, no.dravivio.mgt.AttributeList, no.dravivio.mgt.MBeanContext)
	 */
	public Object getAttribute(MOID moid, String attributeName, AttributeList requiredAttributes,
			MBeanContext context)
					{

		try {
			ManagementServer server = context.getManagementServer();

			// get attribute Id from mo on from where action is invoked
			MOID portIdMoid = (MOID)(requiredAttributes.getAttribute(ID).getValue());			
			String portId = MOIDUtil.getIndexPart(portIdMoid);

			MOID ethernetServicesMoid = getEthernetServicesMoid(moid, server);
			Set<String> uniIdSet = getUniSet(context, server, ethernetServicesMoid);

			// The port id from the index part is compared with the "slot.port" strings built in
			// getUniSet, so both must use the same format.
			return uniIdSet.contains(portId);
		}
		catch (Exception e) {
			// Every failure, including a missing Id attribute, surfaces as an AssertionError that
			// carries only the message.
			throw new AssertionError(e.getMessage());
		}
	}

	/**
	 * <P>Gets the moid of the EthernetServicesHandler MO on the passed resource,
	 * If no EthernetServicesHandler MO is found on the passed resource, it
	 * will be created.
	 * @param moid
	 * 				Moid of the mo action is invoked on
	 * @param server
	 * @return MOID of the EthernetServicesHandler
	 * @throws OperationException
	 * @throws MBeanException
	 */
	private MOID getEthernetServicesMoid(MOID moid, ManagementServer server)
	throws OperationException, MBeanException {
		MOID ethernetServicesMoid = MOID.NULL;
		MOID ethernetServicesQuery = new MOID(
				"no.dravivio.im.vines.es.EthernetServicesHandler", "310", moid.getResourceId());
		MOIDList moidList = server.queryMBeans(ethernetServicesQuery);		
		// If zero or more than one handler is found, a new one is created rather than choosing
		// among them.
		if (moidList.size() != 1) {			
			ethernetServicesMoid = server.create(ethernetServicesQuery, null, null);
		}
		else {			
			ethernetServicesMoid = moidList.get(0);			
		}
		return ethernetServicesMoid;
	}



	/**
	 * <P>Returns a set consisting of string represations in the form of "Slot#.port#", representing all the ports
	 * that are connected to UNI's
	 * @param context
	 * @param server
	 * @param ethernetServicesMoid
	 * @return Set<String>
	 * @throws MBeanException
	 * @throws ClassNotFoundException
	 */
	private Set<String> getUniSet(MBeanContext context, ManagementServer server,
			MOID ethernetServicesMoid) throws MBeanException, ClassNotFoundException {
		
		TableRef uniTableRef  = (TableRef) server.getAttribute(ethernetServicesMoid, "UNI");		
		AxxMBTableMBean uniTable = (AxxMBTableMBean) MBeanProxy.createInstance(uniTableRef.getMoid(), context.getManagementServer());

		
		Set<String> uniIdHolder = new HashSet<String>();
		
		AxxIterator iter = uniTable.getRowIterator(null);
		while (iter.hasNext()) 
		{
			Object next_n[] = iter.next_n(10);
			for (int i = 0; i < next_n.length; i++) 
			{

				// get Slot and Port from UNI MBean
					Object slot = ((AttributeList) next_n[i]).getValue(SLOT);
					Object port = ((AttributeList) next_n[i]).getValue(PORT);
					// Example: Slot 2 and Port 5 give "2.5". A missing value is written as "null".
					String id = "" + slot + "." + port;
					uniIdHolder.add(id);
			}
		}
		// The iterator is not closed if reading a row throws.
		iter.close();
		

		return uniIdHolder;
		
	}

	/* Overwritten method
	 * @see no.dravivio.mgt.customatt.CustomAttributeGetter#getRequiredAttributes()
	 */
	public String[] getRequiredAttributes() {
		// getAttribute reads Id from the list.
		return new String[] { ID };
	}

}
