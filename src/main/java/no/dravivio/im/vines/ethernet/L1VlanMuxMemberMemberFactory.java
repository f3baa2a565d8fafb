/*
 * Builds the choice list for an L1 VLAN mux member. It starts with a "0.0" placeholder, then adds
 * WANX and LANX ports whose CapabilitySet is 0 or 1 and whose L1Vmux reference is unset. Ports
 * whose index part equals that of any UNI object are left out. Each entry is keyed by the port's
 * index part and carries the port MOID.
 */
package no.dravivio.im.vines.ethernet;

import java.util.ArrayList;
import java.util.Iterator;

import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.val.AxxBitInteger;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.il.xmlrpc.avlf.AVLFExpression;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.constrfac.ResourceConstraintFactory;

public class L1VlanMuxMemberMemberFactory extends ResourceConstraintFactory
{
	private static final String L1_VLAN_MUX_MEMBER_MEMBER = "L1_VLAN_MUX_MEMBER_MEMBER";
    private static final String ATT_CAPABILITIES = "CapabilitySet";
    private static final String ATT_L1VMUX = "L1Vmux";

    public AxxValueConstraint createConstraint(ManagedResource resource, ConstraintRepository repository)
    {
        AxxMOIDEnumConstraint items = new AxxMOIDEnumConstraint(L1_VLAN_MUX_MEMBER_MEMBER);
        // The placeholder label is a string, not a MOID, so choosing it makes
        // L1VlanMuxMemberAddRowStrategy reject the row.
        items.addValue("0.0","<select member>","<select member>");

        // add other Ethernet Ports
         addEthernetPorts(resource, items);
        
        return items;
    }

	private void addFCPs(ManagedResource resource, AxxMOIDEnumConstraint items)
	{
		AxxIterator iterFCP = resource.getIterator("no.dravivio.im.vines.es.FlowControlPoint", null, null, null);

        while (iterFCP.hasNext())
        {
        	Object next_n[] = iterFCP.next_n(10);
        	for (int i = 0 ; i < next_n.length; i++)
        	{
	            MoAttributeList next = (MoAttributeList)next_n[i];
	            MOID fcp = next.getMOID();
	
	        	String next_idx = MOIDUtil.getIndexPart(fcp, 1, 2);
	        	
	        	ManagedResourceWhere where = new ManagedResourceWhere();
	        	where.setIndexFilter(next_idx);
	        	
	        	AxxIterator it = resource.getIterator("no.dravivio.im.vines.ethernet.LANXPort", null, where, new String[] {"CapabilitySet"});
	        	MoAttributeList portAtts = null;
	        	while (it.hasNext())
	            {
	        		Object[] o = it.next_n(1);
	        		if (o.length > 0)
	        			portAtts = (MoAttributeList)o[0];
	        		else
	            	{
	        			it.close(); //  close previous before opening new
	        			it = resource.getIterator("no.dravivio.im.vines.ethernet.WANXPort", null, where, new String[] {"CapabilitySet"});
	        			while (it.hasNext())
	        			{
	        	    		o = it.next_n(1);
	        	    		if (o.length > 0)
	        	    			portAtts = (MoAttributeList)o[0];
	        			}
	        			it.close();
	            	}
	            }
	
	        	if (portAtts != null)
	        	{
	        		Long capSet = (Long) portAtts.getValue("CapabilitySet");
					if (capSet.longValue() == 1)
						items.addValue(MOIDUtil.getIndexPart(fcp), fcp, "");
	        	}
        	}
        }
        iterFCP.close();		
	}

    private void addEthernetPorts(ManagedResource resource, AxxMOIDEnumConstraint items)
    {
    	// construct the query for the ports
        AVLFExpression capabilities_exp = new AVLFExpression(2);
        // The two CapabilitySet terms are the values 0 and 1, which L1VlanMuxMemberAddRowStrategy
        // treats as no capability and L1. Ports with other values, such as 4 used for LAG
        // membership, are not listed.
        capabilities_exp.addEquals(ATT_CAPABILITIES, new AxxBitInteger(0L));
        capabilities_exp.addEquals(ATT_CAPABILITIES, new AxxBitInteger(1L));
        
        AVLFExpression mux_exp = new AVLFExpression(1);
        // Requiring an unset L1Vmux reference keeps ports that already belong to a mux out of the
        // list.
        mux_exp.addMOIDIsNull(ATT_L1VMUX);
        
        ManagedResourceWhere muxWhere = new ManagedResourceWhere();
        muxWhere.addAVLFExpression(capabilities_exp);
        muxWhere.addAVLFExpression(mux_exp);
    	
        AxxIterator iterWANX = resource.getIterator("no.dravivio.im.vines.ethernet.WANXPort", null, muxWhere, new String[] {"CapabilitySet", "L1Vmux"});
        AxxIterator iterLANX = resource.getIterator("no.dravivio.im.vines.ethernet.LANXPort", null, muxWhere, new String[] {"CapabilitySet", "L1Vmux"});
        // WANX ports are read to the end before LANX ports, so WANX entries come first after the
        // placeholder.
        ChainedAxxIterator iter = new ChainedAxxIterator();
        iter.add(iterWANX);
        iter.add(iterLANX);
        // The UNI MOIDs come from MgtUtil rather than the resource passed in. Only their index
        // parts are kept, because ports are compared to UNIs by index string alone.
        MOIDList moidList = MgtUtil.getInstance().getAllMOIDsOfType("no.dravivio.im.vines.es.UNI");
        ArrayList<String> uni_ports = new ArrayList<String>();
        Iterator<MOID> mlIter = moidList.iterator();
        while(mlIter.hasNext())
        {
        	uni_ports.add(MOIDUtil.getIndexPart(mlIter.next()));
        }
        
        while (iter.hasNext())
        {
        	// Results are fetched in batches of up to 25; a batch may hold fewer.
        	Object next_n[] = iter.next_n(25);
    		for (int i = 0;i < next_n.length; i++)
    		{
            	MoAttributeList next = (MoAttributeList)next_n[i];
            	MOID next_moid = next.getMOID();
            	// contains is a linear scan of the UNI list, so the cost grows with ports times
            	// UNIs.
            	if(!uni_ports.contains(MOIDUtil.getIndexPart(next_moid)))
            	{
	            	String next_idx = MOIDUtil.getIndexPart(next_moid);
	            	items.addValue(next_idx, next_moid, "");
            	}
    		}
        }
        iter.close();
        
    }

}
