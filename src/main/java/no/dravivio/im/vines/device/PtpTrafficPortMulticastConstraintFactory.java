/*
 * Builds the PTP_TRAFFIC_PORT_MULTI choice list that PtpTrafficAttribute selects for multicast
 * transport. The list starts with a placeholder, followed by IpInterfaces whose object ids pass
 * isValidIF. After those come LAN ports filtered on admin status and an unset Lag, then
 * aggregations filtered on admin status. IpInterfaces are keyed by object id; the other two
 * classes are keyed by MOID index part.
 */
package no.dravivio.im.vines.device;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.il.xmlrpc.avlf.AVLFExpression;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.constrfac.ResourceConstraintFactory;

public class PtpTrafficPortMulticastConstraintFactory extends ResourceConstraintFactory {

	public AxxValueConstraint createConstraint(ManagedResource oResource, ConstraintRepository oRepository) {
        AxxMOIDEnumConstraint oItems = new AxxMOIDEnumConstraint("PTP_TRAFFIC_PORT_MULTI");
        // The placeholder takes key "0" and is added before any device object.
        oItems.addValue("0", "<select traffic port>", "<select traffic port>");
        
        // Every IpInterface is read unfiltered; isValidIF then filters each one by its id.
        AxxIterator oLanxIter = oResource.getIterator("no.dravivio.im.vines.ip.IpInterface",null, null, null);
        ManagedResourceWhere port_where = new ManagedResourceWhere();
        AVLFExpression lag_filter = new AVLFExpression(1);
        lag_filter.addMOIDIsNull("Lag");
        AVLFExpression active_filter = new AVLFExpression(1);
        active_filter.addEquals("AdminStatus", 1);
        // LAN ports are filtered on AdminStatus 1 and an unset Lag reference; link aggregations
        // are listed separately below.
        port_where.addAVLFExpression(active_filter);
        port_where.addAVLFExpression(lag_filter);
        AxxIterator olanportIter = oResource.getIterator("no.dravivio.im.vines.ethernet.LANXPort",null, port_where, null);
        
        ManagedResourceWhere lag_where = new ManagedResourceWhere();
        // Aggregations reuse only the admin-status expression.
        lag_where.addAVLFExpression(active_filter);
        AxxIterator olagtIter = oResource.getIterator("no.dravivio.im.vines.bridge.LinkAggregation",null, lag_where, null);
        
        ChainedAxxIterator oIter = new ChainedAxxIterator();
        oIter.add(oLanxIter);
        
        while(oIter.hasNext()){
        	// Reads up to 25 objects per batch until the chain is exhausted.
        	Object[] aoNext = oIter.next_n(25);
        	for (int i = 0; i < aoNext.length; i++) {
        		MoAttributeList oNext = (MoAttributeList) aoNext[i];
        		MOID oNextMoid = oNext.getMOID();
        		String next_idx = oNextMoid.getObjectId().getId();
        		// Example: "77:5" is kept, while "77:40" and "12:5" are dropped.
        		if(isValidIF(next_idx))
        		{
        			oItems.addValue(next_idx, oNextMoid, "");
        		}
        	} 
        }
        
        ChainedAxxIterator newIter = new ChainedAxxIterator();
        newIter.add(olanportIter);
        newIter.add(olagtIter);
        while(newIter.hasNext()){
        	Object[] aNext = newIter.next_n(25);
        	for (int i = 0; i < aNext.length; i++) {
        		MoAttributeList oNext = (MoAttributeList) aNext[i];
        		MOID oNextMoid = oNext.getMOID();
        		// The key is the index part, for example "3.4", which is the same string
        		// PtpTrafficAttribute builds for these classes.
        		String next_idx = MOIDUtil.getIndexPart(oNextMoid); 
        		oItems.addValue(next_idx, oNextMoid, "");
        	} 
        }
        return oItems;
	}
	
	/**
    * @param idx index in format <address>:<portnumber>
    * @return true if the given index is in the format <address>:<portnumber>
    *         and address is equal to 77 and portnumber is NOT equal to 1 and 
    *         portnumber greater than 80 or portnumber less than or equal to 30,
    *         otherwise false.
    */
	
	private boolean isValidIF(String idx){
		if(idx == null || idx.trim().isEmpty()) return false;
		String[] arr = idx.split(":");
		if((arr.length == 2)  && arr[0].equals("77")){
			// Example: 1, 31 and 80 are rejected, while 30 and 81 are accepted. A non-numeric port
			// after "77:" makes parseInt throw NumberFormatException out of createConstraint.
			int portIdx = Integer.parseInt(arr[1]);
			return !( portIdx == 1 || 
					(portIdx <= 80 && portIdx > 30) ); 
		}
		return false;
	}

}
