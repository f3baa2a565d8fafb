package no.dravivio.im.vines.es;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.il.xmlrpc.avlf.AVLFExpression;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;

/**
 * Intelligence class for MBEan instances handled by the
 * FlowControlPoint_Ifdef_VINES information model. Contains business logic
 * associated with the assignment of attributes
 * and operations on a MBean.
 */
public class FlowControlPoint extends DefaultDynamicMBean

{
   private static final long serialVersionUID = 8423845589384257723L;

   private static final String ATT_TRANSPORT = "Transport";
   private static final String ATT_TRANSPORTTYPE = "TransportType";
   private static final String ATT_COSMAPPING = "CosMapping";
   private static final String INV_CHANGETRANSPORT ="changeTransportConnection";

      /**
       * Create a new intelligence object for a MO in the
       * FlowControlPoint_Ifdef_VINES information model.
       * 
       * @param info
       *           description of the MBeans instances.
       */
      public FlowControlPoint(MBeanInfo info)
      {
         super(info);
      }

      /**
       * Overwrites the method setAttributes to also remove the necessary
       * connections when the TransportType atribute is set. The remaining
       * attributes are handled using the default implementation
       * 
       * @param attributes
       *        attributes fed to the implementation.
       * @return successful attribute assignments in the form of an attribute
       *        list.
       * @throws MBeanException
       *        the exception thrown when the call of set() of the attributes
       *        fails.
       */
      @Override
      public synchronized AttributeList setAttributes(AttributeList attributes)
            throws MBeanException, OperationException
      {
         // The caller's list is cloned so that removing TransportType, Transport and CosMapping
         // does not alter the list the caller passed in.
         AttributeList clone =(AttributeList)attributes.clone();

         Attribute transType = clone.removeAttribute(ATT_TRANSPORTTYPE);
         if (transType != null)
         {
            AxxEnum transTypeEnum = (AxxEnum) transType.getValue();
            // Type 1 also drops any Transport and CosMapping in the same request and disconnects
            // with MOID.NULL, so those values are not applied in this call.
            if (transTypeEnum.value() == 1)
            {  
                // no transport selected =>remove connection between ES and
                // transports
                clone.removeAttribute(ATT_TRANSPORT);
                AttributeList atts = new AttributeList();
                atts.add("1",  MOID.NULL);
                resource.invoke(moid, INV_CHANGETRANSPORT, atts);                
                clone.removeAttribute(ATT_COSMAPPING);
            }            
            // TransportType is stored before the remaining attributes so that setTransport, which
            // reads the stored type, sees the new type when Transport arrives in the same list.
            super.setAttribute(new Attribute(ATT_TRANSPORTTYPE,transTypeEnum.value()));
         }
         
         AttributeList res = super.setAttributes(clone);
         if (transType != null)
         {
            // TransportType is added to the result with the caller's original enum value, since it
            // was removed before the default set.
            res.add(new Attribute(ATT_TRANSPORTTYPE,transType.getValue()));                         
         }
         return res;
      }

      /**
       * Sets the property transport which is responsible for the connection
       * between this service point and the given MOID. Will also remove the 
       * transport connection if needed.
       * 
       * @param moidEnum
       *           the MO connection between the FlowControlPoint and
       *           the underlying Ethernet link, MO is from class L1Port
       *           or L1Vlan or L1VlanMux.
       *           
       */
      public synchronized void setTransport(AxxMOIDEnum moidEnum)
      {
         // The stored type must be set before this call. Types other than 2 or 3 leave the
         // connection unchanged, and a null type throws on unboxing.
         Integer transType = (Integer) resourceGetAttribute(moid,ATT_TRANSPORTTYPE);
         MOID actualTransport = null;
         Object selectedTransport = moidEnum.getLabel();
         if (selectedTransport instanceof MOID) {
           actualTransport= (MOID) selectedTransport;  
         }
         else
         {
            // A label that is not a MOID is treated as "no transport", so the connection is
            // cleared.
            actualTransport=MOID.NULL;
         }
         
         String cls = actualTransport.getClassname();
         RID rid = actualTransport.getResourceId();
         MOID connection;
         String idx;
         AttributeList atts; 
         // build the connection for the selected transport type
         switch (transType)
         {
            case 3:
               // vlan id
               idx = MOIDUtil.getIndexPart(actualTransport);
               if (idx != null)
               {
                  connection = new MOID(cls, "205" + ":" + "0.0" +
                        "." + idx + ".0", rid);
               }
               else
               {
                  connection = MOID.NULL;
               }
               atts = new AttributeList();
               atts.add("1",  connection);
               resource.invoke(moid, INV_CHANGETRANSPORT, atts);
               break;
            case 2:
               // vlan mux
               idx = MOIDUtil.getIndexPart(actualTransport, 1, 2);
               if (idx != null)
               {
                  connection = new MOID("no.dravivio.im.vines.ethernet.L1VlanMux", "380" + ":" + idx
                        + ".0" + ".0", rid);
               }
               else
               {
                  connection = MOID.NULL;
               }

               atts = new AttributeList();
               atts.add("1", connection);
               resource.invoke(moid, INV_CHANGETRANSPORT, atts);
               break;
         }
      }

      /**
       * <P>Retrieves the selected transport MOID in the form of an AxxMOIDEnum Ojbect.
       * 
       * @return transport for this service point represented as an AxxMOIDEnu.
       */
      public AxxMOIDEnum getTransport()
      {
         // NA is the fallback for any type without its own branch.
         AxxMOIDEnum res = new AxxMOIDEnum("0", "NA_MOIDENUM", getContainerId());
         
         AttributeList fcpatts = resourceGetAttributes(moid, new String[]{ATT_TRANSPORTTYPE,ATT_TRANSPORT});    
         Integer transType = (Integer) fcpatts.getValue(ATT_TRANSPORTTYPE);         
         MOID trans = (MOID) fcpatts.getValue(ATT_TRANSPORT);         
         String idx = MOIDUtil.getIndexPart(trans);

         // A null stored TransportType throws on unboxing here.
         switch (transType)
         {
            case 1:               
               //Transport set to none, set it to NA
               res = new AxxMOIDEnum("0", "NA_MOIDENUM", getContainerId());
               break;
            case 2:
               //VlanMux transport selected, find out which value to add
               if (trans.isNull())
               {
                  //Get the default value from the rule
                  res = FCPTransportRule.getDefaultVLanMuxEnum(getContainerId());
               }
               else
               {
                  // Allowed value is present
                  //this should be the value
                  res = new AxxMOIDEnum(idx, "ES_VLAN_MUX_MOIDENUM", getContainerId());
               }

               // get constraint
               MOID only_legal = null;
               ManagedResourceWhere l1fcp_where = new ManagedResourceWhere();
               // Elements 1–2 of this FCP's index select its sibling FCPs, meaning those on the
               // same service point.
               l1fcp_where.setIndexFilter(MOIDUtil.getIndexPart(moid, 1, 2));
               AxxIterator l1fcp_it = resource.getIterator("no.dravivio.im.vines.es.FlowControlPoint", null, l1fcp_where,
                     null);
               while (l1fcp_it.hasNext())
               {
                  Object[] next_n = l1fcp_it.next_n(25);
                  for (int i=0;i<next_n.length;i++)
                  {
                     MoAttributeList next = (MoAttributeList)next_n[i];
                     // If several siblings have a transport, the last one iterated wins.
                     if (!moid.equals(next.getMOID()))
                     {
                        MOID trval = (MOID)next.getValue(ATT_TRANSPORT);
                        if (trval!=null && !trval.isNull())
                        {
                     	   only_legal = trval;
                        }
                     }
                  }
               } 
               l1fcp_it.close();
               // When a sibling already uses a mux, only mux entries with the same index stay
               // selectable, so all FCPs on the point share one mux.
               if (only_legal != null)
               {
                  // only values with the same index as only_legal
                  // stay in the constraint
                  String only_legal_idx = MOIDUtil.getIndexPart(only_legal,1, 2);
                  AxxMOIDEnumConstraint cstr = (AxxMOIDEnumConstraint)res.getConstraint();
                  AxxMOIDEnum[] enums = cstr.getAxxValueSet();
                  for (int i=0;i<enums.length;i++)
                  {
                     AxxMOIDEnum next = enums[i];
                     Object label = next.getLabel();
                     if ( label instanceof MOID)
                     {
                        String enum_idx = MOIDUtil.getIndexPart(((MOID)label));
                        if (!only_legal_idx.equals(enum_idx))
                        {
                           cstr.removeByValue(enum_idx+".0.0");
                        }
                     }
                  }
               }
               break;
            case 3:
            	/* In the case of transportType VLAN the constraint  
            	 * should not include those vlan instances that 
            	 * are already in use by other flow control points */
            	
               if (trans.isNull())
               {
                  // transport not yet selected
                  //Get the default enum     
                  res = FCPTransportRule.getDefaultVLanEnum(getContainerId());
                  
               }
               else
               {
                  // Allowed value is present
                  //this should be the value
                  AxxMOIDEnum temp = new AxxMOIDEnum(
                        "ES_VLAN_MOIDENUM",getContainerId());
                  AxxMOIDEnumConstraint allUnusedConst = (AxxMOIDEnumConstraint) temp
                        .getConstraint();
                  
                  // add the current value to the constraint
                  allUnusedConst.addValue(idx, getMoidLabel(trans), "");
                  res = new AxxMOIDEnum(idx,allUnusedConst);
               }
                             
               
               /* Remove vlan id's that already used */
               String sp_idx = MOIDUtil.getIndexPart(moid, 1, 2);
               AxxMOIDEnumConstraint cstr = (AxxMOIDEnumConstraint) res.getConstraint();
               ManagedResourceWhere fcp_where = new ManagedResourceWhere();
               fcp_where.setIndexFilter(sp_idx);
               AxxIterator fcp_it = resource.getIterator("no.dravivio.im.vines.es.FlowControlPoint", null,fcp_where, null);
               while (fcp_it.hasNext())
               {
                  Object[] next_n = fcp_it.next_n(25);
                  for (int i = 0; i < next_n.length; i++)
                  {
                     MoAttributeList next = (MoAttributeList) next_n[i];
                     if (!moid.equals(next.getMOID()))
                     {
                        MOID trval = (MOID) next.getValue(ATT_TRANSPORT);
                        // Each VLAN used by a sibling is removed. A null or NULL transport
                        // produces a value that is not expected to match any entry.
                        cstr.removeByValue(MOIDUtil.getIndexPart(trval));                                                
                     }
                  }
               }
               fcp_it.close();
               break;
            default:
               //select the default value to be used for attribute setting
               res = new AxxMOIDEnum("0", "NA_MOIDENUM", getContainerId());
               break;
         }
         return res;
      }
      
		
    /*
     * Help operation to get the Label of selected enum 
     * Return the label in the format <class>:<index> where <class> is the
     * lower-cased short class name and <index> the third index element          
     * 
     */
		private String getMoidLabel(MOID trans) {
			// This relies on the MOID text having a comma, a dotted class name before it and a
			// colon followed by at least three dotted index elements after it; otherwise an array
			// index exception follows.
			String[] resultSplit = String.valueOf(trans).split("\\,");
			String[] firstSplit = resultSplit[0].split("\\.");
			String firstPart =  firstSplit[firstSplit.length - 1].toLowerCase();
			String[] secondSplit = resultSplit[1].split(":")[1].split("\\.");
			String secondPart =  secondSplit[2];		
			return firstPart + ":" + secondPart;
		}
		
	
		
		/**
        * <P>
        * Adds or edits the VLAN ID and Push VLAN Tag for the VLAN MUX 
        * member connected to this FCP.
        * If there is no existing member attached to this FCP, no 
        * attribute is set
        * 
        * @param vlanId Integer with new VLAN ID to be set
        * @param pushVlanTag Boolean with new PushVLANTag value to be set 
        */
		public void addVlanMuxMemberProperites(Integer vlanId, Boolean pushVlanTag)
		{
            // search for existing connection and change them
			ManagedResourceWhere where = new ManagedResourceWhere(); 
			AVLFExpression avlExp = new AVLFExpression(1);
			String cn = moid.getClassname();
			String oid = MOIDUtil.getIndexPart(moid);
			// The member is found by a MOID LIKE match of its Member attribute against this FCP.
			avlExp.addMOIDLIKE("Member", cn, oid, null);
			where.addAVLFExpression(avlExp);
			AxxIterator it = this.getContext().getResource().getIterator("no.dravivio.im.vines.ethernet.L1VlanMuxMember", null, where, null);

			// change existing connections
			if(it.hasNext()) 
			{
				// Only the first member found is updated, and any others are ignored.
				Object[] o = it.next_n(10);				
		        MoAttributeList vlanMuxMemAtts = (MoAttributeList)o[0];
		        MOID vlanMuxMember = vlanMuxMemAtts.getMOID();
		        
				ManagementServer server = this.getContext().getManagementServer();
				AttributeList newMuxMemAtts = new AttributeList(2);
				newMuxMemAtts.add("VlanId", vlanId);					
				newMuxMemAtts.add("PushVlanTag", pushVlanTag);				
				try {
					server.setAttributes(vlanMuxMember, newMuxMemAtts);
				} catch (Exception e) {
				    // Failures from the management server are wrapped so that callers see an
				    // unchecked ApplicationException.
				    throw new ApplicationException("Could not set VLAN MUX member properties for FCP",e);
				}
			}
			// The iterator is not closed if the update throws.
			it.close();
		}
}
