/*
 * Builds the list of choices for the management VLAN id. The list holds a fixed "0"/"none" entry
 * plus one entry per bridge VLAN that matches a query on CapabilitySet and, when an id is already
 * selected, on VlanId. Each VLAN entry is keyed by the index part of its MOID and uses the MOID as
 * its label.
 */
package no.dravivio.im.vines.dcn;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.constrfac.ResourceConstraintFactory;
import no.dravivio.mgt.query.avlf.AVLFExpression;

public class ManagementVlanIdConstraintFactory extends ResourceConstraintFactory {
    
    private static String IF_VLAN_ENABLE = "CapabilitySet";
    private static String MANAGEMENT_VLAN_ID = "MngtVlanId";
    private static String VLAN_ID = "VlanId";

    public AxxValueConstraint createConstraint(ManagedResource resource, ConstraintRepository repository){
        
        AxxMOIDEnumConstraint items = new AxxMOIDEnumConstraint("MGMT_VLAN_ID_MOIDENUM");
        items.addValue("0", "none", "none");
        
        MOID moid = new MOID("no.dravivio.im.vines.dcn.ManagementVlan", "97", resource.getRID());
        
        // Reads the currently selected MngtVlanId from the management VLAN object on this
        // resource; the filter below depends on it.
        Integer mgmVlanId = (Integer)resource.getAttribute(moid, MANAGEMENT_VLAN_ID);
                
        //query if no1 or no2 is true    
        AVLFExpression capabilitySet_exp = new AVLFExpression(2);
        capabilitySet_exp.addEquals(IF_VLAN_ENABLE, new Integer(0));
        
        // A nonzero current id adds a VlanId condition, e.g. id 5 adds VlanId equals 5; with 0,
        // only the CapabilitySet condition is used.
        if(mgmVlanId.intValue() != 0) //if there is a vlan present add it in the filter also
        {
        	capabilitySet_exp.addEquals(VLAN_ID, mgmVlanId);
        }

        //item we want to compose in query
        ManagedResourceWhere  capabilitySetWhere = new ManagedResourceWhere();
        capabilitySetWhere.addAVLFExpression(capabilitySet_exp);

        AxxIterator iterVlan = resource.getIterator("no.dravivio.im.vines.bridge.VLAN", 
                                               null, capabilitySetWhere, 
                                               new String[]{IF_VLAN_ENABLE});

        try
        {
            while(iterVlan.hasNext())
            {
                // Each pass asks for as many rows as the iterator reports, and the loop keeps
                // going while hasNext stays true.
                Object[] next_n = iterVlan.next_n(iterVlan.size());
                for(int i = 0; i < next_n.length; i++)
                {
                    MoAttributeList nextlist = (MoAttributeList)next_n[i];
                    MOID label = nextlist.getMOID();
                    String index = MOIDUtil.getIndexPart(label);
                    // A VLAN whose MOID index part is "5" is added under key "5", the same form as
                    // the "0" entry for none.
                    items.addValue(index,label,"");
                }
            }
        }
        finally
        {
            // The finally block closes the iterator even when a cast or addValue throws.
            iterVlan.close();
        }                   

        return items;
    }
}
