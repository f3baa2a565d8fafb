/*
 * Builds the list of ports that can be chosen as a UNI source, as a MOID enum constraint.
 * Candidates are LANX ports, WANX ports and link aggregations with Priority not 1, CapabilitySet 4
 * and no Lag. Provider network ports are skipped when the switch is in SwitchMode 1, and L1 VLAN
 * mux member ports are always skipped. With ExcludeUsed on, ports that already back a UNI are left
 * out and no placeholder is offered. All matching is done on MOID index strings.
 */
package no.dravivio.im.vines.es;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.val.AxxBitInteger;
import no.dravivio.common.val.AxxEnum;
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

/**
 * Constraint factory for the source port of a UNI.
 */
public class UNISourceConstraintFactory extends ResourceConstraintFactory
{
	/**
	 * Parameter name. Only the text "true", in any case, enables exclusion.
	 */
	private String PARAM_EXCLUDE_USED = "ExcludeUsed";

	public AxxValueConstraint createConstraint(ManagedResource resource, ConstraintRepository repository) {
	
		// Used as a set of the index parts of existing UNIs. Keys and values are the same string.
		Map<String, String> uni_holder = new HashMap<String, String>();
		
		AxxIterator uni_iter = resource.getIterator("no.dravivio.im.vines.es.UNI",null,null,new String[0]);
		while (uni_iter.hasNext()) {
			// Reads up to 25 rows at a time. The same batch size is used for every scan below.
			Object[] next_n = uni_iter.next_n(25);
			for (int i = 0; i < next_n.length; i++) {
				MoAttributeList next = (MoAttributeList)next_n[i];
				MOID next_moid = next.getMOID();
				String idx_only = MOIDUtil.getIndexPart(next_moid);

				uni_holder.put(idx_only, idx_only);
			}
		}
		
		AxxMOIDEnumConstraint constr = new AxxMOIDEnumConstraint(getConstraintId());
		// The "0.0" placeholder labelled "<select port>" is offered only when used ports are not
		// excluded.
		if (!excludeUsed()) {
			constr.addValue("0.0","<select port>","<select port>");
		}
		
		// If the SwitchMode of the switch is 1, leave out the provider network ports (PbPortType = 1)
		List<String> provider_network_ports = new ArrayList<String>();
		
		// A missing SwitchMode, or any value other than 1, leaves provider_network_ports empty, so
		// no port is dropped for this reason.
		MOID swmoid = new MOID("no.dravivio.im.vines.bridge.Switch", "176", resource.getRID());
		Integer swmode = (Integer)resource.getAttribute(swmoid, "SwitchMode");
		if (swmode != null && swmode.intValue() == 1) {
			ManagedResourceWhere pnp_where = new ManagedResourceWhere();
			AVLFExpression pnp_filter = new AVLFExpression(1);
			pnp_filter.addEquals("PbPortType", new AxxEnum(1));
			pnp_where.addAVLFExpression(pnp_filter);
			AxxIterator pnp_iter = resource.getIterator("no.dravivio.im.vines.bridge.SwitchPort",null,pnp_where,new String[] {"PbPortType"});
			while (pnp_iter.hasNext()) {
					Object[] next_n = pnp_iter.next_n(25);
					for (int i = 0; i < next_n.length; i++) {
						MoAttributeList next = (MoAttributeList)next_n[i];
						MOID next_moid = next.getMOID();
						String idx_only = MOIDUtil.getIndexPart(next_moid);
						provider_network_ports.add(idx_only);
						
					}
				}
		}
		
		// The three expressions are added to one where clause. All three filters are applied
		// together.
		ManagedResourceWhere port_where = new ManagedResourceWhere();
			AVLFExpression pri_filter = new AVLFExpression(1);
			// Leave out ports with priority 1
			pri_filter.addNotEquals("Priority", new AxxEnum(1));
			
			AVLFExpression cap_filter = new AVLFExpression(1);
			// Only ports with CapabilitySet 4
			cap_filter.addEquals("CapabilitySet", new AxxBitInteger(4L));

			no.dravivio.il.xmlrpc.avlf.AVLFExpression lag_filter = new no.dravivio.il.xmlrpc.avlf.AVLFExpression(1);
			// Leave out ports that are members of a Lag
			lag_filter.addMOIDIsNull("Lag");

			port_where.addAVLFExpression(pri_filter);
			port_where.addAVLFExpression(cap_filter);
			port_where.addAVLFExpression(lag_filter);
			
			AxxIterator lanx_iter = resource.getIterator("no.dravivio.im.vines.ethernet.LANXPort",null,port_where,new String[0]);
			AxxIterator wanx_iter = resource.getIterator("no.dravivio.im.vines.ethernet.WANXPort",null,port_where,new String[0]);
			// The same port filter is applied to link aggregations.
			AxxIterator lag_iter = resource.getIterator("no.dravivio.im.vines.bridge.LinkAggregation",null,port_where,new String[0]);
			ChainedAxxIterator src_iter = new ChainedAxxIterator();
			src_iter.add(lanx_iter);
			src_iter.add(wanx_iter);
			src_iter.add(lag_iter);
			
			// Holds each Member value as a string, compared below with the candidates' index
			// parts.
			ArrayList<String> l1_vlan_mux_member_ports = new ArrayList<String>();
			AxxIterator member_iter = resource.getIterator("no.dravivio.im.vines.ethernet.L1VlanMuxMember",null,null,new String[0]);
			while (member_iter.hasNext()) {
					Object[] next_n = member_iter.next_n(25);
					for (int i = 0; i < next_n.length; i++) {
						MoAttributeList next = (MoAttributeList)next_n[i];
						l1_vlan_mux_member_ports.add((String) next.getValue("Member"));
					}
				}
			while (src_iter.hasNext()) {
				Object[] next_n = src_iter.next_n(25);
				for (int i = 0; i < next_n.length; i++) {
					MoAttributeList next = (MoAttributeList)next_n[i];
					MOID next_moid = next.getMOID();
				    String idx_only = MOIDUtil.getIndexPart(next_moid);
				    // skip provider network ports and L1 VLAN mux members
				    if (provider_network_ports.contains(idx_only) == false &&
				    	l1_vlan_mux_member_ports.contains(idx_only) == false) {
				        if (!excludeUsed()) {
				    	   constr.addValue(idx_only, next_moid, "");
				        } else {
					  // With exclusion on, a port whose index matches an existing UNI index is
					  // skipped.
					  if (uni_holder.get(idx_only) == null) {
						  constr.addValue(idx_only, next_moid, "");
					  }
				        }
				    }
				}
			}
		
		return constr;
	}
	
	/**
	 * Reads the parameter on every call. A null or any text other than "true" returns false.
	 */
	private boolean excludeUsed() {
		String value = getParameterValue(PARAM_EXCLUDE_USED);
		if ("true".equalsIgnoreCase(value)) {
			return true;
		}
		return false;
	}
}
