/*
 * Before the default add-row batch is built, each row's Member attribute is replaced with the MOID
 * its enum choice refers to. Ports that are not flow control points first get their CapabilitySet
 * raised from 0 to 1 through the management server. A row whose choice label is not a MOID stops
 * the whole add with a ValidationException. This includes the "<select member>" placeholder
 * offered by L1VlanMuxMemberMemberFactory.
 */
package no.dravivio.im.vines.ethernet;

import java.util.ArrayList;
import java.util.Iterator;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.msg.ValidationException;
import no.dravivio.common.val.AxxBitInteger;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.xmlrpc.AxxRpcMapper;
import no.dravivio.il.xmlrpc.strategy.DefaultAddRowStrategy;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;

import org.apache.log4j.Category;

public class L1VlanMuxMemberAddRowStrategy extends DefaultAddRowStrategy
{
	private static final String MEMBER = "Member";

	private static final String CAPABILITYSET = "CapabilitySet";

	/**
	 * Only a CapabilitySet equal to NONE is replaced with L1; any other existing value is left
	 * untouched.
	 */
	private static final Integer L1 = new Integer(1);
	private static final Integer NONE = new Integer(0);

	private static Category cat = Category.getInstance(L1VlanMuxMemberAddRowStrategy.class.getSimpleName());


	/**
	 * The conversion has to run before the super call, because the superclass builds the batch
	 * from the attribute lists as they stand.
	 */
	@Override
	protected void prepareBatchOperation(ArrayList holder, XmlBatch xmlBatch, MOID tableMoid, ArrayList attLists, String rowClassname, AxxRpcMapper rpcMapper)
	{
		// convert AxxMOIDEnum port referense in 'attLists' to moid
		convert_MOIDEnum_to_SlotPort(attLists);
		// add standard addrow with converted attributes
		super.prepareBatchOperation(holder, xmlBatch, tableMoid, attLists, rowClassname, rpcMapper);
	}

    /**
     * Looks up the ManagementServer by its simple class name through the ServiceLocator. It reads
     * the port's CapabilitySet and writes it back only when it is 0. An MBeanException is logged
     * rather than rethrown, so the row is still added even if the capability could not be set.
     */
    private void ensurePortCapabilityIsL1(MOID securedEthernetPort)
    {
        String mgt = ManagementServer.class.getSimpleName();
        ServiceLocator sLocator = ServiceLocator.getInstance();
        ManagementServer mgtService = (ManagementServer)sLocator.lookup(mgt, true);

        try {
            AxxBitInteger capabilitySet = (AxxBitInteger)mgtService.getAttribute(securedEthernetPort, CAPABILITYSET);

            if (capabilitySet.getValue().equals(NONE)) {
                capabilitySet.setValue(L1);
                Attribute newCapabilitySet = new Attribute(CAPABILITYSET, capabilitySet);
                mgtService.setAttribute(securedEthernetPort, newCapabilitySet);
            }
            
        } catch (MBeanException e) {
            cat.error("OperationException when setting L1 for " + securedEthernetPort.toString(), e);
        }
    }

	/**
	 * Converts the Member reference in 'attLists' to moid and sets L1 capability
	 * on the port when it has none (flow control points are left as they are).
	 * @param attLists in with Member reference (AxxMOIDEnum.getLabel normally
	 * returns MOID), changed, out with moid
	 */
	private void convert_MOIDEnum_to_SlotPort(ArrayList attLists)
	{
		// Entries that are not AttributeList objects are passed over unchanged.
		Iterator iter = attLists.iterator();
		while (iter.hasNext())
		{ 
			Object nextPrm = iter.next();
			if (nextPrm instanceof AttributeList)
			{
				AttributeList next_list = (AttributeList)nextPrm;
				// The Member attribute is removed here and re-added as a plain MOID below, so each
				// list ends up with one Member attribute holding the converted value.
				Attribute element = next_list.removeAttribute(MEMBER);
				Object label = ((AxxMOIDEnum)element.getValue()).getLabel();
				if (label instanceof MOID)
				{
					MOID securedEthernetPort = (MOID)label;

					// Flow control points are recognised by their full class name and skip the
					// capability change, but they are still added as the member.
					if (!securedEthernetPort.getClassname().equals("no.dravivio.im.vines.es.FlowControlPoint"))
					{
						ensurePortCapabilityIsL1(securedEthernetPort);
					}
					
					next_list.add(MEMBER, securedEthernetPort);
				}
				else
					throw new ValidationException("Please select a valid member port.");
			}
		}
	}
}
