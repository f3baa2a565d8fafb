/*
 * Rewrites the rows to be added before the batch is built. In each row, the port reference under
 * the traffic-port key is replaced by a MOID derived from the port's own MOID. The new MOID keeps
 * the port's class name, OID prefix and resource id and reshapes only the index, by port class.
 * The rows are changed in place and then handed to the default add-row strategy.
 */
package no.dravivio.im.vines.device;

import java.util.ArrayList;
import java.util.Iterator;

import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.xmlrpc.AxxRpcMapper;
import no.dravivio.il.xmlrpc.strategy.DefaultAddRowStrategy;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;

public class ConvertPtpTrafficPortMOIDAddRowStrategy 
extends DefaultAddRowStrategy 
{
	  public ConvertPtpTrafficPortMOIDAddRowStrategy()
	  {
	    
	  }

	  private static final String PTP_TRAFFIC_PORT = "PtpTraficPort";

	/**
	 * Iterates argument attribute lists and replaces the
	 * <li> PtpTrafficPort value with the MOID of its access point.</li>
	 * 
	 * Depending on the class of the port MOID attached to the attribute value,
	 * composes the access point MOID; other values are replaced by an empty string.
	 */
	protected void prepareBatchOperation(ArrayList holder, XmlBatch xmlBatch,
			MOID tableMoid, ArrayList attLists, String rowClassname,
			AxxRpcMapper rpcMapper) 
	{

		Iterator<AttributeList> iter = attLists.iterator();
	    while(iter.hasNext())
	    {
	    	AttributeList next_list = iter.next();
			// Removing first and adding back later means only rows that carried the key are
			// touched; other rows pass through as they are.
			Attribute ptpTrafficPort = next_list.removeAttribute(PTP_TRAFFIC_PORT);

	    	if (ptpTrafficPort != null)
	    	{
	    		Object value = ptpTrafficPort.getValue();
				MOID portMoid = MOID.NULL;

				boolean isDataTypeOK = false;
				if (value instanceof AxxMOIDEnum)
				{
					if (((AxxMOIDEnum) value).getLabel() instanceof MOID)
					{
						isDataTypeOK = true;
					} else {
						isDataTypeOK = false;
					}
				} else {
					isDataTypeOK = false;
				}
				
				if (isDataTypeOK) 
				{
					portMoid = (MOID) ((AxxMOIDEnum) value).getLabel();
	    			
					String className = portMoid.getClassname();
	    			String classOid = MOIDUtil.getOidWithoutIndex(portMoid);
	    			MOID ptpAccessPointMoid = null;
	    			String index = null;
	    			if (className.equals("no.dravivio.im.vines.ip.IpInterface") || className.equals("77"))
	    			{
	    				index = MOIDUtil.getIndexAt(portMoid, 1);
	    				ptpAccessPointMoid = new MOID(className, classOid + "0.0." + index + ".0", portMoid.getResourceId());
	    			}
	    			else if (className.equals("no.dravivio.im.vines.ethernet.LANXPort") || className.equals("86"))
	    			{
	    				index =  MOIDUtil.getIndexPart(portMoid, 1, 2);
	    				ptpAccessPointMoid = new MOID(className, classOid + index + ".0.0", portMoid.getResourceId());
	    			}
	    			else if (className.equals("no.dravivio.im.vines.bridge.LinkAggregation") || className.equals("534"))
	    			{
	    				index = MOIDUtil.getIndexAt(portMoid, 2);
	    				ptpAccessPointMoid = new MOID(className, classOid + "4." + index + ".0.0", portMoid.getResourceId());
	    			}
	    			else
	    			{
	    				assert (false);
	    			}
	    			
	    			next_list.add(PTP_TRAFFIC_PORT, ptpAccessPointMoid);
	    		} 
				else 
				{
					next_list.add(PTP_TRAFFIC_PORT, "");
				}
	    	}
	    }
	    
	    // The parent runs after the rewrite, so the batch is built from the converted values.
	    super.prepareBatchOperation(holder, xmlBatch, tableMoid, attLists, rowClassname, rpcMapper);
	}
}
