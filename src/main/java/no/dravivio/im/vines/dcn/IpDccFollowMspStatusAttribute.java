package no.dravivio.im.vines.dcn;

import no.dravivio.common.AxxIterator;
import no.dravivio.il.xmlrpc.avlf.AVLFExpression;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 * An attribute getter used to determine if the specified DCC can be 
 * configured as FollowMSP, based on 
 * <ul>
 *    <li> Whether the DCC belongs to the WORKING port of a 1+1 APS </li>
 *    <li> Whether another DCC has already been configured as FOLLOWMSP for this 1+1 APS</li>
 * </ul> 
 */
public class IpDccFollowMspStatusAttribute extends AbstractCustomImplementation implements CustomAttributeGetter {

    /**
     * Status codes returned by getAttribute; callers compare against these values, so they must
     * not be renumbered.
     */
    public static final int STATUS_NO_PROTECTION                = 1;
    public static final int STATUS_STANDALONE_PROTECTION_PORT   = 2;
    public static final int STATUS_FOLLOWMSP_PROTECTION_PORT    = 3;
    public static final int STATUS_BOTH_PORTS_CONFIGURED        = 4;
    public static final int STATUS_FOLLOW_MSP_POSSIBLE          = 5;


    
    private static final String ATTR_FOLLOW_MSP                 = "FollowMsp";
    private static final String[] REQ_ATTS                      = new String[] { ATTR_FOLLOW_MSP };
    
    
    private static final String ATTR_WORKINGPORT    = "WorkingSDHPort";
    private static final String ATTR_PROTECTONGPORT = "ProtectionSDHPort";
    
    private static final String[] QUERY_ATTS = new String[] { ATTR_WORKINGPORT, ATTR_PROTECTONGPORT} ;
    /**
     * Pattern passed with idx to the MOID LIKE match so that only SDHPort objects whose index is
     * of the form i.i are matched.
     */
    private static final String SDHPORT_PTRN = "i.i";

    public Object getAttribute(MOID moid, String attname, AttributeList reqAtts, MBeanContext ctx) {
        
        // Init the status
        int rc = STATUS_NO_PROTECTION;

        // Build sdh portpattern to look for APS table defined for this port
        String idx = MOIDUtil.getIndexPart(moid, 1, 2); // assumes that a DCC has architecture i.i.j

        ManagedResourceWhere  filter = new ManagedResourceWhere();
        AVLFExpression  exp       = new AVLFExpression(2);
        // Both ports are added to the same expression so that a group matches when this port is
        // either its working or its protection port.
        exp.addMOIDLIKE(ATTR_WORKINGPORT   , "no.dravivio.im.vines.sdh.SDHPort", idx, SDHPORT_PTRN);
        exp.addMOIDLIKE(ATTR_PROTECTONGPORT, "no.dravivio.im.vines.sdh.SDHPort", idx, SDHPORT_PTRN);
        filter.addAVLFExpression(exp);

        
        // Do the query to get atts
        AxxIterator iter = ctx.getResource().getIterator("no.dravivio.im.vines.sdh.MSProtectionGroup", null, filter, QUERY_ATTS);
        while (iter.hasNext()) {
            Object[] next_n = iter.next_n(10); // for each APS group
            
            // Only the first entry of each batch is examined, on the assumption that at most one
            // APS group refers to this port.
            if (next_n.length > 0) {
                
                MoAttributeList atts  = (MoAttributeList) next_n[0];
                MOID pp               = (MOID) atts.getValue(ATTR_PROTECTONGPORT);  // assume at most 1 APS per object context
                
                // If this port is the group's protection port, the status only reflects its own
                // FollowMsp setting.
                if (idx.equals(MOIDUtil.getIndexPart(pp))) {
                    // My context correspond to a protection port
                    Boolean followMsp = (Boolean) reqAtts.getValue(ATTR_FOLLOW_MSP);
                    rc = (followMsp) ? STATUS_FOLLOWMSP_PROTECTION_PORT : STATUS_STANDALONE_PROTECTION_PORT;
                    
                }
                else {

                    Boolean followMsp = (Boolean) reqAtts.getValue(ATTR_FOLLOW_MSP);
                    // A DCC already set to FollowMsp on the working port is reported as possible
                    // without checking the protection DCC.
                    if (followMsp) {
                        rc = STATUS_FOLLOW_MSP_POSSIBLE;
                        continue;
                    }
                    
                    // Build up protection port
                    String prot_dcc_idx = ":"+MOIDUtil.getIndexPart(pp) + "." + MOIDUtil.getIndexAt(moid, 3);
                    MOID prot_dcc = new MOID("no.dravivio.im.vines.dcn.ManagementDCC", "93"+prot_dcc_idx, moid.getResourceId());
                    
                    Integer dcc_mode = (Integer) ctx.getResource().getAttribute(prot_dcc,"DccMode");
                    // Only DccMode 1 on the protection DCC, or no value at all being null-safe
                    // here, lets FollowMsp be configured; any other mode means both ports are
                    // already in use.
                    if ((dcc_mode != null) && (dcc_mode.intValue() == 1)) {
                        rc = STATUS_FOLLOW_MSP_POSSIBLE;
                    }
                    else {
                        rc = STATUS_BOTH_PORTS_CONFIGURED;
                    }
                }
            }
        }
        
        // The iterator is closed only on normal return; an exception inside the loop leaves it
        // open.
        iter.close();
        
        return rc;
    }
    

    public String[] getRequiredAttributes() {
        return REQ_ATTS;
    }
    

}
