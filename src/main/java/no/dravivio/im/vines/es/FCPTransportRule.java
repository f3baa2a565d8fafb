package no.dravivio.im.vines.es;

import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

/**
 * Action Rule for FlowControlPoint. Handle the dependance between 
 * FlowControlPoint attributes TransportType and Transport.
 */
public class FCPTransportRule extends AbstractDefaultRule
{
   //Constants for the attribute names used with this action rule    
   private static final String SOURCE = "TransportType";
   private static final String DESTINATION = "Transport";

   /**
    * Creates a new rule, and registers it to be triggered when the attributes
    * changes values
    */
   public FCPTransportRule()
   {
      // Only TransportType triggers this rule, and Transport is the attribute whose value and
      // enabled state it changes.
      super(new String[]
         { SOURCE}, DESTINATION);
      // The rule reports its changes through propertyValueChange and propertyStateChange rather
      // than the returned list, which is why evaluate always returns null.
      setReturnSynchronousResult(false);
   }

   /**
    * Help operation to get a the default NA value. This operation will give
    * a value that will work in cases where the Transport attribute is not
    * allowed to have a value.
    * 
    * @param containerId the container id used to retrieve the
    *           enumeration for the constraint.
    * @return AxxMOIDEnum representing value "NA"
    */
   private AxxMOIDEnum getDefaultNoneEnum(ContId containerId)
   {
      return new AxxMOIDEnum("0",
            "NA_MOIDENUM", containerId);
   }

   /**
    * Help operation to get a the default Vlan value. This operation will
    * give a value that will work in cases where the Vlan attribute is not
    * allowed to have a value.
    * 
    * @param containerId the container id used to retrieve the
    *           enumeration for the constraint.
    * @return AxxMOIDEnum representing value "NA" for Vlan
    */
   protected static AxxMOIDEnum getDefaultVLanEnum(ContId containerId)
   {
      return new AxxMOIDEnum("0.0.0.0",
            "ES_VLAN_MOIDENUM", containerId);
   }
   
   /**
    * Help operation to get a the default VlanMux value. This operation will
    * give a value that will work in cases where the VlanMux attribute is not
    * allowed to have a value.
    * 
    * @param containerId the container id used to retrieve the
    *           enumeration for the constraint.
    * @return AxxMOIDEnum representing value "NA" for VlanMux
    */
   protected static AxxMOIDEnum getDefaultVLanMuxEnum(ContId containerId)
   {
      return new AxxMOIDEnum("0.0.0.0",
            "ES_VLAN_MUX_MOIDENUM", containerId);
   }
   // Method to perform the calculation
   public AttributeList evaluate(Object sourceContext, AttributeList atts,
         IContextProvider callback, Object userData)
   {
      // Get access to the objects that we need
      Attribute transType = atts.getAttribute(SOURCE);
      Attribute trans = atts.getAttribute(DESTINATION);

      // When either attribute is absent from the list the rule does nothing, so both must be
      // requested together.
      if (transType != null && trans != null)
      {
         // Transfer the values from Object to correct type
         AxxEnum transTypeVal = (AxxEnum) transType.getValue();
         // The cast assumes Transport always carries an AxxMOIDEnum, and a different value type
         // throws ClassCastException.
         AxxMOIDEnum transVal = (AxxMOIDEnum) trans.getValue();
         
         //Get the container id from the transport type. Will be used to 
         //create new enum objects.
         ContId containerId = transTypeVal.getContainerId();

         //Check what transport type is selected
         switch (transTypeVal.value())
         {
            // Type 1 means no transport: the value is forced to "0" under NA_MOIDENUM and the
            // attribute is disabled.
            case 1 :
               //No transport. Set value to "NA" and disable attribute
               AxxMOIDEnum defEnum =getDefaultNoneEnum(containerId);
               // Emitting a change only when the value differs avoids a redundant value event, but
               // the disable is sent every time.
               if (!transVal.equals(defEnum))
               {
                  propertyValueChange(sourceContext, defEnum, trans.getValue(), userData);   
               }
               propertyStateChange(sourceContext, false, userData);
               break;
            case 2:               
               if (transVal.value().equals("0"))
               {
                  AxxMOIDEnum defmuxEnum =getDefaultVLanMuxEnum(containerId);
                  //Transport not set (still 0), don't allow it
                  propertyValueChange(sourceContext, defmuxEnum, trans.getValue(), userData);
                  propertyStateChange(sourceContext, true, userData);
               }
               else if ((transVal.value().startsWith("0.0.0.0")  ) &&
                     transVal.getConstraintId().equals("ES_VLAN_MOIDENUM")) 
               {
                  AxxMOIDEnum defmuxEnum = getDefaultVLanMuxEnum(containerId);
                  //Transport is the vlan default, set it to the vlan mux default
                  propertyValueChange(sourceContext, defmuxEnum, trans.getValue(), userData);
                  propertyStateChange(sourceContext, true, userData);
               }
               else if ((transVal.value().startsWith("0.0.0.0")  ) &&
                     transVal.getConstraintId().equals("ES_VLAN_MUX_MOIDENUM")) 
               {
                  //Transport is already the vlan mux default, do nothing
               }
               //check if this is a transport type of vlan id instead of a bridge port
               else if (transVal.value().startsWith("0.0")   )
               {
             
                  //Transport is set to a VLAN instance. This new value is not appropriate and need to be reset.
                  AxxMOIDEnum defVlanEnum = getDefaultVLanEnum(containerId);                      
                  propertyValueChange(sourceContext, defVlanEnum, trans.getValue(), userData); 
                  propertyStateChange(sourceContext, true, userData);
               }
               break;
            case 3:             
               if (transVal.value().equals("0"))
               {
                  AxxMOIDEnum defVlanEnum = getDefaultVLanEnum(containerId);
                  //Transport not set (still 0), don't allow it
                  propertyValueChange(sourceContext, defVlanEnum, trans.getValue(), userData);
                  propertyStateChange(sourceContext, true, userData);
               }
               //check if a port instead of a vlan instance is selected.
               else if (transVal.value().startsWith("0.0.0.0"  ) &&
                     transVal.getConstraintId().equals("ES_VLAN_MUX_MOIDENUM")) 
               {
               
                  AxxMOIDEnum defVlanEnum = getDefaultVLanEnum(containerId);                      
                  //Transport set to vlan mux, set it back again
                  propertyValueChange(sourceContext, defVlanEnum, trans.getValue(), userData);
                  propertyStateChange(sourceContext, true, userData);
               }
               else if (transVal.value().startsWith("0.0.0.0"  ) &&
                     transVal.getConstraintId().equals("ES_VLAN_MOIDENUM")) 
               {
                  //Transport set to vlan, do nothing
               }
               //check if a port instead of a vlan instance is selected.
               else if (transVal.value().endsWith(".0.0"  )  )
               {
               
                  AxxMOIDEnum defVlanEnum = getDefaultVLanEnum(containerId);                      
                  //Transport set to a port, set it to default
                  propertyValueChange(sourceContext, defVlanEnum, trans.getValue(), userData);
                  propertyStateChange(sourceContext, true, userData);
               }
               // Any other type value leaves Transport untouched.
               break;
         }
      }
      return null;
   }
}
